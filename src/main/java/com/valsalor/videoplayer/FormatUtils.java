/*
 * Static helpers that turn byte counts, epoch milliseconds and millisecond duration strings into
 * display text; they share no state and can be called in any order.
 */
package com.valsalor.videoplayer;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class FormatUtils {

    /**
     * Divides by the largest power of the unit not above size, so 1536 with useSI false gives
     * exponent 1, prefix "K" and "1.5 KB", while sizes under one unit print as whole bytes.
     */
    public static String formatFileSize(long size, boolean useSI) {
        int unit = useSI ? 1000 : 1024;
        if (size < unit) return size + " B";
        int exp = (int) (Math.log(size) / Math.log(unit));
        String pre = (useSI ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + "";
        return String.format(Locale.US, "%.1f %sB", size / Math.pow(unit, exp), pre);
    }

    public static String formatDate(long milliSec) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyy hh:mm:ss", Locale.US);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSec);
        return simpleDateFormat.format(calendar.getTime());
    }

    /**
     * Expects milliseconds as text and drops the remainder below one second, so "125000" gives
     * "02:05" and "3725000" gives 3725 s, 62 min, 1 h and "01:02:05"; non-numeric text throws.
     */
    public static String formatDuration(String time) {
        if (time == null) return "";
        long duration = (long) Math.floor(
                Long.parseLong(time.trim()) / 1000);
        if (duration <= 59) {
            return "00:" + padTwoDigits((int) duration);
        } else {
            long minute = (long) Math.floor(duration / 60);
            if (minute <= 59) {
                return padTwoDigits((int) minute) + ":" + padTwoDigits((int) (duration % 60));
            } else {
                long hour = (long) Math.floor(minute / 60);
                return padTwoDigits((int) hour) + ":" + padTwoDigits((int) (minute % 60))
                        + ":" + padTwoDigits((int) (duration % 60));
            }
        }
    }

    private static String padTwoDigits(int s) {
        return s < 10 ? "0" + s : s + "";
    }

}
