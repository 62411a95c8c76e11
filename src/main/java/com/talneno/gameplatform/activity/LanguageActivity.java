/*
 * Lists the available languages and marks the stored one when the screen opens. A tap on a
 * different language stores it and restarts the app's task from MainActivity; a tap on the current
 * language just closes the screen.
 */
package com.talneno.gameplatform.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talneno.gameplatform.ApplicationContext;
import com.talneno.gameplatform.adapter.LanguageAdapter;
import com.talneno.gameplatform.util.Utils;
import com.talneno.keyboardsetter.R;

public class LanguageActivity extends BaseActivity {

    private ListView mListLanguage;

    private LanguageAdapter mLanguageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        mListLanguage = findViewById(R.id.lv_language);

        mLanguageAdapter = new LanguageAdapter(this);

        mListLanguage.setAdapter(mLanguageAdapter);

        mListLanguage.setDividerHeight(0);

        mListLanguage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mLanguageAdapter.selectItem(position);

                String language = mLanguageAdapter.getLanguage(position);

                switchLanguage(language);
            }
        });

        // Preselects by the stored language string, whereas a tap selects by list position.
        String language = Utils.getLanAtr();
        mLanguageAdapter.selectItem(language);
    }

    private void switchLanguage(String language) {
        // The stored language is unchanged, so there is nothing to rebuild and the screen just
        // closes.
        if (language.equals(Utils.getLanAtr())) {
            finish();
            return;
        }
        Utils.setLanAtr(language);

        // Navigator fragments are cleared and the recreate flag is set before the launch. NEW_TASK
        // with CLEAR_TASK then drops every activity in the current task, this one included, so
        // only the new MainActivity remains.
        ApplicationContext.getInstance().getNavigator().cleanFragment();
        ApplicationContext.getInstance().setRecreate(true);
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_language;
    }

    @Override
    protected int getTitleBar() {
        return R.string.language;
    }

}
