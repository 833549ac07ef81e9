/*
 * Formats seconds as hh:mm:ss after narrowing to int, for example 3725 gives "01:02:05".
 */
package com.example.ucast.util;

public class TimeFormatter {

    public static String formatDuration(long duration) {
        int times = (int) duration;
        int second = times % 60;
        int minute = times / 60;
        int hour = minute / 60;
        minute = minute % 60;
        return String.format("%02d:%02d:%02d", hour, minute, second);
    }
}
