/*
 * Turns a bytes-per-second count into text in the largest binary unit it reaches, cut to two
 * decimals.
 */
package app.dialog2;

public class SpeedFormatter {
    public static String formatSpeed(long bytes) {
        long oneGiB = 1024L * 1024L * 1024L;  // 1 GiB  = 1,073,741,824 bytes
        long oneMiB = 1024L * 1024L;         // 1 MiB =     1,048,576 bytes
        long oneKiB = 1024L;                 // 1 KiB =         1,024 bytes

        // Truncate to two decimal places: (bytes * 100 / unit) / 100.0
        if (bytes >= oneGiB) {
            return (float) (bytes * 100 / oneGiB) / 100 + " G/S";
        } else if (bytes >= oneMiB) {
            // 1,572,864 gives 150 hundredths, shown as "1.5 M/S".
            return (float) (bytes * 100 / oneMiB) / 100 + " M/S";
        } else if (bytes >= oneKiB) {
            return (float) (bytes * 100 / oneKiB) / 100 + " KB/S";
        } else {
            // Below 1024 the raw count is printed, as in "512 byte/s".
            return String.valueOf(bytes) + " byte/s";
        }
    }
}
