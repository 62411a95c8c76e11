package com.talneno.gameplatform.view;

import android.content.Context;
import android.util.AttributeSet;

import com.talneno.gameplatform.key.mapping.KeyMapping;
import com.talneno.gameplatform.util.Utils;
import com.talneno.keyboardsetter.R;

/**
 * Draws one key: its picture, or its name on the plain key background when it has none. A
 * non-zero order is shown towards the lower right of the key. Give it exactly the key's size.
 */
public class KeyDisplayView extends ImageViewText {

    public KeyDisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(KeyMapping keyMapping, int order, int width, int height) {
        Integer image = keyMapping.getImage();
        String name = keyMapping.getName();
        // Same rule as the macro termination key: a quarter of the key size minus 2, in sp.
        int textSize = Utils.getKeySize(getContext(), name) / 4 - 2;
        if (image != null) {
            showKeyView(image, "", textSize, R.color.white, width, height, 0, 0);
        } else {
            showKeyView(R.mipmap.button_bg, name, textSize, R.color.white, width, height, 0, 0);
        }
        // setOrderLayout offsets the label by 3 × top and 5 × left margin. In a view of exactly
        // width × height the label box is cut to the rest of the key, so the number is centred at
        // about (0.8 width, 0.75 height).
        setOrderLayout(order == 0 ? "" : String.valueOf(order), width, height, height / 6, width / 8, textSize);
    }
}
