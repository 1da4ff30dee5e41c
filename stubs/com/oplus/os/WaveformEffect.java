// Stand-in for the vendor framework's com.oplus.os.WaveformEffect: one haptic effect for the
// linear motor (type, strength, sync or async), built with its Builder.
package com.oplus.os;

public final class WaveformEffect {
    private final int effectType;
    private final int effectStrength;
    private final boolean strengthSettingEnabled;
    private final boolean asynchronous;

    private WaveformEffect(Builder builder) {
        effectType = builder.effectType;
        effectStrength = builder.effectStrength;
        strengthSettingEnabled = builder.strengthSettingEnabled;
        asynchronous = builder.asynchronous;
    }

    public int getEffectType() {
        return effectType;
    }

    public int getEffectStrength() {
        return effectStrength;
    }

    public boolean isStrengthSettingEnabled() {
        return strengthSettingEnabled;
    }

    public boolean isAsynchronous() {
        return asynchronous;
    }

    public static final class Builder {
        private int effectType;
        private int effectStrength;
        private boolean strengthSettingEnabled = true;
        private boolean asynchronous;

        public Builder setEffectType(int type) {
            effectType = type;
            return this;
        }

        public Builder setEffectStrength(int strength) {
            effectStrength = strength;
            return this;
        }

        public Builder setStrengthSettingEnabled(boolean enabled) {
            strengthSettingEnabled = enabled;
            return this;
        }

        public Builder setAsynchronous(boolean async) {
            asynchronous = async;
            return this;
        }

        public WaveformEffect build() {
            return new WaveformEffect(this);
        }
    }
}
