/*
 * Plays haptic feedback on a linear motor only while the system haptic feedback setting is on.
 * init must run first: it stores the application context, reads the setting into hapticEnabled and
 * registers hapticObserver so later changes update that flag, and release undoes this.
 * vibrateWithFeedback throttles through the shared lastVibrateTime, then hands off to
 * vibrateWaveform, which turns a progress value into a clamped strength and issues an asynchronous
 * waveform effect.
 */
package haptics;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;

import com.oplus.content.OplusFeatureConfigManager;
import com.oplus.os.LinearmotorVibrator;
import com.oplus.os.WaveformEffect;

public final class VibrateUtils {
    private static final ContentObserver hapticObserver;
    /**
     * Stays false until init reads the setting, so every vibrate call does nothing before init.
     */
    private static boolean hapticEnabled;
    /**
     * -1 means no throttled vibration has happened yet; otherwise it holds the elapsedRealtime of
     * the last call that passed the throttle.
     */
    private static long lastVibrateTime;
    private static Context appContext;

    static {
        lastVibrateTime = -1;
        hapticObserver = new ContentObserver(null) {
            @Override
            public final void onChange(boolean selfChange) {
                super.onChange(selfChange);
                boolean enabled = true;
                final ContentResolver contentResolver = VibrateUtils.appContext.getContentResolver();
                String key = "haptic_feedback_enabled";
                if (Settings.System.getInt(contentResolver, key, 0) != 1)
                    enabled = false;
                VibrateUtils.hapticEnabled = enabled;
            }
        };
    }

    /**
     * Returns the motor service only when the feature flag is present, and null when it is absent
     * or when the lookup or cast throws; both vibrate methods ignore a null vibrator. The service
     * name is not a Context constant, hence the WrongConstant suppression.
     */
    @SuppressLint({"WrongConstant"})
    public static LinearmotorVibrator getLinearMotorVibrator(final Context context) {
        LinearmotorVibrator linearmotorDefaultVibrator = null;
        try {
            if (OplusFeatureConfigManager.getInstance().hasFeature("oplus.software.vibrator_luxunvibrator")) {
                linearmotorDefaultVibrator = (LinearmotorVibrator) context.getSystemService("linearmotor");
                return linearmotorDefaultVibrator;
            }
        } catch (Exception e) {
            Log.e("VibrateUtils", "get linear motor vibrator failed. error = " + e.getMessage());
        }
        return linearmotorDefaultVibrator;
    }

    /**
     * Maps value in 0..max linearly onto from..to and clamps to that span, whichever way it runs:
     * value 50, max 100, from 75, to 90 gives 0.5*15+75 = 82.5, truncated to 82. A zero max still
     * lands in the span, because the int cast of infinity saturates and NaN becomes 0 before the
     * clamp.
     */
    private static int mapRange(final int value, final int max, final int from, final int to) {
        final int mapped = (int) ((((value * 1.0d) / max) * (to - from)) + from);
        if (from < to) {
            return Math.max(from, Math.min(mapped, to));
        }
        return Math.max(to, Math.min(mapped, from));
    }

    /**
     * Checks a different feature flag than getLinearMotorVibrator, so the two can disagree; any
     * Throwable is logged and reported as false.
     */
    public static boolean hasLinearMotor() {
        boolean hasFeature = false;
        try {
            hasFeature = OplusFeatureConfigManager.getInstance().hasFeature(
                    "oplus.software.vibrator_lmvibrator");
        } catch (Throwable t) {
            Log.e("VibrateUtils", "get isLinearMotorVersion failed. error = " + t.getMessage());
        }
        return hasFeature;
    }

    /**
     * Only the first call with a non-null context has any effect; later calls are ignored until
     * release clears appContext. The application context is stored so the static field holds no
     * activity.
     */
    public static void init(final Context context) {
        if (VibrateUtils.appContext == null && context != null) {
            appContext = context.getApplicationContext();
            final ContentResolver contentResolver = VibrateUtils.appContext.getContentResolver();
            boolean enabled = false;
            if (Settings.System.getInt(contentResolver, "haptic_feedback_enabled", 0) == 1) {
                enabled = true;
            }
            VibrateUtils.hapticEnabled = enabled;
            contentResolver.registerContentObserver(Settings.System.getUriFor("haptic_feedback_enabled"), false, VibrateUtils.hapticObserver);
        }
    }

    /**
     * Besides the null and disabled checks, it drops calls within 25 ms of the last accepted one,
     * then forwards progress to vibrateWaveform with a fixed strength range of 1200 to 1600.
     */
    public static void vibrateWithFeedback(final LinearmotorVibrator linearmotorVibrator, final int effectType, int progress, final int maxProgress, final int mode, final float strengthScale) {
        if (linearmotorVibrator == null) {
            return;
        }
        if (!VibrateUtils.hapticEnabled) {
            return;
        }
        // Vibrations closer than 25 ms to the previous one are skipped
        if (VibrateUtils.lastVibrateTime == -1) {
            VibrateUtils.lastVibrateTime = SystemClock.elapsedRealtime();
        } else {
            // A rejected call leaves lastVibrateTime unchanged, so the window counts from the last
            // accepted call: calls at 0, 10 and 30 ms vibrate at 0 and 30.
            if (SystemClock.elapsedRealtime() - VibrateUtils.lastVibrateTime < 25) {
                return;
            }
            VibrateUtils.lastVibrateTime = SystemClock.elapsedRealtime();
        }

        final int scaledRangeStart = (mode == 0) ? 50 : 52;
        final int scaledRangeEnd = (mode == 0) ? 100 : 68;
        final int rangeStart = (mode == 0) ? 75 : 48;
        final int rangeEnd = (mode == 0) ? 90 : 55;
        final int mapped = mapRange(progress, maxProgress, rangeStart, rangeEnd);
        final int mappedForScale = mapRange(progress, maxProgress, scaledRangeStart, scaledRangeEnd);
        final int scaled = Math.round(strengthScale * mappedForScale);

        int max=1600;
        int min=1200;

        vibrateWaveform(linearmotorVibrator, effectType, progress, maxProgress, min, max);
    }

    public static void vibrateWaveform(final LinearmotorVibrator linearmotorVibrator, final int effectType, final int value, final int max, final int strengthMin, final int strengthMax) {
        if (linearmotorVibrator == null) {
            return;
        }
        if (!VibrateUtils.hapticEnabled) {
            return;
        }
        // Same map and clamp as mapRange: value 50, max 100, range 1200..1600 gives 1400.
        final int rawStrength = (int) (value * 1.0 / max * (strengthMax - strengthMin) + strengthMin);
        int strength = 0;
        if (strengthMin < strengthMax) {
            strength =  Math.max(strengthMin, Math.min(rawStrength, strengthMax));
        } else {
            strength =  Math.max(strengthMax, Math.min(rawStrength, strengthMin));
        }

        // The 400 is added after clamping, so type 0 can exceed strengthMax; the example above
        // becomes 1800.
        if (effectType == 0) {
            strength = strength + 400;
        }

        linearmotorVibrator.vibrate(new WaveformEffect.Builder().setStrengthSettingEnabled(false).setEffectStrength(strength).setEffectType(effectType).setAsynchronous(true).build());
    }

    /**
     * Clears appContext so a later init registers again; without a prior init it only clears the
     * field.
     */
    public static void release() {
        if (VibrateUtils.appContext != null) {
            VibrateUtils.appContext.getContentResolver().unregisterContentObserver(VibrateUtils.hapticObserver);
        }
        VibrateUtils.appContext = null;
    }
}
