package com.zaldefen.lixianpan.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.zaldefen.lixianpan.po.User;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * The signed-in user, kept as JSON in SharedPreferences; no user there means a guest.
 */
public class UserUtil {
    private static final String PREFS_NAME = "lixianpan_user";
    private static final String KEY_USER = "user";

    private UserUtil() {
    }

    /**
     * @return the signed-in user, or null for a guest
     */
    public static User getCurrentUser(Context context) {
        if (context == null) {
            return null;
        }
        String json = prefs(context).getString(KEY_USER, null);
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        try {
            User user = new Gson().fromJson(json, User.class);
            if (user == null || StringUtils.isEmpty(user.getPhonenum())) {
                return null;
            }
            return user;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Keeps user as the signed-in user.
     */
    public static void saveUser(Context context, User user) {
        if (context == null || user == null) {
            return;
        }
        prefs(context).edit().putString(KEY_USER, new Gson().toJson(user)).apply();
    }

    /**
     * Refreshes the signed-in user from the service (GetUserServlet) in the background; keeps the old one on failure.
     */
    public static void fetchUser(Context context, final String phonenum) {
        if (context == null || StringUtils.isEmpty(phonenum)) {
            return;
        }
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Completable.fromAction(() -> {
            Map<String, String> request = new HashMap<>();
            request.put("phonenum", phonenum);
            Gson gson = new Gson();
            String url = Constant.JIEXISERVERURI + Constant.JIEKOUVERSION + "/GetUserServlet.do?url="
                    + AES.encode(gson.toJson(request));
            String result = HttpUtil.get(url);
            if (StringUtils.isEmpty(result)) {
                return;
            }
            String json = AES.decode(result);
            if (StringUtils.isEmpty(json)) {
                return;
            }
            User user = gson.fromJson(json, User.class);
            if (user == null) {
                return;
            }
            if (StringUtils.isEmpty(user.getPhonenum())) {
                user.setPhonenum(phonenum);
            }
            if (!phonenum.equals(user.getPhonenum())) {
                return;
            }
            // only while the same user is still signed in (not after a sign-out meanwhile)
            User current = getCurrentUser(app);
            if (current != null && phonenum.equals(current.getPhonenum())) {
                saveUser(app, user);
            }
        }).subscribeOn(Schedulers.io())
                .subscribe(() -> {
                }, throwable -> {
                });
    }

    /**
     * Signs out: forgets the signed-in user.
     */
    public static void logout(Context context) {
        if (context == null) {
            return;
        }
        prefs(context).edit().remove(KEY_USER).apply();
    }

    private static SharedPreferences prefs(Context context) {
        Context app = context.getApplicationContext();
        return (app != null ? app : context).getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
