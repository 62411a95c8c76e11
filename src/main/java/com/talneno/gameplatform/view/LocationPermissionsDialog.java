package com.talneno.gameplatform.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talneno.keyboardsetter.R;

/**
 * builder() must run before show() or showLocation(), because mDialog and the child views are null
 * until then.
 */
public class LocationPermissionsDialog {

    private Context mContext;
    private Dialog mDialog;
    private TextView mTextTitle;
    private TextView mTextContent;
    private Button mBtnNeg;
    private Button mBtnPos;
    private ImageView mImageLocation;
    private ImageView mImageLine;
    private LinearLayout layoutConfirmBtn;
    private LinearLayout layoutConfirmBtn2;

    private Display mDisplay;
    private LinearLayout mLayoutBg;

    /**
     * The positive callback fires for btn_pos, allow-all and only-while-using. The negative
     * callback fires for btn_neg and deny.
     */
    public interface PrivacyPolicyDialogListener {
        void onPositiveButtonClicked();

        void onNegativeButtonClicked();
    }

    private PrivacyPolicyDialogListener listener;

    public void setListener(PrivacyPolicyDialogListener listener) {
        this.listener = listener;
    }

    public LocationPermissionsDialog(Context context) {
        this.mContext = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mDisplay = windowManager.getDefaultDisplay();
    }

    /**
     * Starts with the first button row visible and the second hidden; showLocation() swaps them.
     */
    public LocationPermissionsDialog builder()
    {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_location_permissions_dialog, null);
        mLayoutBg = view.findViewById(R.id.layout_bg);
        mTextTitle = view.findViewById(R.id.tv_title);
        mTextContent = view.findViewById(R.id.tv_content);
        mBtnNeg = view.findViewById(R.id.btn_neg);
        mBtnPos = view.findViewById(R.id.btn_pos);
        mImageLocation = view.findViewById(R.id.iv_location);
        mImageLine = view.findViewById(R.id.iv_line);
        layoutConfirmBtn = view.findViewById(R.id.ll_confirm_btn);
        layoutConfirmBtn2 = view.findViewById(R.id.ll_confirm_btn2);

        Button btnAllowAll = view.findViewById(R.id.btn_allow_all);
        Button btnOnlyWhileUsing = view.findViewById(R.id.btn_allow_only_while_using);
        Button btnDeny = view.findViewById(R.id.btn_deny);

        // Clicks only notify the listener. The dialog stays open until dismiss() is called.
        mBtnNeg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNegativeButtonClicked();
            }
        });

        mBtnPos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPositiveButtonClicked();
            }
        });

        btnAllowAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPositiveButtonClicked();
            }
        });

        btnOnlyWhileUsing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPositiveButtonClicked();
            }
        });

        btnDeny.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNegativeButtonClicked();
            }
        });

        layoutConfirmBtn.setVisibility(View.VISIBLE);
        layoutConfirmBtn2.setVisibility(View.GONE);

        mDialog = new Dialog(mContext, R.style.AlertDialogStyle);
        // Back and outside touches cannot close it, so one of the buttons must be chosen.
        mDialog.setCancelable(false);
        mDialog.setContentView(view);
        // The panel is 75% of the display width, e.g. 1080 px gives 810 px.
        mLayoutBg.setLayoutParams(new FrameLayout.LayoutParams((int) (mDisplay.getWidth() * 0.75), ViewGroup.LayoutParams.MATCH_PARENT));
        return this;
    }

    public void show() {
        mDialog.show();
    }

    /**
     * Switches to a title-only prompt using the second button row, then shows the dialog.
     */
    public void showLocation() {
        mTextTitle.setText(mContext.getString(R.string.permission_request_content));
        mTextContent.setVisibility(View.GONE);
        mTextTitle.setGravity(Gravity.CENTER);
        ViewGroup.LayoutParams params = mTextTitle.getLayoutParams();
        // 160 is in pixels, not dp.
        params.height = 160;
        mImageLocation.setVisibility(View.GONE);

        layoutConfirmBtn.setVisibility(View.GONE);
        layoutConfirmBtn2.setVisibility(View.VISIBLE);
        show();
    }

    /**
     * Safe to call before builder(), since a null dialog reports not showing.
     */
    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    private void onNegativeButtonClicked() {
        if (listener != null) {
            listener.onNegativeButtonClicked();
        }
    }

    private void onPositiveButtonClicked() {
        if (listener != null) {
            listener.onPositiveButtonClicked();
        }
    }
}
