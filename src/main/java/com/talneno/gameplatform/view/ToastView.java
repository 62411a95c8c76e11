/*
 * A short-lived message bubble shown as an on-screen overlay. Each call to show with text rebuilds
 * the bubble's position from the message length, sets the text, adds the view to the window
 * manager and removes it again 2000 ms later. The bubble is a padded white TextView on a
 * background drawable, held in an inner AbsoluteLayout whose position is replaced on every show.
 */
package com.talneno.gameplatform.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.talneno.gameplatform.util.Utils;
import com.talneno.gameplatform.view.config.OnScreenAbsoluteLayout;
import com.talneno.keyboardsetter.R;

public class ToastView extends OnScreenAbsoluteLayout {

  private Context        context;
  private AbsoluteLayout layout;
  private TextView       mTextView;
  private boolean        isVisible = false;

  /**
   * Screen size is read once when the view is built and used for every later placement.
   */
  private int            width     = Utils.getScreenWidth();
  private int            height    = Utils.getScreenHeight();

  public ToastView(Context context) {
    super(context);
    init(context);
  }

  /**
   * Each call schedules its own removal 2000 ms after it is shown.
   */
  public void show(final String message) {
    recalculateLayout(message);
    mTextView.setText(message);
    show(true);
    postDelayed(new Runnable() {
      @Override
      public void run() {
        show(false);
      }
    }, 2000);
  }

  public void show(int msgId) {
    show(context.getString(msgId));
  }

  /**
   * Adds or removes the view from the window and updates the flag that isShown reports.
   */
  public void show(boolean isShow) {
    if (!isShow) {
      this.isVisible = false;
      windowManager.removeView(this);
    } else {
      windowManager.addView(this, layoutParams);
      isVisible = true;
    }
  }

  /**
   * Reports the flag set by show(boolean) instead of the View hierarchy's visibility.
   */
  @Override
  public boolean isShown() {
    return isVisible;
  }

  private void init(Context context) {
    this.context = context;
    layout = new AbsoluteLayout(context);

    mTextView = new TextView(context);
    mTextView.setTextSize(12);
    mTextView.setTextColor(Color.WHITE);
    mTextView.setGravity(Gravity.CENTER);
    mTextView.setPadding(30, 30, 30, 30);
    layout.addView(mTextView);
    layout.setBackground(getResources().getDrawable(R.drawable.toast_bg));
    // Initial spot: left edge at mid-screen, 300 px above the bottom; recalculateLayout replaces
    // it before any message is shown.
    AbsoluteLayout.LayoutParams absoluteParams = new AbsoluteLayout
        .LayoutParams(AbsoluteLayout.LayoutParams
        .WRAP_CONTENT, AbsoluteLayout
        .LayoutParams.WRAP_CONTENT, width / 2,
        height - 300);
    addView(layout, absoluteParams);
  }

  private void recalculateLayout(String message) {
    // The layout is removed and re-added because AbsoluteLayout positions come from the params
    // passed to addView.
    removeView(layout);
    int messageLength = Utils.isEmptyString(message) ? 0 : message
        .length();
    // Moves the bubble left of centre by an amount based on length: 5 chars gives 190, 9 gives
    // 182, 10 gives 220, 20 gives 240; an empty or null message gives 200.
    int offset = messageLength >= 10 ? 200 + 2 * messageLength : 200 - 2 * messageLength;
    AbsoluteLayout.LayoutParams absoluteParams = new AbsoluteLayout
        .LayoutParams(AbsoluteLayout.LayoutParams
        .WRAP_CONTENT, AbsoluteLayout
        .LayoutParams.WRAP_CONTENT, width / 2 - offset,
        height - 300);
    addView(layout, absoluteParams);
  }

}
