// Stand-in for the vendor framework's com.oplus.os.WaveformEffect: one haptic effect for the
// linear motor, built with its Builder. The stand-in motor plays every effect as a one-shot of its
// strength, so only the strength is kept; type, strength-setting and sync flags are accepted.
package com.oplus.os;

public final class WaveformEffect {
    private final int effectStrength;

    private WaveformEffect(Builder builder) {
        effectStrength = builder.effectStrength;
    }

    public int getEffectStrength() {
        return effectStrength;
    }

    public static final class Builder {
        private int effectStrength;

        public Builder setEffectType(int type) {
            return this;
        }

        public Builder setEffectStrength(int strength) {
            effectStrength = strength;
            return this;
        }

        public Builder setStrengthSettingEnabled(boolean enabled) {
            return this;
        }

        public Builder setAsynchronous(boolean async) {
            return this;
        }

        public WaveformEffect build() {
            return new WaveformEffect(this);
        }
    }
}
