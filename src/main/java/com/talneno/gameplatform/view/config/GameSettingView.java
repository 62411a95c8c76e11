/*
 * Wraps GameConfigView in a centred SettingBox so the user can pick one game from the list given
 * to the constructor. On confirm, the selected row is mapped back to that list, and the Game found
 * there is passed to the listener, or null when the list is empty; the dialog then hides. Cancel
 * only hides. setGameId selects a game by id and switches the title and confirm button to the
 * binding and upload strings.
 */
package com.talneno.gameplatform.view.config;

import android.content.Context;

import com.talneno.gameplatform.entity.Game;
import com.talneno.gameplatform.util.Utils;
import com.talneno.keyboardsetter.R;

import java.util.List;

public class GameSettingView extends OnScreenAbsoluteLayout {
    private SettingBox settingBox;
    private GameConfigView configView;
    private GameBindDialogListener listener;
    private Context context;

    public interface GameBindDialogListener {
        void onConfirmed(Game game);
    }

    public void setListener(GameBindDialogListener listener) {
        this.listener = listener;
    }

    public GameSettingView(Context context, List<Game> gameList) {
        super(context);
        init(context, gameList);
    }

    public void setTitle(String title) {
        settingBox.setTitle(title);
    }

    private void init(Context context, final List<Game> gameList) {
        int settingBoxWidth = Utils.dp2px(context, 350);
        int settingBoxHeight = Utils.dp2px(context, 280);

        int settingBoxLeft = (sizePoint.x - settingBoxWidth) / 2;
        int settingBoxTop = (sizePoint.y - settingBoxHeight) / 2;

        this.context = context;

        settingBox = new SettingBox(context);
        settingBox.init(context, settingBoxWidth, settingBoxHeight, new SettingBox.SettingBoxListener() {
            @Override
            public void onConfirmed() {
                Game game = null;
                // The row index is used directly on gameList because configView built its rows in
                // the same order; for example, row 2 gives gameList.get(2).
                if (gameList.size() != 0) game = gameList.get(configView.getPosition());
                // setListener must be called before the user can confirm.
                listener.onConfirmed(game);
                hide();
            }

            @Override
            public void onSetting(int position) {

            }

            @Override
            public void onCanceled() {
                hide();
            }
        });

        configView = new GameConfigView(context);

        // The list gets the box height minus 115 dp, which leaves that space for the rest of the
        // SettingBox.
        int height = settingBoxHeight - Utils.dp2px(context, 115);
        configView.init(context, settingBoxWidth, height, settingBox, gameList);
        settingBox.setContentView(configView);

        Utils.addView(this, settingBox, -2, -2, settingBoxLeft, settingBoxTop);
    }

    public void setGameId(Integer id) {
        // A null id keeps the current selection, but the title and button text still change.
        if (id != null) configView.setSelected(id);
        settingBox.setTitle(context.getString(R.string.binding_game));
        settingBox.setConfirmBtnText(context.getString(R.string.upload));
    }

    public void setBtnConfirmText(String text) {
        settingBox.setConfirmBtnText(text);
    }
}
