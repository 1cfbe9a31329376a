/*
 * Shows a short Android toast. The four public methods differ only in name and all call the same
 * private show, so info, error, success and warning messages look identical.
 */
package com.zaldefen.lixianpan.util;

import android.content.Context;
import android.widget.Toast;

public class MyToast {

    private MyToast() {
    }

    public static void showInfo(Context context, String msg) {
        show(context, msg);
    }

    public static void showError(Context context, String msg) {
        show(context, msg);
    }

    public static void showSuccess(Context context, String msg) {
        show(context, msg);
    }

    public static void showWaring(Context context, String msg) {
        show(context, msg);
    }

    private static void show(Context context, String msg) {
        // A null context is dropped silently instead of being passed to Toast.makeText.
        if (context == null) {
            return;
        }
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
