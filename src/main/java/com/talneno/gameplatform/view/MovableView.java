/*
 * A draggable AbsoluteLayout that a subclass builds on: after init, a touch listener moves the
 * view inside its parent by rewriting the shared layoutParams on every move event. On press it can
 * grow to touchedSize and shrink back on release, keeping its centre in place. A release counts as
 * a click only if the gesture never strayed 10 px or more from the press point. The three abstract
 * hooks run after the built-in handling of down, move and up/cancel events.
 */
package com.talneno.gameplatform.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

public abstract class MovableView extends AbsoluteLayout {

  private MovableViewListener  listener;
  protected boolean            isTouched         = false;
  protected int                touchedRawX;
  protected int                touchedRawY;

  protected AbsoluteLayout.LayoutParams layoutParams;
  protected ViewGroup          parentView;
  protected int                layoutX;
  protected int                layoutY;

  /**
   * Largest single-axis distance, in raw pixels, from the press point seen so far in the current
   * gesture; reset on each ACTION_DOWN.
   */
  private int                  moved             = 0;

  /**
   * normalSize is taken from layoutParams.width in init; the view is treated as square, since both
   * resizes write the same value to width and height.
   */
  private int                  normalSize        = 0;
  private int                  touchedSize       = 0;

  public interface MovableViewListener {
    void onMovableViewClicked(MotionEvent e);
  }

  public MovableView(Context context) {
    super(context);
  }

  /**
   * Must be called before the view can be dragged; parentView must be the group that owns this
   * view, because every position change goes through its updateViewLayout.
   */
  public void init(ViewGroup parentView, AbsoluteLayout.LayoutParams
      layoutParams, MovableViewListener listener, int touchedSize) {
    setWillNotDraw(false);
    this.parentView = parentView;
    this.layoutParams = layoutParams;
    this.listener = listener;
    this.normalSize = layoutParams.width;
    this.touchedSize = touchedSize;

    // A touchedSize of -1 leaves the view with no touch listener at all; 0 keeps dragging but
    // disables the press resize.
    if (touchedSize == -1) {
      return;
    }

    setOnTouchListener(new OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent e) {
        int touchedRawX = (int) e.getRawX();
        int touchedRawY = (int) e.getRawY();

        if (e.getAction() == MotionEvent.ACTION_DOWN) {
          MovableView.this.touchedRawX = (int) e.getRawX();
          MovableView.this.touchedRawY = (int) e.getRawY();
          isTouched = true;

          if (touchedSize != 0) {
            updateToTouchedSize();
          }

          // Saved after the resize, so the start position already includes the grow offset that
          // updateToNormalSize later undoes.
          layoutX = layoutParams.x;
          layoutY = layoutParams.y;
          moved = 0;

          onActionDown(e);
        }
        else if (e.getAction() == MotionEvent.ACTION_MOVE) {
          // New position is the start position plus the raw finger delta, e.g. start x 100, press
          // at raw 300, move to raw 350 gives x 150.
          layoutParams.x = layoutX + touchedRawX - MovableView.this.touchedRawX;
          layoutParams.y = layoutY + touchedRawY - MovableView.this.touchedRawY;
          parentView.updateViewLayout(MovableView.this, layoutParams);

          // The larger of horizontal and vertical travel is counted.
          moved = Math.max(Math.max(Math.abs(MovableView.this.touchedRawX - touchedRawX),
              Math.abs(MovableView.this.touchedRawY - touchedRawY)), moved);

          onActionMove(e);
        }
        else if (e.getAction() == MotionEvent.ACTION_UP
            || e.getAction() == MotionEvent.ACTION_CANCEL) {
          isTouched = false;
          if (touchedSize != 0) {
            updateToNormalSize();
          }
          parentView.updateViewLayout(MovableView.this, layoutParams);

          // A cancel resets size but never counts as a click.
          if (e.getAction() == MotionEvent.ACTION_UP && moved < 10 && listener != null) {
            listener.onMovableViewClicked(e);
          }

          onActionUp(e);
        }
        return true;
      }
    });
  }

  protected abstract void onActionDown(MotionEvent e);

  protected abstract void onActionMove(MotionEvent e);

  protected abstract void onActionUp(MotionEvent e);

  /**
   * Shifts left and up by half the growth so the centre stays put, e.g. normal 100, touched 140:
   * gap 40, x and y move back 20.
   */
  private void updateToTouchedSize() {
    int gap = touchedSize - normalSize;
    layoutParams.x = layoutParams.x - gap / 2;
    layoutParams.y = layoutParams.y - gap / 2;
    layoutParams.width = touchedSize;
    layoutParams.height = touchedSize;
    parentView.updateViewLayout(MovableView.this, layoutParams);
  }

  /**
   * Exact inverse of updateToTouchedSize, so an odd gap still restores x and y; the caller applies
   * the change with updateViewLayout.
   */
  private void updateToNormalSize() {
    int gap = touchedSize - normalSize;
    layoutParams.x = layoutParams.x + gap / 2;
    layoutParams.y = layoutParams.y + gap / 2;
    layoutParams.width = normalSize;
    layoutParams.height = normalSize;
  }
}
