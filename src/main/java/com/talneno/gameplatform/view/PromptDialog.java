/*
 * A reusable confirm/cancel dialog with a title, a message and two buttons, inflated from a layout
 * once in the constructor. Preset methods fill in the texts for deleting a configuration or
 * logging out and then show the same Dialog. The cancel button and the Back key both dismiss it
 * and call onCanceled; the confirm button dismisses it and calls onConfirmed.
 */
package com.talneno.gameplatform.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talneno.keyboardsetter.R;

public class PromptDialog {

  public interface PromptDialogListener {
    void onConfirmed();

    void onCanceled();
  }

  private Context context;
  private Dialog dialog;
  private TextView mTextTitle;
  private TextView mTextContent;
  private Button mBtnCancel;
  private Button mBtnConfirm;
  private PromptDialogListener listener;

  public void setListener(PromptDialogListener listener) {
    this.listener = listener;
  }

  public PromptDialog(Context context){
    this.context = context;
    init();
  }

  public void init() {
    dialog = new Dialog(context, R.style.MyDialog);
    dialog.setContentView(R.layout.auto_prompt_layout);
    dialog.setCancelable(true);
    // Outside taps are ignored so the user must choose; Back is still handled by the key listener
    // below.
    dialog.setCanceledOnTouchOutside(false);
    mTextTitle = dialog.findViewById(R.id.tv_title);
    mTextContent = dialog.findViewById(R.id.tv_content);
    mBtnCancel = dialog.findViewById(R.id.btn_cancel);
    mBtnConfirm = dialog.findViewById(R.id.btn_confirm);

    // Each button dismisses first, then notifies the listener if one is set.
    mBtnCancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
        if (listener != null) {
          listener.onCanceled();
        }
      }
    });

    mBtnConfirm.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
        if (listener != null) {
          listener.onConfirmed();
        }
      }
    });

    // Returning true for Back consumes the key, so the Dialog's own cancel handling does not run
    // and onCanceled comes only from here; other keys get the default handling.
    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
      @Override
      public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
          PromptDialog.this.dialog.dismiss();
          if (listener != null) {
            listener.onCanceled();
          }
          return true;
        } else {
          return false;
        }
      }});
  }

  public void show(){
    dialog.show();
  }

  public void dismiss(){
    if(dialog != null && dialog.isShowing()){
      dialog.dismiss();
    }
  }

  /**
   * Rewrites all four texts on each call because the same dialog serves both prompts.
   */
  public void showDeleteConfiguration() {
    mTextTitle.setText(R.string.configuration_delete);
    mTextContent.setText(R.string.delete_prompt);
    mBtnCancel.setText(R.string.cancel);
    mBtnConfirm.setText(R.string.confirm);
    show();
  }

  public void showLogout(){
    mTextTitle.setText(R.string.logout);
    mTextContent.setText(R.string.logout_confirm);
    mBtnCancel.setText(R.string.cancel);
    mBtnConfirm.setText(R.string.logout);
    show();
  }
}
