// Stand-in for com.hjq.toast.ToastUtils (Toaster): shows a short android.widget.Toast.
package com.hjq.toast;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void show(CharSequence text) {
        Context context;
        try {
            // No init call is needed here, unlike the library.
            context = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
