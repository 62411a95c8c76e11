package com.talneno.gameplatform.view;

import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import com.talneno.gameplatform.key.mapping.KeyMapping;

/**
 * A key on the setting overlay. It can be dragged, and a click is reported to its listener. The
 * key is redrawn whenever its mapping, order or size changes.
 */
public class KeyView extends MovableView {
    private KeyMapping keyMapping;
    private int order;
    private KeyDisplayView keyDisplayView;

    public interface KeyViewListener {
        void onKeyViewClicked(KeyView keyView);
    }

    public KeyView(Context context) {
        super(context);
        keyDisplayView = new KeyDisplayView(context, null);
        addView(keyDisplayView, new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0, 0));
    }

    public void init(ViewGroup parentView, AbsoluteLayout.LayoutParams layoutParams, KeyViewListener listener,
                     KeyMapping keyMapping, int touchedSize) {
        super.init(parentView, layoutParams, new MovableViewListener() {
            @Override
            public void onMovableViewClicked(MotionEvent e) {
                listener.onKeyViewClicked(KeyView.this);
            }
        }, touchedSize);
        setKeyMapping(keyMapping);
    }

    public KeyMapping getKeyMapping() {
        return keyMapping;
    }

    public void setKeyMapping(KeyMapping keyMapping) {
        this.keyMapping = keyMapping;
        updateKeyDisplayView();
    }

    public int getOrder() {
        return order;
    }

    /**
     * Callers may set the order before init; it is drawn once the mapping is known.
     */
    public void setOrder(int order) {
        this.order = order;
        updateKeyDisplayView();
    }

    /**
     * The centre of the view. It does not move while the view is enlarged by a touch.
     */
    public Point getPoint() {
        return new Point(layoutParams.x + layoutParams.width / 2, layoutParams.y + layoutParams.height / 2);
    }

    private void updateKeyDisplayView() {
        if (keyMapping == null) {
            return;
        }
        // Posted: KeyBoardSetter.updateProfile changes keys from the thread that saves the profile.
        post(() -> keyDisplayView.init(keyMapping, order, layoutParams.width, layoutParams.height));
    }

    // The size has already been changed to the touched or normal size when these run.
    @Override
    protected void onActionDown(MotionEvent e) {
        updateKeyDisplayView();
    }

    @Override
    protected void onActionMove(MotionEvent e) {
    }

    @Override
    protected void onActionUp(MotionEvent e) {
        updateKeyDisplayView();
    }
}
