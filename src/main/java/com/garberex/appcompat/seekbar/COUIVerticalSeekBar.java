/*
 * A vertical seek bar view that paints its own rounded track, a progress fill, a square thumb and
 * an optional caption, with progress growing from the bottom upward. onTouchEvent turns finger
 * movement into a scale held in deformationScale (0 at the bottom, 1 at the top). setLocalProgress
 * keeps a raw progress that may overshoot, next to a copy clamped to min..max. When deformation is
 * supported, dragging or flinging past an end lets the scale leave 0..1 and fills the top and
 * bottom deformation offsets, which shift, stretch and narrow the drawn bar. On release a physics
 * fling or spring-back feeds positions back through onUpdate. draw() rebuilds the background,
 * progress and thumb rectangles from these fields before onDraw paints them, and haptic feedback,
 * an accessibility helper and saved state complete the view.
 */
package com.garberex.appcompat.seekbar;

import android.annotation.SuppressLint;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.AbsSeekBar;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.animation.PathInterpolatorCompat;
import androidx.customview.widget.ExploreByTouchHelper;

import com.oplus.graphics.OplusCanvas;
import com.oplus.graphics.OplusPath;
import com.oplus.os.LinearmotorVibrator;
import com.support.control.R;

import feature.FeatureUtils;
import log.DebugLog;
import physics.ClipEffect;
import physics.PhysicsAnimation;
import physics.PhysicsEngine;
import physics.PhysicsFling;
import physics.PhysicsStateListener;
import physics.PhysicsUpdateListener;
import spring.SpringAnimator;
import spring.SpringConfig;
import spring.SpringSystem;
import theme.ColorResolver;
import app.download.StringBuildHelper;
import vibration.VibrationUtils;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Physics engine callbacks arrive through onStateChanged and onUpdate; only onUpdate acts, turning
 * an animated pixel position back into scale, deformation offsets and progress.
 */
public class COUIVerticalSeekBar extends AbsSeekBar implements PhysicsStateListener, PhysicsUpdateListener {
    public static final int DEFAULT_ZERO = 0;
    protected static final String TAG = "COUIVerticalSeekBar";
    /**
     * Default springStiffness value
     */
    protected static final float DEFAULT_SPRING_STIFFNESS = 2.8f;
    /**
     * Default springDampingRatio value
     */
    protected static final float DEFAULT_SPRING_DAMPING_RATIO = 1.0f;
    /**
     * Default flingLinearDamping value
     */
    protected static final float DEFAULT_FLING_LINEAR_DAMPING = 15f;
    /**
     * Used to interpolate animations during the onDown / onUp events
     */
    protected static final int ANIMATION_DURATION_FAST = 183;
    /**
     * Used to interpolate animations during progress setting
     */
    protected static final int ANIMATION_DURATION_NORMAL = 483;
    /**
     * Minimum speed for springAnimation to be performed when the finger moves up and down
     */
    protected static final float SPRING_ANIMATION_SPEED_LIMIT = 95;
    /**
     * Maximum speed of the velocity tracker when the finger is lifted
     */
    protected static final float FLING_MAX_SPEED = 8000f;
    /**
     * Minimum speed for a fling when the finger is lifted
     */
    protected static final float FLING_MIN_SPEED = 100f;
    /**
     * Divisor that compresses touch overshoot: past an end, the part beyond 0 or 1 is divided by
     * this before it enters the deformation curve, so dragging a full range past the top (scale 2)
     * feeds only 0.2 into the curve.
     */
    private static final float ZOOM_WEIGHT = 5.0f;
    /**
     * Floor, in milliseconds, for progress animations whose length is derived from the distance
     * travelled; see animateProgressTo.
     */
    private static final int MIN_DURATION = 150;
    /**
     * Live sizes of the bar while the press and release animations run; updateSizeParams resets
     * them to the resting progressRadius, backgroundRadius, widths and paddingVertical.
     */
    protected float currentProgressRadius;
    /**
     * Thumb side length and corner radius, derived in updateSizeParams as the progress width and
     * radius times progressEnlargeScale; the painted thumb is a thumbWidth square.
     */
    protected float thumbWidth;
    protected float thumbRadius;
    protected float thumbRoundCornerWeight;
    protected float currentBackgroundWidth;
    protected float currentBackgroundRadius;
    protected float currentProgressWidth;
    protected Paint backgroundPaint;
    protected Paint progressPaint;
    protected Paint thumbPaint;
    /**
     * Replaced on every animateProgressTo call and cancelled on ACTION_DOWN, so at most one
     * progress animation runs.
     */
    protected AnimatorSet progressAnimatorSet;
    /**
     * Finger Y that drag travel is measured from; it moves forward each time the computed progress
     * changes, and onUpdate also rewrites it so a drag that catches a fling continues from the
     * animated spot.
     */
    protected float touchStartY;
    protected float backgroundScaleFactor;
    protected float currentPaddingVertical;
    float scrollOffset;
    /**
     * Y of ACTION_DOWN, fixed for the gesture and compared with touchSlop to decide when a drag
     * starts.
     */
    protected float touchDownY;
    /**
     * Optional drawable painted instead of the solid background, clipped to the background shape;
     * setInactiveTrackDrawable manages its callback and bounds.
     */
    private Drawable inactiveTrackDrawable;
    /**
     * When true, updateSizeParams copies background radius, width, corner weight and enlarge scale
     * into the progress values.
     */
    private boolean progressFull = false;
    /**
     * Duration for progress animations not started by the user; -1 means none, and the setter only
     * accepts positive values.
     */
    private float customProgressAnimDuration = -1;
    private Interpolator customProgressAnimInterpolator = null;
    /**
     * Step used by the accessibility increase and decrease actions; setIncrement stores its
     * absolute value.
     */
    private int increment = 1;
    /**
     * Set together with dragging while a drag or progress animation is active; onSizeChanged
     * clears only this flag, which sends later moves back through the slop check.
     */
    private boolean touchTracking = false;
    /**
     * Drag mapping: 1 maps a damped finger position over the whole content height, 0 and 2 add
     * damped travel to the current progress, 2 also disables tap-to-seek and the jump at drag
     * start, and any other value ignores drag movement.
     */
    private int moveType = 1;
    /**
     * Factor applied to finger travel while dragging; 0 selects the built-in 0.40.
     */
    private float moveDamping;
    /**
     * Thumb center Y computed in draw() and read by drawThumb; the scale is clamped to 0..1 for
     * it, so overscroll never moves the thumb past the ends of its travel.
     */
    private float thumbCenterY;
    private DescriptionInfo labelDrawable;
    private boolean physicsEnabled;
    /**
     * Vertical velocity in pixels per second measured at up or cancel, capped at FLING_MAX_SPEED;
     * negative values mean the finger moved up.
     */
    private float flingVelocity;
    /**
     * Settings for the fast-move spring, given stiffness 1895.4 and damping 91.0 in the
     * constructor.
     */
    private SpringConfig springConfig;

    protected boolean enableVibrator;
    // DeformedStates
    protected float deformationScale;
    /**
     * Scratch path reused by drawInactiveTrack for its clip; reset on every frame.
     */
    private Path deformationPath;
    /**
     * Limits, in pixels, passed to deformationCurve: maxMovingDistance bounds bottomDeformation
     * and topDeformation, maxMovingDistance plus maxHeightDeformed bounds their Extra partners,
     * and maxWidthDeformed bounds deformationWidth.
     */
    private float maxHeightDeformed;
    private float maxWidthDeformed;
    private int maxMovingDistance;
    /**
     * Inset applied to the left and right of the background, progress and fill rects while
     * overscrolled, so the bar narrows by twice this value.
     */
    private float deformationWidth;
    /**
     * Cleared once the linear motor cannot be obtained, so performVibrationFeedback stops retrying
     * and falls back to the view's haptic feedback.
     */
    protected boolean vibratorAvailable;
    protected boolean enableAdaptiveVibrator;
    protected LinearmotorVibrator linearMotorVibrator;
    @ColorInt
    private int textColor;

    /**
     * Dimension used whenever a zero vertical padding is given, in the constructor and in
     * setPaddingVertical.
     */
    private int defaultPaddingVertical;
    private Paint.FontMetricsInt fontMetrics;
    private TextPaint textPaint;
    /**
     * Rebuilt in draw() before each onDraw: backgroundRect is the track, progressRect is the clip
     * shape of the progress bar, and thumbRect is the fill from the thumb center down to the
     * bottom of travel.
     */
    protected RectF progressRect;
    protected RectF backgroundRect;
    protected RectF thumbRect;
    /**
     * Overscroll offsets in pixels: the bottom pair is set when the scale passes 1 and the top
     * pair when it drops below 0. Each Extra value uses a larger curve limit than its partner, and
     * the gap between them is how much the bar stretches.
     */
    private float bottomDeformationExtra;
    private float bottomDeformation;
    private float topDeformationExtra;
    private float topDeformation;
    private String text;
    private float textMarginTop;
    /**
     * Set from a feature check in the constructor; a shape uses the smooth-corner drawing only
     * when this is true and the matching corner weight is nonzero.
     */
    protected boolean smoothCornerEnabled;
    private int styleAttr;
    /**
     * Physics parameters handed to the physics animation when the first ACTION_DOWN creates it.
     */
    private float flingLinearDamping;
    private float springStiffness;
    private float springDampingRatio;

    /**
     * Created lazily by getFastMoveSpring; relative drags set its target to 1, -1 or 0 by finger
     * speed, and every release sets it back to 0.
     */
    private SpringAnimator fastMoveSpring;
    /**
     * Null until the first ACTION_DOWN with physics enabled creates engine, fling and animation
     * together.
     */
    private PhysicsEngine physicsEngine;
    private PhysicsAnimation physicsAnimation;
    private PhysicsFling physicsFling;
    /**
     * Obtained on ACTION_DOWN, fed by every move and recycled on up or cancel.
     */
    private VelocityTracker velocityTracker;
    private String progressContentDescription;
    /**
     * Single-thread executor created on first need; mid-range haptic pulses run on it instead of
     * on the touch path.
     */
    private ExecutorService hapticExecutor;
    /**
     * Progress clamped to min..max and returned by getProgress; localProgress keeps the raw value,
     * which may overshoot.
     */
    private int progress;
    /**
     * Raster copy of the thumb drawable, refreshed by updateThumbBitmap and drawn in place of the
     * painted square.
     */
    private Bitmap thumbBitmap;
    private SeekBarAccessibilityHelper accessibilityHelper;

