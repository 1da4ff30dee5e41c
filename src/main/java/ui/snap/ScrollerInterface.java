/*
 * Declares a scroller's operations: starting a timed scroll or a bounded fling, tuning friction,
 * deceleration and interpolator, reading current and final positions and velocity, reporting edges
 * reached, and advancing through computeScrollOffset.
 */
package ui.snap;

import android.view.animation.Interpolator;

public interface ScrollerInterface {
    void startScroll(
            int startX, int startY, int dx, int dy, int duration);
    void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY);
    void setFriction(float friction);
    void setInterpolator(Interpolator interpolator);
    int getCurrX();
    int getCurrY();
    float getCurrVelocity();
    int getFinalX();
    int getFinalY();
    void setFinalX(int newX);
    boolean isFinished();
    void setDeceleration(float deceleration);
    float getFriction();
    void abortAnimation();
    void notifyHorizontalEdgeReached(int startX, int finalX, int overX);
    void notifyVerticalEdgeReached(int startY, int finalY, int overY);
    boolean computeScrollOffset();
}
