/*
 * Sorts the current window into width categories and derives dp widths from them. The classifying
 * methods build a ResponsiveUIModel from the display's pixel width with large margins and read its
 * width size class. getScreenType maps that class to an enum, getSmallestScreenWidthDp maps it to
 * fixed dp values, and getResponsiveSmallestScreenWidthDp turns a column grid width into dp. No
 * state is shared between calls; each classifying call builds a new model.
 */
package com.oplus.common;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.garberex.component.responsiveui.ResponsiveUIModel;
import com.garberex.component.responsiveui.layoutgrid.MarginType;
import com.garberex.component.responsiveui.window.WindowWidthSizeClass;
import com.oplus.content.OplusFeatureConfigManager;

import util.FoldUtil;
import com.oplus.thirdkit.sdk.util.LogUtil;

/**
 * 获取手机窗口信息
 */
public class ScreenUtil {
    /**
     * Returns SMALL, MEDIUM or LARGE from the width size class; for example Medium gives MEDIUM. A
     * null context gives SMALL.
     */
    public static ScreenType getScreenType(Context context) {
        if (context == null) {
            LogUtil.debug("ScreenUtil", "getScreenTypeLogic: context is null.");
            return ScreenType.SMALL;
        }
        // On hardware with the fold feature, the folded state returns SMALL before any width is
        // measured, whatever the display reports.
        if (OplusFeatureConfigManager.getInstance().hasFeature("oplus.hardware.type.fold")
                && !FoldUtil.isUnfolded(context)) {// 折叠屏外屏
            return ScreenType.SMALL;
        }
        WindowWidthSizeClass windowWidthSizeClass = getWindowWidthSizeClass2(context);
        if (WindowWidthSizeClass.Compact.equals(windowWidthSizeClass)) {
            return ScreenType.SMALL;
        }
        if (WindowWidthSizeClass.Medium.equals(windowWidthSizeClass)) {
            return ScreenType.MEDIUM;
        }
        if (WindowWidthSizeClass.Expanded.equals(windowWidthSizeClass)) {
            return ScreenType.LARGE;
        }
        // Any class other than the three handled above falls back to SMALL, the same as the
        // null-context case.
        return ScreenType.SMALL;
    }

    /**
     * Ordered from narrowest to widest window category.
     */
    public enum ScreenType {
        SMALL, MEDIUM, LARGE;
    }

    /**
     * The current screen width in dp; 400 for a null context, like getSmallestScreenWidthDp.
     */
    public static int getScreenWidthDp(Context context) {
        if (context == null) {
            return 400;
        }
        return context.getResources().getConfiguration().screenWidthDp;
    }

    /**
     * 获取smallestScreenWidthDp
     */
    public static int getSmallestScreenWidthDp(Context context) {
        // Returns a fixed value per class: Compact gives 400, Medium 600, Expanded 700, and
        // anything else 400. Unlike getScreenType, it has no fold check, so a folded device is
        // classified only by display width.
        if (context == null) {
            LogUtil.debug("ScreenUtil", "getSmallestScreenWidthDp: context is null.");
            return 400;
        }
        WindowWidthSizeClass windowWidthSizeClass = getWindowWidthSizeClass2(context);
        if (WindowWidthSizeClass.Compact.equals(windowWidthSizeClass)) {
            LogUtil.debug("ScreenUtil", "SMALL");
            return 400;
        }
        if (WindowWidthSizeClass.Medium.equals(windowWidthSizeClass)) {
            LogUtil.debug("ScreenUtil", "MEDIUM");
            return 600;
        }
        if (WindowWidthSizeClass.Expanded.equals(windowWidthSizeClass)) {
            LogUtil.debug("ScreenUtil", "LARGER");
            return 700;
        }
        LogUtil.debug("ScreenUtil", "OTHER");
        return 400;
    }

    /**
     * 获取响应式的smallestScreenWidthDp
     * 中等型取6栏宽度，扩展型取8栏宽度，换算为dp
     */
    public static int getResponsiveSmallestScreenWidthDp(Context context) {
        if (context == null) {
            LogUtil.debug("ScreenUtil", "getSmallestScreenWidthDpLogic: context is null.");
            return 400;
        }
        // The same fold short-circuit as getScreenType, returning the 400 default.
        if (OplusFeatureConfigManager.getInstance().hasFeature("oplus.hardware.type.fold") && !FoldUtil.isUnfolded(context)) {// 折叠屏外屏
            return 400;
        }
        int width = context.getResources().getDisplayMetrics().widthPixels;
        // Builds the model the same way as getWindowWidthSizeClass2, but keeps it so its grid
        // width can be computed below. The height argument is 0 and only the width class is read.
        ResponsiveUIModel responsiveUIModel = new ResponsiveUIModel(context, width, 0).chooseMargin(MarginType.MARGIN_LARGE);
        WindowWidthSizeClass windowWidthSizeClass = responsiveUIModel.windowSizeClass().getWindowWidthSizeClass();
        // Compact and unrecognised classes keep this default. Only Medium and Expanded overwrite
        // it with a grid width converted to dp.
        int smallestScreenWidthDp = 400;
        if (WindowWidthSizeClass.Compact.equals(windowWidthSizeClass)) {
            LogUtil.debug("ScreenUtil", "responsiveUI SMALL");
        } else if (WindowWidthSizeClass.Medium.equals(windowWidthSizeClass)) {
            int widthGridWidth = responsiveUIModel.calculateGridWidth(6);
            smallestScreenWidthDp = DensityUtil.convertPxToDp(context, widthGridWidth);
            LogUtil.debug("ScreenUtil", "responsiveUI MEDIUM, width = " + widthGridWidth + ",dp = " + smallestScreenWidthDp);
        } else if (WindowWidthSizeClass.Expanded.equals(windowWidthSizeClass)) {
            int widthGridWidth = responsiveUIModel.calculateGridWidth(8);
            smallestScreenWidthDp = DensityUtil.convertPxToDp(context, widthGridWidth);
            LogUtil.debug("ScreenUtil", "responsiveUI LARGER, width = " + widthGridWidth + ",dp = " + smallestScreenWidthDp);
        } else {
            LogUtil.debug("ScreenUtil", "responsiveUI OTHER");
        }
        return smallestScreenWidthDp;
    }

    /**
     * Shared classifier for getScreenType and getSmallestScreenWidthDp. It uses the full display
     * pixel width with MARGIN_LARGE, and a null context gives Compact.
     */
    private static WindowWidthSizeClass getWindowWidthSizeClass2(Context context) {
        if (context == null) {
            LogUtil.debug("ScreenUtil", "getWindowWidthSizeClass: context is null.");
            return WindowWidthSizeClass.Compact;
        }
        int width = context.getResources().getDisplayMetrics().widthPixels;
        return new ResponsiveUIModel(context, width, 0).chooseMargin(MarginType.MARGIN_LARGE)
                .windowSizeClass().getWindowWidthSizeClass();
    }

    /**
     * Width in dp of the activity's content area (the window width before the first layout).
     */
    public static int getContentWidth(Activity activity) {
        View content = activity.findViewById(android.R.id.content);
        // Before the first layout the content view's width is 0, so the display width is used
        // instead. The activity must be non-null because it is dereferenced here.
        int widthPx = content != null && content.getWidth() > 0
                ? content.getWidth() : activity.getResources().getDisplayMetrics().widthPixels;
        return DensityUtil.convertPxToDp(activity, widthPx);
    }
}
