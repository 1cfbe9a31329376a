package com.zaldefen.lixianpan.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.zaldefen.lixianpan.po.ClientVerifySmsPO;
import com.zaldefen.lixianpan.po.User;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * The signed-in user, kept as JSON in SharedPreferences; no user there means a guest.
 */
public class UserUtil {
    private static final String KEY_USER = "user";

    /**
     * @return the signed-in user, or null for a guest
     */
    public static User getCurrentUser(Context context) {
        String json = prefs(context).getString(KEY_USER, null);
        return json == null ? null : new Gson().fromJson(json, User.class);
    }

    public static void saveUser(Context context, User user) {
        prefs(context).edit().putString(KEY_USER, new Gson().toJson(user)).apply();
    }

    /**
     * Refreshes the signed-in user from the service (GetUserServlet) in the background; keeps the old one on failure.
     */
    public static void fetchUser(Context context, final String phonenum) {
        final Context app = context.getApplicationContext();
        Completable.fromAction(() -> {
            ClientVerifySmsPO po = new ClientVerifySmsPO();
            po.setPhonenum(phonenum);
            Gson gson = new Gson();
            String result = HttpUtil.get(Constant.JIEXISERVERURI + Constant.JIEKOUVERSION
                    + "/GetUserServlet.do?url=" + AES.encode(gson.toJson(po)));
            if (!StringUtils.isEmpty(result)) {
                User user = gson.fromJson(AES.decode(result), User.class);
                User current = getCurrentUser(app);
                // only while the same user is still signed in (not after a sign-out meanwhile)
                if (user != null && current != null && phonenum.equals(current.getPhonenum())) {
                    saveUser(app, user);
                }
            }
        }).subscribeOn(Schedulers.io()).subscribe(() -> {
        }, throwable -> {
        });
    }

    /**
     * Signs out: forgets the signed-in user.
     */
    public static void logout(Context context) {
        prefs(context).edit().remove(KEY_USER).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("lixianpan_user", Context.MODE_PRIVATE);
    }
}
