// Stand-in for the vendor animation library's AnimationComposition: one parsed animation (its
// frame range and frame rate), the unit that caches keep by name.
package com.oplus.anim;

public class AnimationComposition {
    private final float startFrame;
    private final float endFrame;
    private final float frameRate;

    public AnimationComposition(float startFrame, float endFrame, float frameRate) {
        this.startFrame = startFrame;
        this.endFrame = endFrame;
        this.frameRate = frameRate;
    }

    public float getStartFrame() {
        return startFrame;
    }

    public float getEndFrame() {
        return endFrame;
    }

    public float getFrameRate() {
        return frameRate;
    }

    /** Length of the animation in milliseconds. */
    public long getDuration() {
        return frameRate <= 0 ? 0L : (long) ((endFrame - startFrame) / frameRate * 1000f);
    }
}
