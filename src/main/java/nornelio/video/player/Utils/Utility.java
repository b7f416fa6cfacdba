/*
 * Static helpers that turn raw numbers into display text and read the display's size from the
 * context's DisplayMetrics.
 */
package nornelio.video.player.Utils;

import android.content.Context;
import android.util.DisplayMetrics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's formatting helpers: dates, durations, sizes and the display's size.
 */
public class Utility {

    /**
     * Date text of a time in milliseconds, e.g. "15 Dec 2026".
     */
    public static String formatDate(long millis) {
        // A new formatter per call, in the default locale, so the month abbreviation follows the
        // device's language.
        return new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(new Date(millis));
    }

    /**
     * Duration text of milliseconds given as text: "m:ss" under an hour, "h:mm:ss" from an hour
     * on; no duration gives "0:00".
     */
    public static String formatDuration(String millis) {
        // Null or empty counts as zero; other non-numeric text makes Long.parseLong throw
        // NumberFormatException. Example: "3725000" gives 3725 seconds, at least 3600, so
        // "1:02:05".
        long seconds = millis == null || millis.isEmpty() ? 0 : Long.parseLong(millis) / 1000;
        if (seconds < 3600) {
            return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * Size text of a byte count, in steps of 1000 when si is set, else of 1024.
     */
    public static String formatSize(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) {
            return bytes + " B";
        }
        // exp is the power of the unit that fits: 734003200 bytes with 1024 gives exp 2, a value
        // of 700.0 and the letter M, so "700.0 MB".
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        return String.format(Locale.US, "%.1f %cB", bytes / Math.pow(unit, exp), "KMGTPE".charAt(exp - 1));
    }

    /**
     * The display's width, in pixels for "pixel", else in dp.
     */
    public static int getScreenWidth(Context context, String unit) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Any unit other than "pixel", null included, gives dp: 1080 pixels at density 3 is 360.
        return "pixel".equals(unit) ? metrics.widthPixels : (int) (metrics.widthPixels / metrics.density);
    }

    /**
     * The display's height, in pixels for "pixel", else in dp.
     */
    public static int getScreenHeight(Context context, String unit) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return "pixel".equals(unit) ? metrics.heightPixels : (int) (metrics.heightPixels / metrics.density);
    }
}
