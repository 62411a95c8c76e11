/*
 * A RelativeLayout holding three children, an image, a main label and a small order label, with
 * setters that size, fill, show or hide each. The XML constructor reads resource IDs for text,
 * textSize, textColor and image by attribute name. init applies those IDs, gives the image a
 * default 120×120 box, hides both labels and adds the children. showKeyView lays out a key cap
 * with its label, and showMacro shows either a mapping's image or its name and records the width
 * that getMacroWidth returns.
 */
package com.talneno.gameplatform.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talneno.gameplatform.key.mapping.KeyMapping;
import com.talneno.gameplatform.util.Utils;
import com.talneno.keyboardsetter.R;

public class ImageViewText extends RelativeLayout {
    private Context context;
    private ImageView mImageView;
    private TextView mTextView;
    private TextView mTxtOrder;
    /**
     * Reused holder only: every layout setter assigns a fresh instance before applying it, so no
     * two children share a params object.
     */
    private RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    private int textId;
    private int textSizeId;
    private int textColorId;
    private int imageId;
    private int width;

    public ImageViewText(Context context) {
        this(context, null);
    }

    public ImageViewText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageViewText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        if (mImageView == null) {
            mImageView = new ImageView(context);
        }
        if (mTextView == null) {
            mTextView = new TextView(context);
        }

        if (mTxtOrder == null) {
            mTxtOrder = new TextView(context);
        }
        // Without XML attributes the IDs stay 0, which the setters called from init treat as
        // nothing to set.
        if (attrs == null) {
            init();
            return;
        }