    protected int touchSlop;

    /**
     * Raw progress from touch, physics and animation; clampProgress lets it run up to one full
     * range beyond either end.
     */
    protected int localProgress;
    protected int previousLocalProgress;
    /**
     * Range limits mirrored here and returned by getMax and getMin in place of the superclass
     * values.
     */
    protected int localMax;
    protected int localMin;
    protected boolean dragging; // 正在移动中

    /**
     * Color lists come from attributes or setters; the resolved ints hold the color for the
     * current drawable state and are refreshed by setEnabled and the color setters.
     */
    protected ColorStateList progressColor;
    protected int resolvedProgressColor;
    protected ColorStateList backgroundColor;
    protected int resolvedBackgroundColor;
    protected ColorStateList thumbColor;
    protected int resolvedThumbColor;

    protected Path progressPath;

    /**
     * Press animation: a single 0..1 animator of ANIMATION_DURATION_FAST, restarted each time a
     * drag begins and cancelled on release.
     */
    protected AnimatorSet touchAnimatorSet;
    /**
     * releaseInterpolator eases the press and release size animations; moveInterpolator eases
     * progress animations unless a custom one applies.
     */
    protected PathInterpolator releaseInterpolator;
    protected PathInterpolator moveInterpolator;
    /**
     * Read in onDraw; showThumb also changes how draw() computes the track height and the fill
     * rect.
     */
    protected boolean showProgress;
    protected float progressWidth;
    protected boolean showThumb;
    protected float backgroundWidth;
    /**
     * minWidth plus horizontal padding is the smallest measured width; a positive maxHeight caps
     * the measured height.
     */
    private int minWidth;
    private int maxHeight;
    protected float progressRadius;
    protected float backgroundRadius;
    protected float progressRoundCornerWeight;
    protected float backgroundRoundCornerWeight;
    /**
     * progressEnlargeScale sizes the thumb from the progress width and radius;
     * backgroundEnlargeScale enters backgroundScaleFactor.
     */
    protected float backgroundEnlargeScale;
    protected float progressEnlargeScale;
    /**
     * Resting gap between the content edges and the track ends; getSeekBarHeight subtracts the
     * live currentPaddingVertical instead.
     */
    protected float paddingVertical;

    private boolean showText;
    /**
     * Allows the scale to leave 0..1 and the bar to deform; without it every scale is clamped to
     * 0..1.
     */
    private boolean deformationSupported;

    public COUIVerticalSeekBar(Context context) {
        this(context, null);
    }

