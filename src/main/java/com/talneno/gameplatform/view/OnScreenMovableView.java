/*
 * A floating overlay window, added through the WindowManager, that the user can drag anywhere on
 * screen. A press restores full size, a move offsets the window by the finger delta, and a release
 * either reports a click to the listener or docks the window at the nearest screen edge at a
 * smaller size. show and hide track the displayed flag so the view is added to or removed from the
 * window manager only when its state differs.
 */
package com.talneno.gameplatform.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.talneno.gameplatform.util.Utils;
import com.talneno.keyboardsetter.R;

public class OnScreenMovableView extends ViewGroup {

  /**
   * Pixels taken off both width and height while the window is docked at an edge.
   */
  private final static int          difference = 50;
  private boolean                   displayed  = false;
  /**
   * Window position at ACTION_DOWN; rawX and rawY hold the finger's raw screen position at the
   * same moment, and both pairs anchor the drag.
   */
  private float                     startX;
  private float                     startY;
  private float                     rawX;
  private float                     rawY;

  private OnTouchListener           onTouchListener;
  private int                       height;
  private int                       width;

  private WindowManager.LayoutParams layoutParams;
  private WindowManager              windowManager;
  private OnScreenMovableViewListener listener;

  public interface OnScreenMovableViewListener {
    void onClicked();

  }

  public void setListener(OnScreenMovableViewListener listener) {
    this.listener = listener;
  }


  public OnScreenMovableView(Context context, int width, int height) {
    super(context);
    onTouchListener = new OnTouchListener();
    this.width = width;
    this.height = height;
    windowManager = (WindowManager) context
        .getSystemService(Context.WINDOW_SERVICE);
    layoutParams = new WindowManager.LayoutParams();
    layoutParams.format = PixelFormat.RGBA_8888;
    layoutParams.width = width;
    layoutParams.height = height;
    layoutParams.x = 0;
    layoutParams.y = 0;
    // Not focusable, so keys keep going to the app behind, and not touch-modal, so touches outside
    // this small window pass to the windows beneath it.
    layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                         | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
    // Android O and later require the application-overlay type for this kind of window; older
    // releases use the system-alert type.
    layoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
    setMinimumWidth(width);
    setMinimumHeight(height);
    this.setBackgroundColor(Color.BLUE);
    setBackgroundResource(R.mipmap.screenmovableview_bg);
    setOnTouchListener(onTouchListener);
  }

  public void show() {
    show(layoutParams.x, layoutParams.y);
  }

  /**
   * Adds the window on the first call and only repositions it afterwards, so calling show
   * repeatedly is allowed.
   */
  public void show(int x, int y) {
    layoutParams.x = x;
    layoutParams.y = y;
    if (displayed) {
      windowManager.updateViewLayout(this, layoutParams);
    } else {
      windowManager.addView(this, layoutParams);
    }
    displayed = true;
  }

  public void hide() {
    if (!displayed) {
      return;
    }
    windowManager.removeView(this);
    displayed = false;
  }

  /**
   * No layout work is done here: this ViewGroup never positions children.
   */
  @Override
  protected void onLayout(boolean b, int i, int i1, int i2, int i3) {
  }

  private class OnTouchListener implements android.view.View.OnTouchListener {
    private float x;
    private float y;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
      // Returning false while hidden lets the touch fall through unhandled.
      if (!displayed) {
        return false;
      }
      x = event.getRawX();
      y = event.getRawY();
      // Resets to full size because a previous drag may have left it docked and shrunk.
      if (event.getAction() == MotionEvent.ACTION_DOWN) {
        startX = layoutParams.x;
        startY = layoutParams.y;
        rawX = event.getRawX();
        rawY = event.getRawY();
        layoutParams.width = width;
        layoutParams.height = height;
        windowManager.updateViewLayout(OnScreenMovableView.this,
            layoutParams);
      } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
        layoutParams.x = (int) (startX + (x - rawX));
        layoutParams.y = (int) (startY + (y - rawY));
        windowManager.updateViewLayout(OnScreenMovableView.this, layoutParams);
      } else if (event.getAction() == MotionEvent.ACTION_UP) {
        // Only travel up to 10 px on both axes counts as a click. The early return skips docking, so
        // the window keeps the full size set on ACTION_DOWN.
        if (Math.abs(x - rawX) <= 10 && Math.abs(y - rawY) <= 10) {
          if (listener != null) {
            listener.onClicked();
          }
          return true;
        }
        // The code treats x and y as signed offsets, with plus or minus half the screen size
        // marking the edges, and moves only one axis: the one whose edge is closer. Example:
        // screen 1080x1920 gives halves 540 and 960; at x 400, y -200 the distances are 140 and
        // 760, so x snaps to 540 while y stays -200. A tie docks on the top or bottom edge.
        int screenWidth = Utils.getScreenWidth();
        int screenHeight = Utils.getScreenHeight();

        screenWidth /= 2;
        screenHeight /= 2;
        int screenX = layoutParams.x;
        int screenY = layoutParams.y;
        int X;
        int Y;

        // Snap to whichever screen edge is closer
        X = screenX > 0 ? screenWidth - screenX : screenWidth - (-screenX);
        Y = screenY > 0 ? screenHeight - screenY : screenHeight -
                                                   (-screenY);
        if (X < Y) {
          screenX = screenX > 0 ? screenWidth : -screenWidth;
        } else {
          screenY = screenY > 0 ? screenHeight : -screenHeight;
        }
        layoutParams.x = screenX;
        layoutParams.y = screenY;

        // Docked size, e.g. 150x150 becomes 100x100; the next ACTION_DOWN restores it.
        layoutParams.width = width - difference;
        layoutParams.height = height - difference;
        windowManager.updateViewLayout(OnScreenMovableView.this,
            layoutParams);
      } else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
      }
      return true;
    }
  }
}