        int attrCount = attrs.getAttributeCount();
        // Attributes are matched by local name in any namespace, and each is read as a resource
        // reference, giving 0 when the value is not one.
        for (int i = 0; i < attrCount; i++) {
            String attrName = attrs.getAttributeName(i);
            switch (attrName) {
                case "text":
                    textId = attrs.getAttributeResourceValue(i, 0);
                    break;
                case "textSize":
                    textSizeId = attrs.getAttributeResourceValue(i, 0);
                    break;
                case "textColor":
                    textColorId = attrs.getAttributeResourceValue(i, 0);
                    break;
                case "image":
                    imageId = attrs.getAttributeResourceValue(i, 0);
                    break;
            }
        }
        init();
    }

    /**
     * Applies the size first, then the background and foreground images.
     */
    public void setImage(int backgroud, int src, int width, int height) {
        setImageLayout(width, height, 0, 0);
        setImage(backgroud, src);
    }

    public void setImage(int backgroud, int width, int height) {
        setImageLayout(width, height, 0, 0);
        setImage(backgroud, 0);
    }

    public void setImage(int backgroud) {
        setImage(backgroud, 0);
    }

    /**
     * backgroud is the background resource and src the foreground image; the image view is made
     * visible either way.
     */
    public void setImage(int backgroud, int src) {
        mImageView.setBackgroundResource(backgroud);
        mImageView.setImageResource(src);
        mImageView.setVisibility(VISIBLE);
    }

    public void setText(int textId, int textSize, int textColor) {
        setText(textId);
        setTextSize(textSize);
        setTextColor(textColor);
    }

    public void setText(String text, int textSize, int textColor) {
        setText(text);
        setTextSize(textSize);
        setTextColor(textColor);
    }

    public void setText(String text) {
        mTextView.setText(text);
        mTextView.setVisibility(VISIBLE);
    }

    /**
     * An ID of 0 leaves the current text and visibility unchanged.
     */
    public void setText(int textId) {
        if (textId == 0) {
            return;
        }
        mTextView.setText(textId);
        mTextView.setVisibility(VISIBLE);
    }

    public void setText(String text, int textSize, int textColor, int width, int height) {
        setTextLayout(mTextView, width, height, 0, 0);
        setText(text, textSize, textColor);
    }

    /**
     * 0 is ignored; other sizes go through TextView.setTextSize(float), which uses sp, while init
     * sets pixels from a dimension resource.
     */
    public void setTextSize(int textSize) {
        if (textSize == 0) {
            return;
        }
        mTextView.setTextSize(textSize);
    }

    /**
     * textColor is a color resource ID resolved through the context; 0 is ignored.
     */
    public void setTextColor(int textColor) {
        if (textColor == 0) {
            return;
        }
        mTextView.setTextColor(context.getColor(textColor));
    }

    /**
     * Hides both labels and leaves the image as it is.
     */
    public void hideText() {
        mTextView.setVisibility(GONE);
        mTxtOrder.setVisibility(GONE);
    }

    /**
     * The image and label share one box, so the centered label sits on top of the key background.
     */
    public void showKeyView(int backgroud, String text, int textSize, int textColor, int width, int height, int topMargin, int leftMargin) {
        setImageLayout(width, height, topMargin, leftMargin);
        setTextLayout(width, height, topMargin, leftMargin);
        setText(text);
        setTextSize(textSize);
        setTextColor(textColor);
        setImage(backgroud);
    }

    public void showKeyView(int backgroud, String text, String order, int textSize, int textColor, int width, int height, int topMargin, int leftMargin) {
        setImageLayout(width, height, topMargin, leftMargin);
        // The label box keeps the image's top-left offset but is 10 px narrower and shorter,
        // shrinking it on the right and bottom.
        setTextLayout(width - 10, height - 10, topMargin, leftMargin);
        setText(text);
        setTextSize(textSize);
        setTextColor(textColor);
        setImage(backgroud);
        setOrderLayout(order, width, height, topMargin, leftMargin, textSize);
    }

    //宏
    public void setMacroText(int id) {
        String text = context.getString(id);
        setMacroText(text);
    }

    public void setMacroText(String text) {
        // Fixed at size 13 and white, and the image is hidden, so only the text shows.
        setText(text, 13, R.color.white);
        mImageView.setVisibility(GONE);
    }

    public void setMacroImage(int imageId) {
        setImage(imageId, 0);
        mTextView.setVisibility(GONE);
    }

    /**
     * Shows the name when the mapping has no image and the image otherwise, and stores the shown
     * item's width for getMacroWidth.
     */
    public void showMacro(KeyMapping keyMapping) {
        Integer image = keyMapping.getImage();
        String name = keyMapping.getName();
        if (image == null) {
            int topMargin = 6;
            int leftMargin = 6;
            int height = 80;
            setTextLayout(ViewGroup.LayoutParams.WRAP_CONTENT, height, topMargin, leftMargin);
            setText(name, 13, R.color.white);
            mImageView.setVisibility(GONE);
            mTextView.setVisibility(VISIBLE);
            // An empty name returns before measuring, so width keeps its previous value.
            if (Utils.isEmptyString(name))
                return;

            width = Utils.getTextWidth(mTextView, name);
        } else {
            setImage(image, 0);
            int topMargin = 6;
            int leftMargin = 6;
            int height = 45;
            setImageLayout(ViewGroup.LayoutParams.WRAP_CONTENT, height, topMargin, leftMargin);
            mImageView.setVisibility(VISIBLE);
            mTextView.setVisibility(GONE);
            width = Utils.computeWH(context.getResources(), image)[0];
        }
    }

    /**
     * Returns the width stored by the last showMacro call, or 0 before any such call; no other
     * setter changes it.
     */
    public int getMacroWidth() {
        return width;
    }

    /**
     * Width and height take pixel sizes or the ViewGroup.LayoutParams constants; showMacro passes
     * WRAP_CONTENT.
     */
    public void setImageLayout(int width, int height, int topMargin, int leftMargin) {
        layoutParams = new RelativeLayout.LayoutParams(-2, -2);
        layoutParams.width = width;
        layoutParams.height = height;
        layoutParams.topMargin = topMargin;
        layoutParams.leftMargin = leftMargin;
        mImageView.setLayoutParams(layoutParams);
    }

    public void setTextLayout(int width, int height, int topMargin, int leftMargin) {
        setTextLayout(mTextView, width, height, topMargin, leftMargin);
    }

    /**
     * Used for both the main and the order label; with no RelativeLayout rules the margins count
     * from this layout's top-left corner.
     */
    public void setTextLayout(View view, int width, int height, int topMargin, int leftMargin) {
        layoutParams = new RelativeLayout.LayoutParams(-2, -2);
        layoutParams.width = width;
        layoutParams.height = height;
        layoutParams.topMargin = topMargin;
        layoutParams.leftMargin = leftMargin;
        view.setLayoutParams(layoutParams);
    }

    public void setOrderLayout(String order, int width, int height, int topMargin, int leftMargin, int textSize) {
        // The order label is pushed further in: a topMargin of 4 and leftMargin of 6 place it at
        // 12 and 30.
        setTextLayout(mTxtOrder, width, height, topMargin * 3, leftMargin * 5);
        mTxtOrder.setText(order);
        // Two smaller than the main label but never below 4, so a textSize of 5 gives 4.
        mTxtOrder.setTextSize(Math.max(textSize - 2, 4));
        mTxtOrder.setTextColor(context.getColor(R.color.white));
        mTxtOrder.setGravity(Gravity.CENTER);
        mTxtOrder.setVisibility(VISIBLE);
    }

    private void init() {
        setGravity(Gravity.CENTER);
        mTextView.setGravity(Gravity.CENTER);
        setText(textId);
        if (textSizeId != 0) {
            mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(textSizeId));
        }
        setTextColor(textColorId);

        // The default image box is 120 by 120 px; with imageId 0 the background resource is
        // cleared.
        setImage(imageId, 120, 120);

        // The labels are hidden after their values are set, so only the image shows until a setter
        // reveals text.
        hideText();
        // Add order sets drawing order: the order label draws over the main label, which draws
        // over the image.
        addView(mImageView);
        addView(mTextView);
        addView(mTxtOrder);
    }

}
