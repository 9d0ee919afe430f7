package com.zalvidor.shentuflutterutil;

import android.os.VibrationEffect;
import android.os.Vibrator;

import java.util.List;

/**
 * Plays the plugin's three vibrate forms on the device's Vibrator through VibrationEffect.
 */
public class Vibration {
    private final Vibrator vibrator;

    public Vibration(Vibrator vibrator) {
        this.vibrator = vibrator;
    }

    public Vibrator getVibrator() {
        return vibrator;
    }

    /**
     * intensities give one amplitude per timing, from 0 to 255. repeat is -1 for once, else the
     * index to loop from. createWaveform throws IllegalArgumentException when the lengths differ
     * or a value is out of range.
     */
    public void vibrate(List<Long> pattern, int repeat, List<Integer> intensities) {
        long[] amplitudes = numbers(intensities);
        int[] intAmplitudes = new int[amplitudes.length];
        for (int i = 0; i < amplitudes.length; i++) {
            // Narrowed to int, because createWaveform takes int amplitudes.
            intAmplitudes[i] = (int) amplitudes[i];
        }
        vibrator.vibrate(VibrationEffect.createWaveform(numbers(pattern), intAmplitudes, repeat));
    }

    public void vibrate(List<Long> pattern, int repeat) {
        // Without amplitudes the timings alternate off and on, starting with off.
        vibrator.vibrate(VibrationEffect.createWaveform(numbers(pattern), repeat));
    }

    public void vibrate(int duration, int amplitude) {
        // duration is in ms and must be above 0. amplitude is 1..255 or
        // VibrationEffect.DEFAULT_AMPLITUDE (-1).
        vibrator.vibrate(VibrationEffect.createOneShot(duration, amplitude));
    }

    // Dart sends small ints as Integer whatever the list's declared type, so items are read as
    // Numbers.
    private static long[] numbers(List<?> list) {
        long[] numbers = new long[list.size()];
        for (int i = 0; i < numbers.length; i++) {
            // Integer 100 becomes 100L. A null item throws NullPointerException and a non-number
            // throws ClassCastException.
            numbers[i] = ((Number) list.get(i)).longValue();
        }
        return numbers;
    }
}
