// Stand-in for the Qiyu (NetEase) customer-service SDK's Unicorn: no service here, it logs and shows the title.
package com.qiyukf.unicorn.api;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class Unicorn {

    public static void openServiceActivity(Context context, String title, ConsultSource source) {
        Log.i("Unicorn", "openServiceActivity " + title + " from " + source.sourceUrl);
        Toast.makeText(context, title, Toast.LENGTH_SHORT).show();
    }
}
