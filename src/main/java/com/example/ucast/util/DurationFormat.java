/*
 * Turns a count of seconds into a clock string: mm:ss under one hour, hh:mm:ss from one hour on,
 * with every field zero-padded to two digits.
 */
package com.example.ucast.util;

public class DurationFormat {
    public static String formatSeconds(int intDuration) {
        // Zero and negative inputs both give "00:00".
        if (intDuration <= 0) return "00:00";
        String minutesFormat;
        String secondsFormat;
        int mins = intDuration / 60;
        // For example, 125 s gives mins 2 and seconds 5, so the result is "02:05".
        if (mins < 60) {
            int seconds = intDuration % 60;
            minutesFormat = padTwoDigits(mins);
            secondsFormat = padTwoDigits(seconds);
            return minutesFormat + ":" + secondsFormat;
        } else {
            int hours = mins / 60;
            // From 100 hours (360000 s) upward, the result is pinned at "99:59:59".
            if (hours > 99) {
                return "99:59:59";
            } else {
                mins = mins % 60;
                // For example, 3725 s gives hours 1 and mins 2 after the modulo, then secs = 3725
                // - 3600 - 120 = 5, so the result is "01:02:05".
                int secs = intDuration - hours * 3600 - mins * 60;
                minutesFormat = padTwoDigits(mins);
                secondsFormat = padTwoDigits(secs);
                return padTwoDigits(hours) + ":" + minutesFormat + ":" + secondsFormat;
            }
        }
    }

    public static String padTwoDigits(int num) {
        // Only 0 to 9 gain a leading zero; negatives and values of 10 or more are returned as they
        // are.
        return (num >= 0 && num < 10) ? ("0" + Integer.toString(num)) : ("" + num);
    }
}
