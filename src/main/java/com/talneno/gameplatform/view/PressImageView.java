/*
 * An image view that shows one drawable while pressed and another otherwise. It holds the pressed
 * and normal drawables separately and, whenever either is set (from XML attributes, a Drawable, a
 * GifDrawable or a Bitmap), rebuilds a StateListDrawable that combines the two and installs it as
 * the image. Each setter replaces one side and keeps the other, so they can be called in any
 * order.
 */
package com.talneno.gameplatform.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.talneno.keyboardsetter.R;

import pl.droidsonroids.gif.GifDrawable;

public class PressImageView extends AppCompatImageView{


  /**
   * Either may be null if not yet set; the state list is built with whatever is present.
   */
  private Drawable mDrawablePress;
  private Drawable mDrawableNormal;
  private Context mContext;
  public PressImageView(Context context) {
    this(context,null);
  }

  public PressImageView(Context context, AttributeSet attrs) {
    this(context, attrs,0);
  }

  public PressImageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context,attrs);
  }

  public void setPress(GifDrawable d) {
    mDrawablePress = d;
    Drawable drawable = createDrawable(mDrawablePress, mDrawableNormal);
    setImageDrawable(drawable);
  }

  public void setPress(Drawable d) {
    mDrawablePress = d;
    Drawable drawable = createDrawable(mDrawablePress, mDrawableNormal);
    setImageDrawable(drawable);
  }
  public void setNormal(Drawable d) {
    mDrawableNormal = d;
    Drawable drawable = createDrawable(mDrawablePress, mDrawableNormal);
    setImageDrawable(drawable);
  }

  public void setNormal(GifDrawable d) {
    mDrawableNormal = d;
    Drawable drawable = createDrawable(mDrawablePress, mDrawableNormal);
    setImageDrawable(drawable);
  }
  public void setNormal(Bitmap bitmap) {
    // Wrapping with the context's resources lets the bitmap scale for screen density; relies on
    // mContext being set in init during construction.
    mDrawableNormal = new BitmapDrawable(mContext.getResources(), bitmap);
    Drawable drawable = createDrawable(mDrawablePress, mDrawableNormal);
    setImageDrawable(drawable);
  }

  public void setImageDrawable(Drawable press,Drawable normal){
    mDrawablePress = press;
    mDrawableNormal = normal;
    Drawable drawable = createDrawable(mDrawablePress, mDrawableNormal);
    setImageDrawable(drawable);
  }
  /**
   * Without attributes (code-only construction) nothing is installed until a setter runs.
   */
  private void init(Context context, AttributeSet attrs) {
    mContext = context;
    if (attrs == null) {
      return;
    }
    // Pressed drawable comes from index 3 and normal from index 1 of the pressView styleable; the
    // TypedArray must be recycled after use.
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.pressView);
    mDrawablePress = a.getDrawable(3);
    mDrawableNormal = a.getDrawable(1);
    a.recycle();

    // 创建一个新的 StateListDrawable 对象.
    Drawable drawable = createDrawable(mDrawablePress, mDrawableNormal);
    setImageDrawable(drawable);
  }
  /**
   * Order matters: a state list picks the first matching entry, and the empty state set matches
   * every state, so it must come after the pressed entry or the pressed image would never show.
   */
  public Drawable createDrawable(Drawable drawablePressed, Drawable drawableNormal) {
    // 创建一个新的 StateListDrawable 对象.
    StateListDrawable drawable = new StateListDrawable();

    // 设置 pressed 状态下的 drawable 属性.
    drawable.addState(new int[]{android.R.attr.state_pressed}, drawablePressed);

    // 设置默认状态下的 drawable 属性.
    drawable.addState(new int[]{}, drawableNormal);
    return drawable;
  }
}
