// Stand-in for the vendor framework's com.oplus.os.LinearmotorVibrator (the "linearmotor" system
// service): plays a WaveformEffect on the device's vibrator as a one-shot of matching strength.
package com.oplus.os;

import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;

public class LinearmotorVibrator {
    private static final long EFFECT_DURATION_MS = 10L;
    private static final int MAX_STRENGTH = 2400;

    private final Vibrator vibrator;

    public LinearmotorVibrator(Context context) {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public void vibrate(WaveformEffect effect) {
        if (vibrator == null || !vibrator.hasVibrator()) {
            return;
        }
        int amplitude = Math.max(1, Math.min(255, effect.getEffectStrength() * 255 / MAX_STRENGTH));
        vibrator.vibrate(VibrationEffect.createOneShot(EFFECT_DURATION_MS, amplitude));
    }
}
