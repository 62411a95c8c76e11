/*
 * A cancelable dialog anchored to the top-left corner, with a screen-wide PlatformContentView
 * inside a translucent black backdrop. A tap in the content view dismisses the dialog and then
 * passes the chosen key code to the listener. The whole view tree is built once in the
 * constructor, so show and dismiss only toggle the same Dialog.
 */
package com.talneno.gameplatform.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.talneno.gameplatform.util.Utils;
import com.talneno.gameplatform.view.config.macro.PlatformContentView;
import com.talneno.keyboardsetter.R;

public class PlatformDialog {

  public interface PlatformDialogListener {
    void onClicked(int keyCode);
  }
  private int width;
  private int height;
  private int topMargins;
  private Context context;
  private Dialog dialog;
  private PlatformDialogListener listener;

  public void setListener(PlatformDialogListener listener) {
    this.listener = listener;
  }

  public PlatformDialog(Context context, int topMargins){
    this.context = context;
    this.topMargins = topMargins;
    init();
  }

  /**
   * Reads the screen size first because initView uses width and height to size both layouts.
   */
  public void init() {
    width = Utils.getScreenWidth();
    height = Utils.getScreenHeight(context);
    LinearLayout mainLayout = initView();
    dialog = new Dialog(context, R.style.MyDialog);
    dialog.setContentView(mainLayout);
    dialog.setCancelable(true);
    Window dialogWindow = dialog.getWindow();
    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
    dialogWindow.setGravity(Gravity.TOP | Gravity.LEFT);
    // No dimming: the translucent backdrop built in initView provides the darkening instead.
    dialogWindow.setDimAmount(0);
    // Sets the window's vertical offset, and the same topMargins also shortens the backdrop in
    // initView.
    lp.y = topMargins;
  }

  public void show(){
    dialog.show();
  }

  public void dismiss(){
    if(dialog != null && dialog.isShowing()){
      dialog.dismiss();
    }
  }

  private LinearLayout initView(){
    PlatformContentView platformContentView = new PlatformContentView(context);
    platformContentView.setBackgroundResource(R.color.white);
    platformContentView.init(context, width, true, new PlatformContentView.OnClickListener() {
      @Override
      public void onClicked(int keyCode) {
        // Dismisses before calling back so the listener runs with the dialog already gone.
        dismiss();
        if(listener!= null){
          listener.onClicked(keyCode);
        }

      }});
    platformContentView.setTextColor(R.color.textColorPrimary);
    platformContentView.setPadding(50, 0, 0, 0);
    LinearLayout contentLayout = new LinearLayout(context);
    // Content strip spans the full screen width at a fixed 400 px height.
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, 400);
    contentLayout.addView(platformContentView, params);

    LinearLayout linearLayout = new LinearLayout(context);
    linearLayout.setBackgroundResource(R.color.black);
    // Alpha 178 of 255 leaves the black backdrop about 70 percent opaque.
    linearLayout.getBackground().setAlpha(178);
    // Fills the screen below the offset, e.g. height 1920 and topMargins 200 give 1720.
    LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(width, height-topMargins);
    linearLayout.addView(contentLayout, params1);
    return linearLayout;
  }
}
