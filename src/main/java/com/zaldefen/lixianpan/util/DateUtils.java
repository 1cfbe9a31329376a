/*
 * Turns an epoch-second timestamp into a short relative Chinese label, and falls back to a
 * calendar date once it is 30 days old.
 */
package com.zaldefen.lixianpan.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    private static final long MINUTE = 60;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    private DateUtils() {
    }

    /**
     * @param time seconds since the epoch
     * @return "刚刚", "N分钟前", "N小时前", "N天前" (under 30 days), else the date "yyyy-MM-dd"
     */
    public static String formatFriendly(long time) {
        // Converts the current time to seconds so it matches time; a timestamp in the future gives
        // a negative diff, which lands in the first branch.
        long diff = System.currentTimeMillis() / 1000 - time;
        if (diff < MINUTE) {
            return "刚刚";
        } else if (diff < HOUR) {
            // Integer division rounds down: a diff of 150 gives 150 / 60 = 2, so "2分钟前".
            return diff / MINUTE + "分钟前";
        } else if (diff < DAY) {
            return diff / HOUR + "小时前";
        } else if (diff < 30 * DAY) {
            return diff / DAY + "天前";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(time * 1000));
    }
}