    public COUIVerticalSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.couiVerticalSeekBarStyle);
    }

    /**
     * The default style is picked by night mode, then attributes are read and missing ones
     * derived, for example widths from twice the radius; paints, thumb bitmap and sizes are
     * prepared here because draw() reads them all.
     */
    public COUIVerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        //noinspection all
        super(context, attrs, defStyleAttr, ColorResolver.isNightMode(context)
                ? R.style.COUIVerticalSeekBar_Dark : R.style.COUIVerticalSeekBar);

        // Used by the fast-move spring that getFastMoveSpring creates later.
        springConfig = new SpringConfig();
        springConfig.stiffness = 1895.4;
        springConfig.damping = 91.0;
        moveDamping = 0.0f;
        // 初始位置
        thumbCenterY = 0f;
        // 是否启用物理动画(Spring/Fling)
        physicsEnabled = false;
        // 根据快慢手指划动以及范围调整弹动幅度
        flingVelocity = 0;
        // 弹簧动画刚度
        springStiffness = DEFAULT_SPRING_STIFFNESS;
        // 弹簧动画阻尼。默认1.0f
        springDampingRatio = DEFAULT_SPRING_DAMPING_RATIO;
        // 阻尼系数
        flingLinearDamping = DEFAULT_FLING_LINEAR_DAMPING;
        maxMovingDistance = 30;
        maxHeightDeformed = 28.5f;
        maxWidthDeformed = 4.7f;
        deformationPath = new Path();
        deformationScale = 0.0f;
        smoothCornerEnabled = false;
        // 触感反馈
        enableVibrator = true;
        enableAdaptiveVibrator = true;
        vibratorAvailable = true;
        linearMotorVibrator = null;

        touchSlop = 0;
        localProgress = 0;
        previousLocalProgress = 0;
        localMax = 100;
        localMin = 0;
        dragging = false;
        progressColor = null;
        backgroundColor = null;
        thumbColor = null;
        progressPath = new Path();
        backgroundRect = new RectF();
        progressRect = new RectF();
        thumbRect = new RectF();
        new RectF();
        touchAnimatorSet = new AnimatorSet();
        releaseInterpolator = (PathInterpolator) PathInterpolatorCompat.create(0.33f, 0.0f, 0.67f, 1.0f);
        moveInterpolator = (PathInterpolator) PathInterpolatorCompat.create(0.30f, 0.0f, 0.10f, 1.0f);
        showProgress = false;
        showThumb = false;
        // The layout's own style wins; defStyleAttr is only the fallback when the layout sets
        // none.
        if (attrs != null) {
            styleAttr = attrs.getStyleAttribute();
        }
        if (styleAttr == 0) {
            styleAttr = defStyleAttr;
        }
        setForceDarkAllowed(false);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.COUIVerticalSeekBar,
                defStyleAttr,
                ColorResolver.isNightMode(context)
                        ? R.style.COUIVerticalSeekBar_Dark : R.style.COUIVerticalSeekBar);

        enableVibrator = a.getBoolean(R.styleable.COUIVerticalSeekBar_couiVerticalSeekBarEnableVibrator, true);
        enableAdaptiveVibrator = a.getBoolean(R.styleable.COUIVerticalSeekBar_couiVerticalSeekBarAdaptiveVibrator,
                false);

        physicsEnabled = a.getBoolean(R.styleable.COUIVerticalSeekBar_couiVerticalSeekBarPhysicsEnable, true);

        showProgress = a.getBoolean(R.styleable.COUIVerticalSeekBar_couiVerticalSeekBarShowProgress, true);

        showThumb = a.getBoolean(R.styleable.COUIVerticalSeekBar_couiVerticalSeekBarShowThumb, true);

        progressFull = a.getBoolean(R.styleable.COUIVerticalSeekBar_couiVerticalSeekBarProgressFull, false);

        showText = a.getBoolean(R.styleable.COUIVerticalSeekBar_couiVerticalSeekBarShowText, false);

        deformationSupported = a.getBoolean(R.styleable.COUIVerticalSeekBar_couiVerticalSeekBarDeformation, false);

        backgroundColor = a.getColorStateList(R.styleable.COUIVerticalSeekBar_couiVerticalSeekBarBackgroundColor);

        progressColor = a.getColorStateList(R.styleable.COUIVerticalSeekBar_couiVerticalSeekBarProgressColor);

        thumbColor = a.getColorStateList(R.styleable.COUIVerticalSeekBar_couiVerticalSeekBarThumbColor);

        textColor = a.getColor(R.styleable.COUIVerticalSeekBar_couiVerticalSeekBarTextColor,
                getResources().getColor(R.color.coui_seekbar_text_color));

        backgroundRadius = a.getDimension(R.styleable.COUIVerticalSeekBar_couiVerticalSeekBarBackgroundRadius,
                getResources().getDimension(R.dimen.coui_seekbar_background_radius));

        progressRadius = a.getDimension(R.styleable.COUIVerticalSeekBar_couiVerticalSeekBarProgressRadius,
                getResources().getDimension(R.dimen.coui_seekbar_progress_radius));

        backgroundRoundCornerWeight = a
                .getFloat(R.styleable.COUIVerticalSeekBar_couiVerticalSeekBarBackgroundRoundCornerWeight, 0f);

        progressRoundCornerWeight = a
                .getFloat(R.styleable.COUIVerticalSeekBar_couiVerticalSeekBarProgressRoundCornerWeight, 0f);

        defaultPaddingVertical = getResources()
                .getDimensionPixelSize(R.dimen.coui_vertical_seekbar_progress_padding_vertical);
        // A zero value, from the attribute or the default, is replaced by the default dimension.
        paddingVertical = a.getDimensionPixelOffset(R.styleable.COUIVerticalSeekBar_couiVerticalSeekBarProgressPaddingVertical,
                defaultPaddingVertical);
        if (paddingVertical == 0) {
            paddingVertical = defaultPaddingVertical;
        }

        // Without explicit widths, track and bar are as wide as their corner diameter: a 4 px
        // radius gives 8 px, which makes fully rounded ends.
        backgroundWidth = a.getDimensionPixelSize(R.styleable.COUIVerticalSeekBar_couiVerticalSeekBarBackgroundWidth,
                (int) (backgroundRadius * 2));

        progressWidth = a.getDimensionPixelSize(R.styleable.COUIVerticalSeekBar_couiVerticalSeekBarProgressWidth,
                (int) (progressRadius * 2));

        minWidth = a.getDimensionPixelOffset(R.styleable.COUIVerticalSeekBar_couiVerticalSeekBarMinWidth,
                getResources().getDimensionPixelSize((R.dimen.coui_vertical_seekbar_view_min_width)));

        // 0 leaves the height unlimited in onMeasure.
        maxHeight = a.getDimensionPixelSize(R.styleable.COUIVerticalSeekBar_couiVerticalSeekBarMaxHeight, 0);

        backgroundEnlargeScale = a
                .getFloat(R.styleable.COUIVerticalSeekBar_couiVerticalSeekBarBackGroundEnlargeScale,
                        6.0f);
        progressEnlargeScale = a
                .getFloat(R.styleable.COUIVerticalSeekBar_couiVerticalSeekBarProgressEnlargeScale,
                        4.0f);

        text = a.getString(R.styleable.COUIVerticalSeekBar_couiVerticalSeekBarText);

        textMarginTop = a.getDimension(R.styleable.COUIVerticalSeekBar_couiVerticalSeekBarTextMarginTop,
                getResources().getDimension(R.dimen.coui_vertical_seekbar_text_padding_top));

        a.recycle();

        // Only getLabelHeight reads this object.
        labelDrawable = new DescriptionInfo(getContext());
        // Both are probed once here; vibratorAvailable can later drop to false in
        // performVibrationFeedback.
        vibratorAvailable = VibrationUtils.isLinearMotorSupported();
        smoothCornerEnabled = FeatureUtils.isSmoothCornerSupported();

        // Colors are resolved against the current drawable state; a missing attribute falls back
        // to the shared default colors.
        resolvedBackgroundColor = resolveColor(this, backgroundColor,
                getContext().getColor(R.color.coui_seekbar_background_color_normal));
        resolvedProgressColor = resolveColor(this, progressColor,
                getContext().getColor(R.color.coui_seekbar_progress_color_normal));
        resolvedThumbColor = resolveColor(this, thumbColor,
                getContext().getColor(R.color.coui_seekbar_progress_color_normal));

        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        // The helper exposes the whole view as one virtual item with increase and decrease
        // actions.
        accessibilityHelper = new SeekBarAccessibilityHelper(this);
        ViewCompat.setAccessibilityDelegate(this, accessibilityHelper);
        ViewCompat.setImportantForAccessibility(this, IMPORTANT_FOR_ACCESSIBILITY_YES);
        accessibilityHelper.invalidateRoot();

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setDither(true);
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setDither(true);
        thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thumbPaint.setDither(true);
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.coui_seekbar_text_size));
        // The caption's shadow uses the text color itself, with radius 25 and an 8 px downward
        // offset.
        textPaint.setShadowLayer(25, 0, 8, textColor);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        // Ascent is cached once, after the text size above is set; onDraw uses it to place the
        // caption baseline.
        fontMetrics = textPaint.getFontMetricsInt();
        // updateSizeParams must run after the attribute reads because thumb size and the current
        // sizes are derived from them.
        updateThumbBitmap();
        updateSizeParams();
        touchAnimatorSet.setInterpolator(releaseInterpolator);
        // Press animation: EntranceAnimatorListener receives fractions from 0 to 1 over 183 ms
        // each time a drag starts.
        ValueAnimator entranceAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        entranceAnimator.setDuration(ANIMATION_DURATION_FAST);
        entranceAnimator.addUpdateListener(new EntranceAnimatorListener(this));
        touchAnimatorSet.play(entranceAnimator);
    }

    /**
     * Saturating curve coefficient·(1 − e^(−11.5·value)): 0 at value 0 and approaching the
     * coefficient as value grows. For value 0.1 and coefficient 30, e^(−1.15) ≈ 0.317 gives about
     * 20.5 px; value 0.2 already gives about 27 px.
     */
    private static float deformationCurve(double value, float coefficient) {
        return (float) ((1 - Math.exp(value * -11.5)) * coefficient);

    }

    /**
     * Invalidates the dirty bounds of the reporting drawable, but only while an inactive track
     * drawable is set; with none set nothing is invalidated and the superclass is not called.
     */
    @SuppressLint("NewApi")
    @Override
    public final void invalidateDrawable(@NonNull Drawable drawable) {
        if (inactiveTrackDrawable != null) {
            Rect dirty = drawable.getDirtyBounds();
            invalidate(dirty.left, dirty.top, dirty.right, dirty.bottom);
        }
    }

    /**
     * 当layoutDirection为LAYOUT_DIRECTION_RTL，获取的paddingStatus和paddingEnd
     * 值互相颠倒
     */
    public final boolean isLayoutRtl() {
        return getLayoutDirection() == LAYOUT_DIRECTION_RTL;
    }

    @Override
    protected final boolean dispatchHoverEvent(MotionEvent event) {
        return super.dispatchHoverEvent(event);
    }

    /**
     * Returns the list's color for the view's current drawable state, or fallbackColor when the
     * list is null or matches no state.
     */
    protected final int resolveColor(View view, ColorStateList customColor, int fallbackColor) {
        if (customColor == null) {
            return fallbackColor;
        }
        int[] stateSet = view.getDrawableState();
        return customColor.getColorForState(stateSet, fallbackColor);
    }

    /**
     * Ends a gesture. After a drag it flings, springs back from an overscroll or lets progress
     * rest, then animates sizes back to rest; without a drag, a non-cancel release inside the view
     * counts as a tap that animates to the tapped position.
     */
    protected final void handleMotionEventUp(MotionEvent event) {
        // The fast-move spring's target is reset on every release, drag or not.
        getFastMoveSpring().setEndValue(0);
        if (dragging) {
            dragging = false;
            touchTracking = false;
            DebugLog.d(TAG, "handleMotionEventUp mFlingVelocity = " + flingVelocity);
            // Flings only with physics on and a speed of at least FLING_MIN_SPEED; slower releases
            // go to the spring-back branch.
            if (physicsEnabled && Math.abs(flingVelocity) >= FLING_MIN_SPEED) {
                // fling
                float fv = flingVelocity;

                int activeFrame = getNormalSeekBarHeight();
                int range = localMax - localMin;

                // Pixels per progress unit over the resting track: 360 px for a range of 100 gives
                // 3.6. A range of 0 gives 0, so the start position is 0.
                float scaleRatio = range > 0 ? activeFrame / (float) range : 0;
                // With deformation, range × scaleRatio is just the track length, and
                // getDeformationFlingScale maps the deformed scale back, so an overscrolled bar
                // hands its overshoot to the physics.
                if (deformationSupported) {
                    float deformationFlingScale = getDeformationFlingScale();
                    physicsFling.setStartPosition(range * scaleRatio * deformationFlingScale);
                } else {
                    physicsFling.setStartPosition((localProgress - localMin) * scaleRatio);
                }
                // Negated because screen Y grows downward while progress grows upward: a finger
                // moving up at −2000 px/s flings toward the top at 2000.
                physicsAnimation.startFling(-fv);
            } else {
                // A slow release while overscrolled, with physics ready, springs back from the
                // current deformed position; otherwise nothing keeps moving.
                float scale = deformationScale;
                if (deformationSupported && physicsEnabled && physicsAnimation != null
                        && (scale > 1 || scale < 0)) {
                    int activeFrame = getNormalSeekBarHeight();
                    int range = localMax - localMin;
                    float scaleRatio = range > 0 ? activeFrame / (float) range : 0;
                    float deformationFlingScale = getDeformationFlingScale();
                    physicsFling.setStartPosition(range * scaleRatio * deformationFlingScale);
                    physicsAnimation.startSpringBack();
                }
            }
            // Sizes animate from their current pressed values back to rest over 183 ms;
            // FlingUpdateListener receives the named values on each frame.
            setPressed(false);
            ValueAnimator animator = new ValueAnimator();
            animator.setValues(PropertyValuesHolder.ofFloat("progressRadius",
                    currentProgressRadius, progressRadius),
                    PropertyValuesHolder.ofFloat("backgroundRadius",
                            currentBackgroundRadius, backgroundRadius),
                    PropertyValuesHolder.ofFloat("progressWidth",
                            currentProgressWidth, progressWidth),
                    PropertyValuesHolder.ofFloat("backgroundWidth",
                            currentBackgroundWidth, backgroundWidth),
                    PropertyValuesHolder.ofFloat("animatePadding",
                            currentPaddingVertical, paddingVertical));
            animator.setDuration(ANIMATION_DURATION_FAST);
            animator.setInterpolator(releaseInterpolator);
            animator.addUpdateListener(new FlingUpdateListener(this));
            // Stops a press animation that is still running so it does not run alongside the
            // release animation.
            touchAnimatorSet.cancel();
            animator.cancel();
            animator.start();
        } else if (event.getAction() != MotionEvent.ACTION_CANCEL && isEnabled()
                && isTouchInsideView(this, event) && moveType != 2) {
            // this is a tap
            float eventY = event.getY();

            int diff;

            // Maps the tap onto a virtual track that extends by the progress radius past both
            // ends. Height 400, no outer padding, padding 20 and radius 10 give a 360 px track,
            // virtual height 380 and end at 390, so a tap at y 200 gives 190/380 = 0.5, progress
            // 50 of 0..100.
            float range_height = getSeekBarHeight();
            float virtualHeight = 2.0f * currentProgressRadius + range_height;
            float insideYStart = currentPaddingVertical - currentProgressRadius;
            float end = getHeight() - getPaddingBottom() - insideYStart;

            float eventYInside = end - eventY;
            float ratio = virtualHeight > 0 ? eventYInside / virtualHeight : 0;
            diff = Math.round(ratio * (getMax() - getMin()) + getMin());


            // Passed with fromUser true, so the custom duration and interpolator are ignored and
            // the time follows the distance.
            int calculated = clampProgress(diff);
            // 根据手指滑动距离阈值，计算动画时长
            animateProgressTo(calculated, true);
        }
    }

    /**
     * Inside means x within the full width and y between the top and bottom padding.
     */
    protected final boolean isTouchInsideView(View v, MotionEvent event) {
        float eventX = event.getX();
        float eventY = event.getY();
        return eventX >= 0 && eventX <= v.getWidth()
                && eventY >= v.getPaddingTop()
                && eventY <= (v.getHeight() - v.getPaddingBottom());
    }

    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with unregister in onDetachedFromWindow.
        VibrationUtils.register(getContext());
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops any fling or spring-back before the view leaves the window.
        cancelPhysicsAnimation();
        VibrationUtils.unregister();
    }

    /**
     * Rebuilds the geometry from the current sizes and deformation before super.draw, which calls
     * onDraw; drawProgress widens thumbRect in place and relies on this rebuild for every frame.
     */
    @SuppressLint("DrawAllocation")
    @Override
    public final void draw(Canvas canvas) {
        int cY = getSeekBarCenterX();
        float activeFrame = getSeekBarHeight();

        // 计算border的高度
        float realBackgroundTop;
        float realBackgroundHeight;
        float baseBackgroundTop;
        float deformation;

        // Without a thumb the track spans the content height plus the progress radius at each end.
        // With a thumb the travel is shortened by thumbWidth − 2·thumbRadius and starts half that
        // much lower; when the width is twice the radius the difference is 0.
        if (!showThumb) {
            baseBackgroundTop = currentPaddingVertical - currentProgressRadius;
            realBackgroundHeight = activeFrame + currentProgressRadius * 2;
            realBackgroundTop = baseBackgroundTop;
            deformation = realBackgroundHeight;
        } else {
            baseBackgroundTop = currentPaddingVertical - currentProgressRadius;
            realBackgroundHeight = activeFrame - (thumbWidth - thumbRadius * 2);
            realBackgroundTop = currentPaddingVertical + thumbWidth / 2 - thumbRadius;
            deformation = activeFrame + currentProgressRadius * 2;
        }

        // 进度条
        progressRect.left = cY - currentProgressWidth / 2 + deformationWidth;
        // Overscroll narrows the bar by deformationWidth on each side.
        progressRect.right = cY + currentProgressWidth / 2 - deformationWidth;

        // 更新 thumbCenter 的位置
        float top = getPaddingTop() + realBackgroundTop + realBackgroundHeight;
        // top is the bottom of thumb travel, and the center rises from it by the clamped scale:
        // with travel from 20 to 380 px, scale 0.25 puts the center at 380 − 360 × 0.25 = 290.
        float thumbToLowerWeight = Math.max(0.0f, Math.min(deformationScale, 1.0f));
        float centerPosition = top - (realBackgroundHeight * thumbToLowerWeight);
        thumbCenterY = centerPosition;


        // Past the top (bottom pair set) the top edge rises by bottomDeformationExtra and the
        // bottom edge by bottomDeformation; past the bottom (top pair set) the top edge drops by
        // topDeformation and the bottom edge by topDeformationExtra. Extra uses the larger limit,
        // so the bar also stretches in the overscroll direction.
        float progressTop = getPaddingTop() + baseBackgroundTop + topDeformation - bottomDeformationExtra;
        progressRect.top = progressTop;
        progressRect.bottom = progressTop + deformation + bottomDeformationExtra - bottomDeformation
                + topDeformationExtra - topDeformation;
        // The background gets the same vertical offsets, computed around its own radius.
        setBackgroundRect(cY);
        // Fill from the thumb center down to the bottom of travel, shifted and narrowed like the
        // progress rect.
        thumbRect.set(cY - currentProgressWidth / 2 + deformationWidth,
                centerPosition - bottomDeformationExtra + topDeformation,
                cY + currentProgressWidth / 2 - deformationWidth,
                top - bottomDeformation + topDeformation);
        super.draw(canvas);
    }

    /**
     * Paints track, progress, thumb and caption in that order, each over the previous.
     */
    @Override
    protected final void onDraw(Canvas canvas) {
        // Smooth corners for the track need both the feature and a nonzero background corner
        // weight.
        boolean isSmoothCornerOpen = smoothCornerEnabled && backgroundRoundCornerWeight != 0;

        if (inactiveTrackDrawable != null) {
            drawInactiveTrack(canvas, isSmoothCornerOpen);
        } else {
            drawBackground(canvas, isSmoothCornerOpen);
        }
        if (showProgress) {
            drawProgress(canvas);
        }

        if (showThumb) {
            drawThumb(canvas);
        }

        // The caption is centered horizontally; subtracting the ascent puts the top of the glyphs
        // at textMarginTop, and the same offset as the bar's top edge makes it follow the
        // overscroll.
        if (showText && !TextUtils.isEmpty(text)) {
            textPaint.setColor(textColor);

            float textWidth = textPaint.measureText(text);
            float startX = (getWidth() - textWidth) / 2f;
            float baseLine = textMarginTop -
                    fontMetrics.ascent + topDeformation - bottomDeformationExtra;
            canvas.drawText(text, startX, baseLine, textPaint);
        }
    }

    /**
     * Clips the drawable to the background shape; its bounds reach beyond the view (see
     * setDrawableBounds), so the clip, not the bounds, decides what is visible as the track
     * stretches.
     */
    private void drawInactiveTrack(Canvas canvas, boolean smoothCorner) {
        Path progressPath = deformationPath;
        progressPath.reset();

        RectF rect = backgroundRect;

        if (smoothCorner) {
            new OplusPath(progressPath).addSmoothRoundRect(rect,
                    currentBackgroundRadius, currentBackgroundRadius,
                    progressRoundCornerWeight,
                    Path.Direction.CCW);
        } else {
            progressPath.addRoundRect(rect, currentBackgroundRadius, currentBackgroundRadius, Path.Direction.CCW);
        }

        // save and restore keep the clip from affecting the progress and thumb painted afterwards.
        canvas.save();
        canvas.clipPath(progressPath);
        inactiveTrackDrawable.draw(canvas);
        canvas.restore();
    }

    private void drawBackground(Canvas canvas, boolean smoothCorner) {
        backgroundPaint.setColor(resolvedBackgroundColor);

        RectF rect = backgroundRect;

        if (smoothCorner) {
            new OplusCanvas(canvas).drawSmoothRoundRect(rect,
                    currentBackgroundRadius, currentBackgroundRadius,
                    backgroundPaint, backgroundRoundCornerWeight);
        } else {
            canvas.drawRoundRect(rect, currentBackgroundRadius, currentBackgroundRadius, backgroundPaint);
        }
    }

    /**
     * progressRect serves only as a clip; the visible fill is thumbRect, so progress shows from
     * the thumb center down, rounded at the bottom by the bar's own corners.
     */
    private void drawProgress(Canvas canvas) {
        boolean smoothCornerOpen = smoothCornerEnabled && progressRoundCornerWeight != 0;
        progressPaint.setColor(resolvedProgressColor);

        Path progressPath = this.progressPath;
        progressPath.reset();

        RectF rect = progressRect;

        if (smoothCornerOpen) {
            new OplusPath(progressPath).addSmoothRoundRect(rect,
                    currentProgressRadius, currentProgressRadius,
                    progressRoundCornerWeight,
                    Path.Direction.CCW);
        } else {
            progressPath.addRoundRect(rect, currentProgressRadius, currentProgressRadius, Path.Direction.CCW);
        }

        canvas.save();
        canvas.clipPath(progressPath);
        RectF thumb = thumbRect;
        // With a thumb, the fill grows by half the thumb size at both ends and gets rounded
        // corners so it reaches under the thumb; without one it is a plain rect that the clip
        // rounds.
        if (showThumb) {
            thumb.top = thumb.top - thumbWidth / 2;
            thumb.bottom = thumb.bottom + thumbWidth / 2;
            if (smoothCornerOpen) {
                new OplusCanvas(canvas).drawSmoothRoundRect(thumb,
                        currentProgressRadius, currentProgressRadius,
                        progressPaint,
                        progressRoundCornerWeight);
            } else {
                canvas.drawRoundRect(thumb, currentProgressRadius, currentProgressRadius, progressPaint);
            }
        } else {
            canvas.drawRect(thumb, progressPaint);
        }
        canvas.restore();
    }

    /**
     * A set thumb drawable is drawn as its cached bitmap at its own size, with its top-left corner
     * at the thumb square's corner; otherwise a thumbWidth square with thumbRadius corners is
     * painted in the resolved thumb color.
     */
    private void drawThumb(Canvas canvas) {
        final float top = thumbCenterY - thumbWidth / 2;
        final float bottom = thumbCenterY + thumbWidth / 2;
        int cY = getSeekBarCenterX();
        if (getThumb() != null && thumbBitmap != null) {
            canvas.drawBitmap(thumbBitmap, cY - thumbWidth / 2, top, thumbPaint);
        } else {
            // 绘制滑块
            thumbPaint.setColor(resolvedThumbColor);
            boolean smoothCornerOpen = smoothCornerEnabled && thumbRoundCornerWeight != 0;
            if (smoothCornerOpen) {
                new OplusCanvas(canvas).drawSmoothRoundRect(cY - thumbWidth / 2,
                        top, cY + thumbWidth / 2, bottom, thumbRadius,
                        thumbRadius,
                        thumbPaint, thumbRoundCornerWeight);
            } else {
                canvas.drawRoundRect(cY - thumbWidth / 2, top, cY + thumbWidth / 2, bottom, thumbRadius,
                        thumbRadius, thumbPaint);
            }
        }
    }

    /**
     * The track spans the content between the vertical paddings, extended by the background radius
     * at each end, then shifted and narrowed by the same deformation offsets as the progress rect.
     */
    private void setBackgroundRect(int cY) {
        float baseBackgroundTop = getPaddingTop() + currentPaddingVertical - currentBackgroundRadius;
        float baseBackgroundBottom = getHeight() - getPaddingBottom() - currentPaddingVertical
                + currentBackgroundRadius;
        backgroundRect.set(
                cY - currentBackgroundWidth / 2 + deformationWidth,
                baseBackgroundTop - bottomDeformationExtra + topDeformation,
                cY + currentBackgroundWidth / 2 - deformationWidth,
                baseBackgroundBottom - bottomDeformation + topDeformationExtra);
    }

    /**
     * Every size setter calls this, so a call during a press snaps the current sizes back to rest.
     * With progressFull, progress values are recopied from the background on each call, so
     * progress size setters have no lasting effect in that mode.
     */
    private void updateSizeParams() {
        if (progressFull) {
            progressRadius = backgroundRadius;
            progressRoundCornerWeight = backgroundRoundCornerWeight;
            progressWidth = backgroundWidth;
            progressEnlargeScale = backgroundEnlargeScale;
        }

        // Ratio of the pressed padding plus the enlarged background radius to the resting padding;
        // an enlarge scale of exactly 1 gives 1.
        backgroundScaleFactor = backgroundEnlargeScale != 1.0F ? ((float) getResources()
                .getDimensionPixelSize(R.dimen.coui_vertical_seekbar_progress_pressed_padding_vertical)
                + backgroundRadius * backgroundEnlargeScale) / paddingVertical : 1.0f;
        currentProgressRadius = progressRadius;
        currentBackgroundRadius = backgroundRadius;
        // Progress width 8 and radius 4 with scale 4 give a 32 px thumb with 16 px corners.
        thumbRadius = currentProgressRadius * progressEnlargeScale;
        thumbRoundCornerWeight = progressRoundCornerWeight;
        currentProgressWidth = progressWidth;
        currentBackgroundWidth = backgroundWidth;
        thumbWidth = currentProgressWidth * progressEnlargeScale;
        currentPaddingVertical = paddingVertical;

        DebugLog.d(TAG, "COUIVerticalSeekBar ensureSize : mIsProgressFull:"
                + progressFull
                + ",mBackgroundRadius:" + backgroundRadius
                + ",mBackgroundWidth:" + backgroundWidth
                + ",mBackgroundEnlargeScale" + backgroundEnlargeScale
                + ",mProgressRadius:" + progressRadius
                + ",mProgressWidth:" + progressWidth
                + ",mProgressEnlargeScale" + progressEnlargeScale
                + ",mPaddingVertical" + paddingVertical);
        // Passes the track length to the physics animation when it already exists.
        updatePhysicsBehavior();

    }

    /**
     * Track length using the live padding, so it changes while the press animation runs; physics
     * uses getNormalSeekBarHeight instead. Height 400, no outer padding and padding 20 give 360;
     * the int cast truncates.
     */
    protected int getSeekBarHeight() {
        int contentHeight = (int) (getHeight() - getPaddingTop() - getPaddingBottom()
                - (currentPaddingVertical) * 2);
        return contentHeight;
    }

    /**
     * Uses the linear motor when adaptive vibration is on and a motor is found, otherwise the
     * view's haptic feedback; pulses at the ends fire at once on the calling thread, mid-range
     * pulses go through the single-thread executor.
     */
    protected final void performVibrationFeedback() {
        if (!enableVibrator) {
            return;
        }
        if (vibratorAvailable && enableAdaptiveVibrator) {
            // The motor is looked up on first use; a null result disables further lookups.
            if (linearMotorVibrator == null) {
                // delay to try
                linearMotorVibrator = VibrationUtils.getLinearMotorVibrator(getContext());
                vibratorAvailable = linearMotorVibrator != null;
            }
            if (linearMotorVibrator != null) {
                // The immediate motor pulse is used when the raw progress equals max or 0; the
                // call also receives progress relative to min and the range size.
                if (localProgress == getMax() || localProgress == 0) {
                    VibrationUtils.vibrate(linearMotorVibrator, 0x9A, localProgress - localMin, localMax - localMin, 0x320,
                            0x4B0);
                } else {
                    if (hapticExecutor == null) {
                        hapticExecutor = Executors.newSingleThreadExecutor();
                    }
                    hapticExecutor.execute(new LinearMotorVibrationTask(this));
                }
                // Returning here keeps the fallback haptics from firing as well.
                return;
            }
        }
        // Here the clamped progress is compared with max and min.
        if (progress == getMax() || progress == getMin()) {
            performHapticFeedback(306, 0);
        } else {
            if (hapticExecutor == null) {
                hapticExecutor = Executors.newSingleThreadExecutor();
            }
            hapticExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // dragging is read when the task runs, so a pulse queued just before release
                    // is skipped if the drag has ended by then.
                    if (dragging) {
                        performHapticFeedback(305, 0);
                    }
                }
            });
        }
    }

    /**
     * Sets both drag flags; progress animations call it on start, so dragging reads true while
     * they run.
     */
    final void beginTouchTracking() {
        this.dragging = true;
        this.touchTracking = true;
    }

    protected final void endTouchTracking() {
        this.dragging = false;
        this.touchTracking = false;
    }

    /**
     * Animates in pixel units, progress × pixels per unit, and ProgressAnimatorListener receives
     * that scale and the track length. A range of 0 or a track without height starts nothing and
     * leaves progress unchanged.
     */
    protected final void animateProgressTo(int progress, boolean fromUser) {
        if (progressAnimatorSet == null) {
            progressAnimatorSet = new AnimatorSet();
        } else {
            // Listeners are removed first so the old set's cancel callback does not clear the drag
            // flags.
            progressAnimatorSet.removeAllListeners();
            progressAnimatorSet.cancel();
            progressAnimatorSet = new AnimatorSet();
        }
        progressAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                beginTouchTracking();
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                endTouchTracking();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                endTouchTracking();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        int fromProgress = localProgress;

        int activeFrame = getSeekBarHeight();
        int progressEnding = progress;

        int range = localMax - localMin;
        float rangeScale = range > 0 ? activeFrame / (float) range : 0;
        if (rangeScale > 0) {
            ValueAnimator animator = ValueAnimator.ofFloat(fromProgress * rangeScale, progressEnding * rangeScale);
            // The custom interpolator and duration apply only to calls not from the user; taps use
            // the defaults.
            if (!fromUser && customProgressAnimInterpolator != null) {
                animator.setInterpolator(customProgressAnimInterpolator);
            } else {
                animator.setInterpolator(moveInterpolator);
            }
            animator.addUpdateListener(new ProgressAnimatorListener(this, rangeScale, (float) activeFrame));

            if (!fromUser && (customProgressAnimDuration != -1)) {
                progressAnimatorSet.setDuration((long) customProgressAnimDuration);
            } else {
                // Duration follows the fraction of the range crossed: 20 to 80 of 100 gives 0.6 ×
                // 483 ≈ 289 ms, while 50 to 60 gives 48 ms, raised to MIN_DURATION 150.
                float pullDistance = range > 0 ? (Math.abs(progressEnding - fromProgress) / (float) (range)) : 0;
                long durationThreshold = (long) (pullDistance * ANIMATION_DURATION_NORMAL);
                durationThreshold = durationThreshold < MIN_DURATION ? MIN_DURATION : durationThreshold;
                progressAnimatorSet.setDuration(durationThreshold);
            }

            progressAnimatorSet.play(animator);
            progressAnimatorSet.start();
        }
    }

    /**
     * Does nothing while physics is off or before the first ACTION_DOWN has created the engine.
     */
    public final void cancelPhysicsAnimation() {
        if (physicsEnabled && physicsEngine != null && physicsAnimation != null) {
            physicsAnimation.cancel();
        }
    }

    /**
     * Width is minWidth plus horizontal padding unless an exact spec asks for more; height takes
     * the spec size in any mode, capped at a positive maxHeight. Padding 8 each side and minWidth
     * 40 give 56, so EXACTLY 48 becomes 56 while EXACTLY 80 stays 80.
     */
    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        int measuredWidth = getPaddingStart() + minWidth + getPaddingEnd();
        if (widthMode != MeasureSpec.EXACTLY || widthSpecSize < measuredWidth) {
            widthSpecSize = measuredWidth;
        }
        // 限制 VerticalSeekBar 控件在 heightSpecSize > maxHeight 大小的高度内展示
        if (maxHeight > 0 && heightSpecSize > maxHeight) {
            heightSpecSize = maxHeight;
        }

        setMeasuredDimension(widthSpecSize, heightSpecSize);
    }

    /**
     * 返回VerticalSeekBar滑块的中心所处在的横坐标
     */
    protected int getSeekBarCenterX() {
        // The shift binds more loosely than the subtraction, so this is half the inner width plus
        // the start padding: width 100, start 10, end 20 gives 35 + 10 = 45.
        int result = (getWidth() - getPaddingStart() - getPaddingEnd() >> 1) + getPaddingStart();
        return result;
    }

    /**
     * Down prepares physics and velocity tracking; moves either start a drag once past the touch
     * slop or turn finger travel into progress by moveType; up and cancel measure fling velocity
     * before handleMotionEventUp. Every event is consumed while enabled.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // While disabled only up and cancel are consumed, so a drag interrupted by disabling still
        // ends and its sizes return to rest.
        if (!isEnabled()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    handleMotionEventUp(event);
                    return true;
                default:
                    return false;
            }
        }

        float eventY;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A touch stops a running progress animation; listeners go first so its cancel
                // does not call endTouchTracking, and the flags are reset below.
                if (progressAnimatorSet != null) {
                    progressAnimatorSet.removeAllListeners();
                    progressAnimatorSet.cancel();
                }

                // Physics moving an overscrolled bar keeps running through touch-down and is
                // cancelled once the drag starts; any other physics motion stops at once.
                if (!isDeformed()) {
                    cancelPhysicsAnimation();
                }

                if (physicsEnabled) {
                    // Created once on the first touch, sized to the resting track length;
                    // onSizeChanged and the size setters update that length later.
                    if (physicsEngine == null) {
                        // 只做一次初始化
                        physicsEngine = PhysicsEngine.getInstance(getContext());
                        physicsFling = new PhysicsFling();

                        int range = getNormalSeekBarHeight();
                        DebugLog.d(TAG, "COUIVerticalSeekBar initPhysicsAnimator : setActiveFrame:" + range);
                        physicsAnimation = new PhysicsAnimation(range);
                        physicsAnimation.setFling(physicsFling);
                        physicsAnimation.setSpringParams(springStiffness, springDampingRatio);
                        physicsAnimation.prepare();
                        physicsAnimation.setLinearDamping(flingLinearDamping);

                        physicsEngine.addAnimation(physicsAnimation);
                        physicsEngine.addStateListener(physicsAnimation, this);
                        physicsEngine.addUpdateListener(physicsAnimation, this);
                    }
                }

                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                } else {
                    velocityTracker.clear();
                }
                velocityTracker.addMovement(event);

                dragging = false;
                touchTracking = false;

                touchDownY = event.getY();
                touchStartY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // overScroll 固定当前 deformationScale 状态
                if (localProgress > localMin && localProgress < localMax && deformationSupported) {
                    // Back inside the range, leftover overscroll offsets are cleared so the bar
                    // returns to its normal shape.
                    clearDeformedDistance();
                }
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                }
                velocityTracker.addMovement(event);
                // The drag has started, so finger travel turns into progress according to
                // moveType.
                if (dragging && touchTracking) {
                    switch (moveType) {
                        case 1:
                            // With damping 0.40, start 300 and finger at 200, the offset is 40 and
                            // the position 260; on a 400 px view with no padding the scale is
                            // 140/400 = 0.35, progress 35. touchStartY then jumps to 260, so later
                            // travel is measured from there.
                            float linearEventY = event.getY();
                            float linearScrollDistance = touchStartY - linearEventY;

                            float damping = moveDamping != 0 ? moveDamping : 0.40f;
                            float offset = linearScrollDistance * damping;
                            int moveYLocation = Math.round(touchStartY - offset);

                            int linearActiveFrame = getHeight() - getPaddingTop() - getPaddingBottom();
                            float linearScale = 0f;
                            if (moveYLocation > getHeight() - getPaddingBottom()) {
                                linearScale = 0f;
                            } else if (moveYLocation < getPaddingTop()) {
                                linearScale = 1f;
                            } else {
                                if (linearActiveFrame > 0) {
                                    linearScale = (getHeight() - getPaddingBottom() - moveYLocation)
                                            / (float) linearActiveFrame;
                                } else {
                                    linearScale = 0f;
                                }
                            }

                            // This mode clamps the scale to 0..1, so it never deforms the bar.
                            deformationScale = Math.max(0.0f, Math.min(linearScale, 1.0f));

                            int range = getMax() - getMin();
                            int calculated = Math.round(deformationScale * range + getMin());
                            calculated = clampProgress(calculated);
                            int oldProgress = localProgress;
                            int oldUserProgress = progress;
                            setLocalProgress(calculated);

                            invalidate();

                            // Haptics fire only when the clamped progress changes, not for raw
                            // overshoot.
                            if (oldProgress != localProgress) {
                                touchStartY = moveYLocation;
                                if (oldUserProgress != progress) {
                                    performVibrationFeedback();
                                }
                            }
                            break;
                        case 0:
                        case 2:
                            // moveType 0 and 2: relative movement. The damped travel, as a
                            // fraction of the track height, is added to the current progress
                            // fraction. This fraction is (localProgress - localMin) / range.
                            // The result may leave [0, 1], and that overshoot
                            // is what drives the deformation.
                            eventY = event.getY();
                            float scrollDistance = touchStartY - eventY;
                            int range_movement = localMax - localMin;

                            float dampingMovement = moveDamping != 0 ? moveDamping : 0.40f;
                            float offsetMovement = scrollDistance * dampingMovement;
                            float scale_progress = localProgress - localMin;

                            float contentHeight = getSeekBarHeight();

                            // Progress 50 of 0..100 on a 360 px track with the finger 90 px higher
                            // at damping 0.40: 50/100 + 36/360 = 0.6, progress 60. A zero range or
                            // track gives 0.
                            float scaleMovement = range_movement > 0 && contentHeight > 0
                                    ? scale_progress / (float) range_movement + offsetMovement / contentHeight
                                    : 0;

                            // Stores the scale, clamped to -1..2 with deformation or 0..1 without,
                            // and fills the deformation offsets when it lies outside 0..1.
                            setTouchScale(scaleMovement);

                            int calculatedMovement = Math.round(deformationScale * range_movement + getMin());
                            calculatedMovement = clampProgress(calculatedMovement);
                            int oldProgressMovement = localProgress;
                            int oldUserProgressMovement = progress;
                            setLocalProgress(calculatedMovement);
                            invalidate();

                            if (oldProgressMovement != localProgress) {
                                touchStartY = eventY;
                                if (oldUserProgressMovement != progress) {
                                    performVibrationFeedback();
                                }
                            }
                            // Velocity here is in pixels per 100 ms, and the spring target changes
                            // only while the spring is at rest.
                            if (velocityTracker != null) {
                                velocityTracker.computeCurrentVelocity(100);
                                float verticalSeekBarFlingVelocity = velocityTracker.getYVelocity();
                                SpringAnimator spring = getFastMoveSpring();
                                if (spring.getCurrentValue() == spring.getEndValue()) {
                                    int springRange = localMax - localMin;
                                    // Fast upward movement sets 1 and fast downward movement −1,
                                    // only while the raw progress lies between 0.05 and 0.95 times
                                    // the range; slower movement sets 0.
                                    if (verticalSeekBarFlingVelocity <= -SPRING_ANIMATION_SPEED_LIMIT) {
                                        if (localProgress <= 0.95f * springRange
                                                && localProgress >= springRange * 0.05f) {
                                            spring.setEndValue(1);
                                        }
                                    } else if (verticalSeekBarFlingVelocity >= SPRING_ANIMATION_SPEED_LIMIT) {
                                        if (localProgress <= 0.95f * springRange
                                                && localProgress >= springRange * 0.05f) {
                                            spring.setEndValue(-1);
                                        }
                                    } else {
                                        spring.setEndValue(0);
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }
                } else {
                    // Before the drag starts the touch must stay inside the view; during an
                    // overscroll only the horizontal bounds count, so a finger above or below the
                    // view can still take over the stretched bar.
                    if (!deformationSupported
                            || deformationScale <= 1.0f && deformationScale >= 0.0f) {
                        if (!isTouchInsideView(this, event)) {
                            break;
                        }
                    } else {
                        float touchX = event.getX();
                        if (touchX < 0 || touchX > getWidth()) {
                            break;
                        }
                    }
                    eventY = event.getY();
                    // Crossing the slop vertically starts the drag: the view is pressed, the
                    // parent stops intercepting, physics on an overscrolled bar is cancelled and
                    // the press animation restarts.
                    if (Math.abs(eventY - touchDownY) > touchSlop) {
                        setPressed(true);
                        beginTouchTracking();
                        if (getParent() instanceof ViewGroup) {
                            ((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(true);
                        }

                        if (isDeformed()) {
                            cancelPhysicsAnimation();
                        }

                        // 取消按压动画
                        if (touchAnimatorSet.isRunning()) {
                            touchAnimatorSet.cancel();
                        }
                        touchAnimatorSet.start();

                        touchStartY = eventY;

                        // Except in moveType 2, the drag start jumps progress to the finger with
                        // the same virtual-track mapping as a tap, clamped to 0..1; moveType 2
                        // keeps the current progress and moves only relatively.
                        switch (moveType) {
                            case 2:
                                break;
                            default:
                                float eventYRange = event.getY();
                                float activeFrameRange = getSeekBarHeight();
                                float virtualHeightRange = 2.0f * currentProgressRadius + activeFrameRange;
                                float insideYStartRange = currentPaddingVertical - currentProgressRadius;
                                float endRange = getHeight() - getPaddingBottom() - insideYStartRange;

                                float calculatedRange = endRange - eventYRange;
                                float rangeScale = virtualHeightRange > 0 ? (calculatedRange
                                        / virtualHeightRange)
                                        : 0;
                                deformationScale = Math.max(0.0f, Math.min(rangeScale, 1.0f));

                                int localMaxRange = getMax() - getMin();
                                int localTargetProgressRange = Math
                                        .round(deformationScale * localMaxRange + getMin());
                                localTargetProgressRange = clampProgress(localTargetProgressRange);
                                int oldProgressRange = progress;
                                setLocalProgress(localTargetProgressRange);
                                invalidate();

                                if (oldProgressRange != progress) {
                                    performVibrationFeedback();
                                }
                                break;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Pixels per second, capped at 8000 in each direction, read before the tracker is
                // recycled.
                if (velocityTracker != null) {
                    velocityTracker.computeCurrentVelocity(1000, FLING_MAX_SPEED);
                    flingVelocity = velocityTracker.getYVelocity();
                    DebugLog.d(TAG, "onTouchEvent ACTION_UP mFlingVelocity = " + flingVelocity);
                }
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                handleMotionEventUp(event);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Bounds raw progress to one full range beyond either end: for 0..100 the result lies in
     * −100..200, leaving room for overscroll.
     */
    private int clampProgress(int input) {
        int range = localMax - localMin;
        int low = localMin - range;
        int high = localMax + range;
        return Math.max(low, Math.min(input, high));
    }

    /**
     * Track length with the resting padding, stable during the press animation; physics positions
     * are measured in these pixels.
     */
    private int getNormalSeekBarHeight() {
        return (int) (getHeight() - getPaddingTop() - getPaddingBottom() - (paddingVertical * 2));
    }

    private float getHeightBottomDeformedValue() {
        return topDeformationExtra - bottomDeformation;
    }

    private float getHeightTopDeformedValue() {
        return topDeformation - bottomDeformationExtra;
    }

    /**
     * True only when deformation is supported, the scale lies outside 0..1, and the physics engine
     * exists and reports running.
     */
    private boolean isDeformed() {
        if (deformationSupported && (deformationScale > 1 || deformationScale < 0)) {
            return physicsEngine != null && physicsEngine.isRunning();
        }
        return false;
    }

    @Override
    public final void onStateChanged() {

    }

    /**
     * The value is a pixel position along the resting track: a 360 px track and value 180 give
     * scale 0.5 and progress 50 of 0..100, and positions past the ends become overscroll through
     * setFlingScale. A null value is ignored.
     */
    @Override
    public final void onUpdate(ClipEffect effect) {
        Float value = effect.getValue();
        if (value == null) {
            return;
        }
        float floatValue = value;
        int range = getNormalSeekBarHeight();
        float scale = range > 0 ? floatValue / range : 0;
        setFlingScale(scale);
        float oldProgress = localProgress;
        // Progress follows the stored deformationScale, which setFlingScale may have mapped or
        // clamped.
        int calculatedMovement = Math.round((localMax - localMin) * deformationScale) + localMin;
        calculatedMovement = clampProgress(calculatedMovement);
        setLocalProgress(calculatedMovement);
        invalidate();
        if (oldProgress != localProgress) {
            // touchStartY moves to the screen Y of the animated position, measured up from the
            // bottom padding, so a drag that catches the motion continues from there.
            touchStartY = getHeight() - getPaddingBottom() - floatValue;
        }
    }

    /**
     * The enabled state changes the drawable state, so all three resolved colors are recomputed.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        resolvedProgressColor = resolveColor(this, progressColor,
                getContext().getColor(R.color.coui_seekbar_progress_color_normal));

        resolvedBackgroundColor = resolveColor(this, backgroundColor,
                getContext().getColor(R.color.coui_seekbar_background_color_normal));

        resolvedThumbColor = resolveColor(this, thumbColor,
                getContext().getColor(R.color.coui_seekbar_progress_color_normal));
    }

    /**
     * The overshoot enters the curve unchanged, then setDeformationScale stores a magnified scale.
     * getDeformationFlingScale divides overshoot by ZOOM_WEIGHT when physics starts, so a touch
     * scale of 1.5 starts physics at 1.1, and the 0.1 fed to the curve here matches (1.5 − 1)/5 in
     * setTouchScale; the shape does not jump at the hand-off.
     */
    private void setFlingScale(float scale) {
        if (!deformationSupported) {
            deformationScale = Math.max(0.0f, Math.min(scale, 1.0f));
            return;
        }

        if (scale > 1.0f) {
            double curval = scale - 1.0f;
            bottomDeformation = deformationCurve(curval, maxMovingDistance);
            bottomDeformationExtra = deformationCurve(curval, maxMovingDistance + maxHeightDeformed);
            deformationWidth = deformationCurve(curval, maxWidthDeformed);
        } else if (scale < 0.0f) {
            double curval = Math.abs(scale);
            topDeformation = deformationCurve(curval, maxMovingDistance);
            topDeformationExtra = deformationCurve(curval, maxMovingDistance + maxHeightDeformed);
            deformationWidth = deformationCurve(curval, maxWidthDeformed);
        }

        setDeformationScale(scale);
    }

    /**
     * Scale 1.5 with the default limits feeds 0.1 into the curve, giving bottomDeformation ≈ 20.5,
     * bottomDeformationExtra ≈ 40.0 and deformationWidth ≈ 3.2 px. Scales within 0..1 leave the
     * offsets untouched; the move handler clears them.
     */
    private void setTouchScale(float scale) {
        if (!deformationSupported) {
            deformationScale = Math.max(0.0f, Math.min(scale, 1.0f));
            return;
        }

        scale = Math.max(-1f, Math.min(scale, 2f));
        deformationScale = scale;
        if (scale > 1.0f) {
            double curval = (scale - 1.0f) / ZOOM_WEIGHT;
            bottomDeformation = deformationCurve(curval, maxMovingDistance);
            bottomDeformationExtra = deformationCurve(curval, maxMovingDistance + maxHeightDeformed);
            deformationWidth = deformationCurve(curval, maxWidthDeformed);
        } else if (scale < 0.0f) {
            double curval = Math.abs(scale) / ZOOM_WEIGHT;
            topDeformation = deformationCurve(curval, maxMovingDistance);
            topDeformationExtra = deformationCurve(curval, maxMovingDistance + maxHeightDeformed);
            deformationWidth = deformationCurve(curval, maxWidthDeformed);
        }
    }

    /**
     * Maps a physics scale back to touch units: below 0 the overshoot is multiplied by
     * ZOOM_WEIGHT, so −0.1 becomes −0.5 and undoes getDeformationFlingScale; above 1 the helper's
     * mapping is used. The result is clamped to −1..2.
     */
    private void setDeformationScale(float scale) {
        if (scale > 1.0f) {
            scale = StringBuildHelper.scaleOffsetFloat(scale, 1.0f, ZOOM_WEIGHT, 1.0f);
        } else if (scale < 0.0f) {
            scale = scale * ZOOM_WEIGHT;
        }
        scale = Math.max(-1f, Math.min(scale, 2f));
        this.deformationScale = scale;
    }

    /**
     * Compresses touch overshoot for the physics start position: 1.5 becomes 1.1 and −0.5 becomes
     * −0.1; values within 0..1 pass unchanged.
     */
    private float getDeformationFlingScale() {
        float deformationScale = this.deformationScale;
        if (deformationScale > 1) {
            deformationScale = (deformationScale - 1) / ZOOM_WEIGHT + 1;
        } else if (deformationScale < 0) {
            deformationScale = deformationScale / ZOOM_WEIGHT;
        }
        return deformationScale;
    }

    /**
     * Without animation, and counted as not from the user.
     */
    @Override
    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    @Override
    public final void setProgress(int progress, boolean animate) {
        updateProgress(progress, animate, false);
    }

    /**
     * A max below min is replaced by min and logged; raw progress above the new max is brought
     * down without animation, and the view is redrawn even when nothing changed.
     */
    @Override
    public void setMax(int max) {
        if (max < getMin()) {
            int min = getMin();
            Log.e(TAG, "setMax : the input params is lower than min. (inputMax:" + max + ",mMin:" + localMin + ")");
            max = min;
        }

        if (max != localMax) {
            setLocalMax(max);
            if (localProgress > max) {
                setProgress(max);
            }
        }
        invalidate();
    }

    public void setDeformedListener(DeformedListener drawableChangeCallback) {
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
    }

    /**
     * Sets the progressColor seek bar should use.
     */
    public void setProgressColor(ColorStateList progressColor) {
        // A null list is ignored and the previous color kept; the same holds for the background
        // and thumb setters.
        if (progressColor != null) {
            this.progressColor = progressColor;
            resolvedProgressColor = resolveColor(this, progressColor,
                    getContext().getColor(R.color.coui_seekbar_progress_color_normal));
            invalidate();
        }
    }

    /**
     * Sets the seek bar background color.
     */
    public void setSeekBarBackgroundColor(ColorStateList color) {
        if (color != null) {
            backgroundColor = color;
            resolvedBackgroundColor = resolveColor(this, color,
                    getContext().getColor(R.color.coui_seekbar_background_color_normal));
            invalidate();
        }
    }

    /**
     * Sets the thumbColor seek bar should use.
     */
    public void setThumbColor(ColorStateList thumbColor) {
        if (thumbColor != null) {
            this.thumbColor = thumbColor;

            resolvedThumbColor = resolveColor(this, thumbColor,
                    getContext().getColor(R.color.coui_seekbar_progress_color_normal));

            invalidate();
        }
    }

    /**
     * Sets the increment of the seek bar.
     */
    public void setIncrement(int value) {
        // Negative steps become positive: −5 is stored as 5.
        increment = Math.abs(value);
    }

    protected void setLocalMax(int max) {
        this.localMax = max;
        super.setMax(max);
    }

    protected void setLocalMin(int min) {
        this.localMin = min;
        super.setMin(min);
    }

    /**
     * With 0..100, raw 120 stays in localProgress while getProgress returns 100, so the bar can
     * overshoot without reporting an out-of-range value; the superclass receives the raw value.
     */
    protected void setLocalProgress(int progress) {
        this.localProgress = progress;
        this.progress = Math.max(localMin, Math.min(progress, localMax));
        super.setProgress(progress);
    }

    /**
     * Clamps into min..max and does nothing when that equals the current raw progress. Without
     * animation deformationScale becomes the new fraction, so 50 of 0..200 gives 0.25; with
     * animation animateProgressTo times the change. Deformation offsets are cleared in both cases.
     */
    public final void updateProgress(int progress, boolean animate, boolean fromUser) {
        previousLocalProgress = localProgress;

        int calculated = Math.max(localMin, Math.min(progress, localMax));
        if (previousLocalProgress != calculated) {
            if (animate) {
                animateProgressTo(calculated, fromUser);
            } else {
                setLocalProgress(calculated);

                previousLocalProgress = calculated;

                int range = localMax - localMin;
                deformationScale = range > 0 ? ((localProgress - localMin) / (float) range) : 0.0f;

                invalidate();
            }
            if (deformationSupported) {
                clearDeformedDistance();
            }
        }
    }

    /**
     * Negative values become 0 and values above max become max; raw progress below the new min is
     * raised without animation.
     */
    @Override
    public void setMin(int min) {
        int clampedMin = min;
        if (min < 0) {
            clampedMin = 0;
        }

        if (min > getMax()) {
            clampedMin = getMax();
            Log.e(TAG, "setMin : the input params is greater than max. (inputMin:" + min + ",mMax:" + localMax + ")");
        }

        if (clampedMin != localMin) {
            setLocalMin(clampedMin);
            if (localProgress < clampedMin) {
                setProgress(clampedMin);
            }
        }
        invalidate();
    }

    /**
     * The mirrored limits are returned, not the superclass fields.
     */
    @Override
    public int getMax() {
        return localMax;
    }

    @Override
    public int getMin() {
        return localMin;
    }

    /**
     * Zeroes every overscroll offset; deformationScale is left as it is.
     */
    private void clearDeformedDistance() {
        bottomDeformationExtra = 0.0f;
        bottomDeformation = 0.0f;
        deformationWidth = 0.0f;
        topDeformation = 0.0f;
        topDeformationExtra = 0.0f;
    }

    /**
     * While physics is off the value is not even stored; otherwise it reaches the live animation
     * or the one created on the next touch.
     */
    public void setFlingLinearDamping(float damping) {
        if (physicsEnabled) {
            flingLinearDamping = damping;
            if (physicsEngine != null) {
                if (physicsAnimation != null) {
                    physicsAnimation.setLinearDamping(damping);
                }
            }
        }
    }

    public void setMoveType(int moveType) {
        this.moveType = moveType;
    }

    public void setMoveDamping(float damping) {
        moveDamping = damping;
    }

    public float getMoveDamping() {
        return moveDamping;
    }

    /**
     * Created on first use with springConfig and SpringMoveListener attached.
     */
    private SpringAnimator getFastMoveSpring() {
        if (fastMoveSpring == null) {
            if (fastMoveSpring == null) {
                fastMoveSpring = SpringSystem.create().createSpring();
                fastMoveSpring.setSpringConfig(springConfig);
                fastMoveSpring.addListener(new SpringMoveListener(this));
            }
        }
        return fastMoveSpring;
    }

    public int getMoveType() {
        return moveType;
    }

    @Override
    public int getProgress() {
        return progress;
    }

    public void setCustomProgressAnimInterpolator(Interpolator interpolator) {
        customProgressAnimInterpolator = interpolator;
    }

    /**
     * Non-positive values are ignored, so once set the custom duration cannot be cleared through
     * this method.
     */
    public void setCustomProgressAnimDuration(float duration) {
        if (duration <= 0) {
            return;
        }

        customProgressAnimDuration = duration;
    }

    public Paint getBackgroundPaint() {
        return backgroundPaint;
    }

    public Paint getThumbPaint() {
        return thumbPaint;
    }

    public Paint getProgressPaint() {
        return progressPaint;
    }

    public int getLabelHeight() {
        return labelDrawable.getIntrinsicHeight();
    }

    public void setSupportDeformation(boolean supported) {
        this.deformationSupported = supported;
    }

    /**
     * Only this class's saved state is restored; setProgress clamps the value into min..max
     * without animation. Any other parcelable is ignored without calling the superclass.
     */
    @Override
    public final void onRestoreInstanceState(Parcelable parcelable) {
        if (parcelable instanceof SavedState) {
            SavedState savedState = (SavedState) parcelable;
            super.onRestoreInstanceState(savedState.getSuperState());
            setProgress(savedState.savedProgress);
        }
    }

    @Override
    public final Parcelable onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();
        SavedState savedState = new SavedState(parcelable);
        // The raw progress is saved and may lie outside min..max.
        savedState.savedProgress = localProgress;
        return savedState;
    }

    /**
     * A new size changes pixel positions: the drawable bounds are refitted, physics stops and gets
     * the new track length, and touchTracking is cleared so the next move must pass the slop check
     * again.
     */
    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        touchTracking = false;
        setDrawableBounds(inactiveTrackDrawable);
        cancelPhysicsAnimation();
        updatePhysicsBehavior();
    }

    /**
     * Bounds extend above and below the view by maxMovingDistance plus the rounded-up
     * maxHeightDeformed, 30 + 29 = 59 px by default, the most the curve can shift an edge, so a
     * stretched track stays covered.
     */
    private void setDrawableBounds(Drawable drawable) {
        if (drawable != null) {
            int maxWidthDeformed = maxMovingDistance + ((int) Math.ceil(this.maxHeightDeformed));
            drawable.setBounds(0, -maxWidthDeformed, getWidth(), getHeight() + maxWidthDeformed);
        }
    }

    public void setEnableVibrator(boolean enable) {
        enableVibrator = enable;
    }

    public void setEnableAdaptiveVibrator(boolean enableAdaptive) {
        enableAdaptiveVibrator = enableAdaptive;
    }

    /**
     * Disabling cancels first because cancelPhysicsAnimation does nothing once physicsEnabled is
     * false.
     */
    public void setPhysicalEnabled(boolean enable) {
        if (enable == physicsEnabled) {
            return;
        }
        if (enable) {
            physicsEnabled = true;
            updatePhysicsBehavior();
        } else {
            cancelPhysicsAnimation();
            physicsEnabled = false;
        }
    }

    /**
     * Only updates an existing animation; before the first touch the length is taken when the
     * animation is created.
     */
    private void updatePhysicsBehavior() {
        if (physicsEnabled && physicsEngine != null && physicsAnimation != null) {
            int activeFrame = getNormalSeekBarHeight();
            DebugLog.d(TAG, "COUIVerticalSeekBar updateBehavior : setActiveFrame:" + activeFrame);
            physicsAnimation.setActiveFrame(activeFrame);
        }
    }

    public void setMaxMovingDistance(int maxMovingDistance) {
        this.maxMovingDistance = maxMovingDistance;
    }

    public void setMaxHeightDeformed(float deformedHeight) {
        this.maxHeightDeformed = deformedHeight;
    }

    public void setMaxWidthDeformed(float deformedWidth) {
        this.maxWidthDeformed = deformedWidth;
    }

    /**
     * Like the other size setters, resets the current sizes through updateSizeParams and redraws.
     */
    public void setProgressWidth(float progressWidth) {
        this.progressWidth = progressWidth;
        updateSizeParams();
        invalidate();
    }

    /**
     * Corner weight is read only while drawing, so no size update is needed.
     */
    public void setBackgroundRoundCornerWeight(float backgroundRoundCornerWeight) {
        this.backgroundRoundCornerWeight = backgroundRoundCornerWeight;
        invalidate();
    }

    public void setBackgroundWidth(float backgroundWidth) {
        this.backgroundWidth = backgroundWidth;
        updateSizeParams();
        invalidate();
    }

    public void setBackgroundEnlargeScale(float progressEnlargeScale) {
        this.backgroundEnlargeScale = progressEnlargeScale;
        updateSizeParams();
        invalidate();
    }

    public void setProgressRadius(float radius) {
        this.progressRadius = radius;
        updateSizeParams();
        invalidate();
    }

    public void setProgressRoundCornerWeight(float roundCornerWeight) {
        this.progressRoundCornerWeight = roundCornerWeight;
        updateSizeParams();
        invalidate();
    }

    /**
     * 0 restores the default dimension instead of removing the padding.
     */
    public void setPaddingVertical(float padding) {
        if (padding == 0) {
            paddingVertical = defaultPaddingVertical;
        } else {
            paddingVertical = padding;
        }
        updateSizeParams();
        invalidate();
    }

    public void setProgressEnlargeScale(float progressEnlargeScale) {
        this.progressEnlargeScale = progressEnlargeScale;
        updateSizeParams();
        invalidate();
    }

    public void setBackgroundRadius(float radius) {
        this.backgroundRadius = radius;
        updateSizeParams();
        invalidate();
    }

    /**
     * Announced after each accessibility increase or decrease.
     */
    public void setProgressContentDescription(String progressContentDescription) {
        this.progressContentDescription = progressContentDescription;
    }

    /**
     * Parcel layout is the superclass state followed by one int of raw progress; writeToParcel and
     * createFromParcel must keep that order.
     */
    static class SavedState extends BaseSavedState {
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }

            @Override
            public SavedState createFromParcel(Parcel parcel) {
                SavedState vss = new SavedState(parcel);
                vss.savedProgress = parcel.readInt();
                return vss;
            }
        };
        int savedProgress;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public SavedState(Parcel parcel) {
            super(parcel);
        }

        @Override
        public final void writeToParcel(Parcel out, int flag) {
            super.writeToParcel(out, flag);
            out.writeInt(savedProgress);
        }
    }

    /**
     * Applies a full deformed state directly with no clamping; only localProgress changes, so
     * getProgress and the superclass progress keep their old values.
     */
    public void setDeformedParams(DeformedParams deformedParams) {
        this.deformationScale = deformedParams.getDeformationScale();
        this.localProgress = deformedParams.getProgress();
        this.bottomDeformation = deformedParams.getBottomDeformation();
        this.bottomDeformationExtra = deformedParams.getBottomDeformationExtra();
        this.deformationWidth = deformedParams.getDeformationWidth();
        this.topDeformationExtra = deformedParams.getTopDeformationExtra();
        this.topDeformation = deformedParams.getTopDeformation();
        invalidate();
    }

    /**
     * Replaces the current inactive track drawable with the specified drawable.
     *
     * @param inactiveTrackDrawable The Drawable to replace the current inactive track drawable
     */
    public void setInactiveTrackDrawable(Drawable inactiveTrackDrawable) {
        // The old drawable's callback is cleared so it stops invalidating this view; the new one
        // is registered so invalidateDrawable repaints its dirty area.
        if (this.inactiveTrackDrawable != null) {
            this.inactiveTrackDrawable.setCallback(null);
        }
        this.inactiveTrackDrawable = inactiveTrackDrawable;
        if (inactiveTrackDrawable != null) {
            inactiveTrackDrawable.setCallback(this);
            setDrawableBounds(this.inactiveTrackDrawable);
        }
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    @Override
    public void setThumb(Drawable thumb) {
        super.setThumb(thumb);
        updateThumbBitmap();
    }

    /**
     * A bitmap drawable's bitmap is used as is; any other drawable is rendered once into a bitmap
     * of its intrinsic size, at least 1×1 for drawables that report none, and its bounds are left
     * at that size.
     */
    private void updateThumbBitmap() {
        Drawable d = getThumb();
        if (getThumb() == null) {
            return;
        }
        if (d instanceof BitmapDrawable) {
            thumbBitmap = ((BitmapDrawable) d).getBitmap();
        } else {
            final int height = Math.max(1, d.getIntrinsicHeight());
            final int width = Math.max(1, d.getIntrinsicWidth());
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            d.setBounds(0, 0, width, height);
            d.draw(canvas);
            thumbBitmap = bitmap;
        }
    }

    /**
     * Presents the whole seek bar as a single virtual item, id 0, whose range, actions and bounds
     * come from the outer view.
     */
    private final class SeekBarAccessibilityHelper extends ExploreByTouchHelper {
        private Rect virtualViewBounds = new Rect();

        public SeekBarAccessibilityHelper(View host) {
            super(host);
        }

        @Override
        protected int getVirtualViewAt(float x, float y) {
            // Points outside the view return −1 and every inside point returns the one item.
            if (x < 0 || x > getWidth() || y < 0 || y > getHeight()) {
                return -1;
            }
            return 0;
        }

        @Override
        protected void getVisibleVirtualViews(List<Integer> virtualViewIds) {
            virtualViewIds.add(0);
        }

        @Override
        public void onInitializeAccessibilityNodeInfo(View host,
                                                      AccessibilityNodeInfoCompat info) {
            super.onInitializeAccessibilityNodeInfo(host, info);
            info.b(AccessibilityNodeInfoCompat.AccessibilityActionCompat.o);
            info.U(AccessibilityNodeInfoCompat.d_3.a(
                    getMin(), getMax(), localProgress));
            // Decrease is offered only above min and increase only below max, with the action ids
            // that performAccessibilityAction maps to minus and plus increment.
            if (isEnabled()) {
                int current = getProgress();
                if (current > getMin()) {
                    info.addAction(8192);
                }
                if (current < getMax()) {
                    info.addAction(4096);
                }
            }
        }

        @Override
        public void onPopulateAccessibilityEvent(View v, AccessibilityEvent event) {
            super.onPopulateAccessibilityEvent(v, event);
        }

        @Override
        protected boolean onPerformActionForVirtualView(int virtualViewId, int action, Bundle arguments) {
            // Only reports selection; returning false leaves the action unhandled.
            sendEventForVirtualView(virtualViewId, AccessibilityEvent.TYPE_VIEW_SELECTED);
            return false;
        }

        @Override
        protected void onPopulateNodeForVirtualView(int virtualViewId, AccessibilityNodeInfoCompat node) {
            node.H("");
            node.D(COUIVerticalSeekBar.class.getName());
            // The virtual item's bounds cover the whole view.
            virtualViewBounds.left = 0;
            virtualViewBounds.top = 0;
            virtualViewBounds.right = COUIVerticalSeekBar.this.getWidth();
            virtualViewBounds.bottom = COUIVerticalSeekBar.this.getHeight();
            node.y(virtualViewBounds);

        }

        @Override
        protected void onPopulateEventForVirtualView(int virtualViewId, AccessibilityEvent event) {
            // Event text is the helper's class name, the item count is max − min and the index is
            // the clamped progress.
            final String itemDescription = SeekBarAccessibilityHelper.class.getSimpleName();
            event.getText().add(itemDescription);
            event.setItemCount(getMax() - getMin());
            event.setCurrentItemIndex(getProgress());
        }

        /**
         * Steps by increment without animation once the base helper declines; 98 plus 5 on 0..100
         * is clamped to 100 by updateProgress. A disabled view refuses.
         */
        @Override
        public boolean performAccessibilityAction(View host, int action, Bundle args) {
            if (super.performAccessibilityAction(host, action, args)) {
                return true;
            }
            if (!isEnabled()) {
                return false;
            }
            switch (action) {
                case 4096:
                    updateProgress(getProgress() + increment, false, true);

                    announceForAccessibility(progressContentDescription);
                    return true;
                case 8192:
                    updateProgress(getProgress() - increment, false, true);

                    announceForAccessibility(progressContentDescription);
                    return true;
            }
            return false;
        }

    }


    public interface OnSeekBarChangeListener {
    }

    public interface DeformedListener {
    }

}
