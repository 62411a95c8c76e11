/*
 * Builds exactly one settings sub-view, chosen by an integer type from 0 to 7, and routes calls to
 * it. init stores its arguments and runs setting, which creates the matching view and leaves every
 * other view field null. The public methods then test type or null to reach the view that exists.
 * Key codes, recorded macros, hide requests and sync requests are forwarded only to the view kinds
 * that handle them, while check validates the profile's platform page whatever the type.
 */
package com.talneno.gameplatform.view.config.macro;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.AbsoluteLayout;

import com.talneno.gameplatform.entity.MacroChildKey;
import com.talneno.gameplatform.entity.MacroProfile;
import com.talneno.gameplatform.key.mapping.KeyMapping;
import com.talneno.gameplatform.profile.NewGamePadProfile;
import com.talneno.gameplatform.util.Utils;
import com.talneno.gameplatform.view.ToastView;
import com.talneno.keyboardsetter.R;

import java.util.List;

public class MacroContentSettingView extends AbsoluteLayout {
    private Context context;
    private int width, height;
    private int type;
    private MacroProfile macroProfile;
    private AbsoluteLayout layout;
    private BurstView burstView;
    private ExchangeRockerView exchangeRockerView;

    public MacroContentSettingView(Context context) {
        super(context);
    }

    public void init(Context context, int width, int height, int type, MacroProfile macroProfile) {
        this.context = context;
        this.width = width;
        this.height = height;
        this.type = type;
        this.macroProfile = macroProfile;
        setting();
    }

    public void macroReceived(List<KeyMapping> data) {
        // Only the first entry is inspected, so data must not be empty; get(0) on an empty list
        // throws.
        KeyMapping keyMapping = data.get(0);

        if (isNotKey((int) keyMapping.getCode())) {
            return;
        }

        // Only types 0, 1 and 5 accept key input, and for other types the data is dropped. Each
        // branch relies on setting having created the view for that same type.
        if (type == 0) {
            macroDefinitionView.handleMacroReceived(data);
        } else if (type == 1) {
            burstView.handleBurstReceived(data);
        } else if (type == 5) {
            keyMappingView.handleKeyMappingReceived(data);
        }
    }

    // Codes that are ignored as key input
    private boolean isNotKey(int key) {
        return key == NewGamePadProfile.KEY_O || key == NewGamePadProfile.KEY_TURBO || key == NewGamePadProfile.KEY_HOME;
    }

    public int hide() {
        // At most one of these views is non-null, since setting builds only the one for type, so
        // the order of tests does not change the result. Types that have none of these views
        // return 0.
        if (rockerView != null) {
            return rockerView.hide();
        }
        if (macroDefinitionView != null) {
            return macroDefinitionView.hide();
        }
        if (burstView != null) {
            return burstView.hide();
        }
        return 0;
    }

    /**
     * Bound to the main looper, so posted work runs on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public void recordMacro(List<MacroChildKey> macroChildKeys) {
        if (type != 0) {
            return;
        }
        // The update is posted rather than run directly, so recordMacro can be called from a
        // non-UI thread; it returns before the macro is applied.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                macroDefinitionView.recordingMacro(macroChildKeys);
            }
        });
    }

    public int check() {
        // This check ignores type: when the current platform has an empty page list, every menu
        // fails with -1 after the toast.
        if (Utils.getPlatformPage(Utils.getPlatform(), macroProfile.getPlatformPage()).size() == 0) {
            new ToastView(context).show(R.string.empty_platform);
            return -1;
        }
        return 0;
    }

    public int sync() {
        // Only the macro definition and burst views save here; other types return 0 without saving
        // anything in this method.
        if (type == 0) {
            return macroDefinitionView.sync();
        }
        if (type == 1) {
            return burstView.burstSave();
        }
        return 0;
    }

    private void setting() {
        layout = new AbsoluteLayout(context);
        // The trigger column is a third of the width plus 50, with a minimum of 580 px. For
        // example, a width of 900 gives 350, which is raised to 580 and leaves 320 for contents; a
        // width of 2100 gives 750 and leaves 1350.
        int triggerWidth = Math.max(width / 3 + 50, 580);
        int contentsWidth = width - triggerWidth;
        // A type outside 0 to 7 creates no sub-view, leaving layout empty.
        if (type == 0) {
            macroDefinitionView = new MacroDefinitionView(context, macroProfile, width, height, contentsWidth, triggerWidth);
            layout.addView(macroDefinitionView);
        } else if (type == 1) {
            burstView = new BurstView(context, macroProfile, width, height, contentsWidth, triggerWidth);
            layout.addView(burstView);
        } else if (type == 2) {
            triggerView = new TriggerView(context, macroProfile, width, height, contentsWidth, triggerWidth);
            layout.addView(triggerView);
        } else if (type == 3) {
            rockerView = new RockerView(context, macroProfile, width, height, contentsWidth, triggerWidth);
            layout.addView(rockerView);
        } else if (type == 4) {
            exchangeRockerView = new ExchangeRockerView(context, macroProfile, width, height);
            layout.addView(exchangeRockerView);
        } else if (type == 5) {
            keyMappingView = new KeyMappingView(context, macroProfile, width, height);
            layout.addView(keyMappingView);
        } else if (type == 6) {
            platformView = new PlatformView(context, macroProfile, width, height, contentsWidth, triggerWidth);
            layout.addView(platformView);
        } else if (type == 7) {
            vibrationView = new VibrationView(context, macroProfile, width, height);
            layout.addView(vibrationView);
        }
        // layout always fills the full width by height from the origin, whichever sub-view it
        // holds.
        LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(width, height, 0, 0);
        addView(layout, layoutParams);
    }

    private MacroDefinitionView macroDefinitionView;
    private TriggerView triggerView;
    private KeyMappingView keyMappingView;
    private RockerView rockerView;
    private PlatformView platformView;
    private VibrationView vibrationView;
}
