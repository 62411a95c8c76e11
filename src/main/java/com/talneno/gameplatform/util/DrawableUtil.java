/*
 * Manages the compound drawables of one EditText. A clear icon on the right is shown only while
 * the field is focused and non-empty. An optional search icon on the left is shown whenever the
 * clear icon is hidden. The constructor installs focus, touch and text listeners that drive this,
 * and text callbacks are forwarded to an optional OnTextChangedListener.
 */
package com.talneno.gameplatform.util;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.talneno.keyboardsetter.R;

/**
 * 输入框清除图标的显示与点击处理
 */
public class DrawableUtil {

    /**
     * Indices into the four-element array from getCompoundDrawables.
     */
    private final int LEFT = 0;
    private final int TOP = 1;
    private final int RIGHT = 2;
    private final int BOTTOM = 3;

    private Drawable mClearDrawable;


    //显示搜索图片
    private Drawable mSearchDrawable;
    //是否有焦点
    private boolean mHasFocus;

    private EditText mEditText;

    public void setListener(OnTextChangedListener listener) {
        this.listener = listener;
    }

    private OnTextChangedListener listener;

    public DrawableUtil(EditText editText) {
        init(editText);
    }

    private void init(EditText editText) {
        mEditText = editText;

        // Reuses a right drawable set in the layout, falling back to the default clear icon.
        mClearDrawable = mEditText.getCompoundDrawables()[RIGHT];
        if (mClearDrawable == null) {
            mClearDrawable = mEditText.getResources().getDrawable(R.mipmap.clear);
        }

        // setCompoundDrawables uses the drawable's current bounds, so bounds must be set before it
        // is shown.
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        // These setters replace any focus or touch listener already on the EditText.
        mEditText.setOnFocusChangeListener(mOnFocusChangeListener);
        mEditText.setOnTouchListener(mOnTouchListener);
        mEditText.addTextChangedListener(mTextWatcher);
    }

    /**
     * Only loads the icon. It appears at the next visibility update, on a focus change or a text
     * change while focused.
     */
    public void showSearch() {
        mSearchDrawable = mEditText.getCompoundDrawables()[LEFT];

        if (mSearchDrawable == null) {
            mSearchDrawable = mEditText.getResources().getDrawable(R.mipmap.search);
            mSearchDrawable.setBounds(0, 0, mSearchDrawable.getIntrinsicWidth(), mSearchDrawable.getIntrinsicHeight());
        }
    }

    /**
     * 设置清除图标的显示与隐藏
     */
    private void setClearDrawableRightVisible(boolean visible) {
        Drawable clearDrawableRight = visible ? mClearDrawable : null;
        // Left and right icons are mutually exclusive, and top and bottom drawables are always
        // cleared.
        Drawable searchDrawableLeft = visible ? null : mSearchDrawable;


        mEditText.setCompoundDrawables(searchDrawableLeft, null, clearDrawableRight, null);
    }


    private View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            mHasFocus = hasFocus;
            if (mHasFocus) {
                // Regaining focus on a non-empty field shows the clear icon again.
                setClearDrawableRightVisible(mEditText.getText().length() > 0);
            }
            //没有焦点
            else {
                setClearDrawableRightVisible(false);
            }


        }
    };

    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {

            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                Drawable clearDrawableRight = mEditText.getCompoundDrawables()[RIGHT];

                if (clearDrawableRight != null) {
                    // The hit area is the rightmost strip as wide as the icon, ignoring padding.
                    // With a width of 600 and an icon of 48, any x of 552 or more clears the
                    // field.
                    boolean touchable = motionEvent.getX() >= (mEditText.getWidth() - clearDrawableRight.getBounds().width());
                    if (touchable) {
                        // Clearing fires the watcher, which hides the icon. Returning true
                        // consumes the up event.
                        mEditText.setText("");
                        return true;
                    }
                }
            }

            return false;
        }
    };

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            if(listener != null){
                listener.beforeTextChanged(charSequence, i, i1, i2);
            }
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            if(listener != null){
                listener.onTextChanged(charSequence, i, i1, i2);
            }

            // Limited to the focused field, so text set programmatically on an unfocused field
            // does not show the clear icon.
            if (mEditText.isFocused()) {
                setClearDrawableRightVisible(mEditText.getText().length() > 0);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if(listener != null){
                listener.afterTextChanged(editable);
            }
        }
    };


    /**
     * Mirrors TextWatcher so callers still see text events, since this class installs its own
     * watcher.
     */
    public interface OnTextChangedListener{
        void beforeTextChanged(CharSequence s, int start, int count, int after);
        void onTextChanged(CharSequence s, int start, int before, int count);
        void afterTextChanged(Editable s);
    }
}
