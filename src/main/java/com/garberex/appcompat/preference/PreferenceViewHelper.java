/*
 * Static helpers that style a preference row's views, each found through holder.h by id; any
 * absent view is skipped. bindPreferenceWidgets toggles the jump icon, icon container, detail text
 * and assignment text from the given values. applyIconStyle sets border, corner radius and shape
 * on a COUIRoundImageView icon. setupSummaryTouch makes links in the summary clickable and gives
 * them press feedback.
 */
package com.garberex.appcompat.preference;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garberex.appcompat.imageview.COUIRoundImageView;
import com.support.list.R;

public final class PreferenceViewHelper
{
    public static void bindPreferenceWidgets(androidx.preference.l_2 holder, Drawable jumpDrawable, CharSequence detailText, CharSequence assignmentText, int jumpColor)
    {
        ImageView jumpView = (ImageView)holder.h(R.id.coui_preference_widget_jump);
        if (jumpView != null) {
            if (jumpDrawable != null) {
                jumpView.setImageDrawable(jumpDrawable);
                jumpView.setVisibility(View.VISIBLE);
            } else {
                jumpView.setVisibility(View.GONE);
            }
        }

        View iconView = holder.h(android.R.id.icon);
        View imgLayoutView = holder.h(R.id.img_layout);
        // The image container copies the icon's visibility and is hidden when the row has no icon
        // view.
        if (imgLayoutView != null) {
            if (iconView != null) {
                imgLayoutView.setVisibility(iconView.getVisibility());
            } else {
                imgLayoutView.setVisibility(View.GONE);
            }
        }

        TextView detailView = (TextView)holder.h(R.id.coui_statusText1);
        if (detailView != null) {
            // TextUtils.isEmpty treats null and zero-length text alike, so either one hides the
            // view.
            if (!TextUtils.isEmpty(detailText)) {
                detailView.setText(detailText);
                detailView.setVisibility(View.VISIBLE);
            } else {
                detailView.setVisibility(View.GONE);
            }
        }

        TextView assignmentView = (TextView)holder.h(R.id.assignment);
        if (assignmentView != null) {
            if (!TextUtils.isEmpty(assignmentText)) {
                assignmentView.setText(assignmentText);
                assignmentView.setVisibility(View.VISIBLE);
                // A jumpColor of 0 leaves the current text color unchanged.
                if (jumpColor != 0) {
                    assignmentView.setTextColor(jumpColor);
                }
            } else {
                assignmentView.setVisibility(View.GONE);
            }
        }
    }

    public static void applyIconStyle(androidx.preference.l_2 holder, Context context, int iconRadius, boolean hasBorder, int shapeType, boolean isGlass)
    {
        View iconView = holder.h(android.R.id.icon);
        // Only COUIRoundImageView icons are styled; any other view type returns early.
        if ((iconView == null) || (!(iconView instanceof COUIRoundImageView))) return;
        COUIRoundImageView imageView = (COUIRoundImageView)iconView;
        // Glass style forces a zero corner radius and ignores iconRadius.
        if (isGlass) {
            imageView.setHasBorder(hasBorder);
            imageView.setBorderRectRadius(0);
            imageView.setType(shapeType);
        } else {
            Drawable drawable = imageView.getDrawable();
            int finalRadius = iconRadius;
            // This applies only when iconRadius is 14 and a drawable exists. A 96px-high drawable
            // gives 96 / 6 = 16, and the ternary then clamps that into [min, max] from the
            // dimension resources.
            if ((drawable != null) && (iconRadius == 14)) {
                // Scale the radius with the icon, clamped to the min/max dimensions
                int proportional = drawable.getIntrinsicHeight() / 6;
                int min = context.getResources().getDimensionPixelOffset(R.dimen.coui_preference_icon_min_radius);
                int max = context.getResources().getDimensionPixelOffset(R.dimen.coui_preference_icon_max_radius);
                finalRadius = proportional < min ? min : proportional > max ? max : proportional;
            }
            imageView.setHasBorder(hasBorder);
            imageView.setBorderRectRadius(finalRadius);
            imageView.setType(shapeType);
        }
    }

    public static void setupSummaryTouch(Context context, androidx.preference.l_2 holder)
    {
        TextView summary = (TextView)holder.h(android.R.id.summary);
        if (summary != null) {
            // A transparent highlight hides the selection tint drawn behind a tapped link.
            summary.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
            // LinkMovementMethod lets ClickableSpans in the summary respond to taps.
            summary.setMovementMethod(LinkMovementMethod.getInstance());
            summary.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public final boolean onTouch(View view, MotionEvent event) {
                    int action = event.getActionMasked();
                    int selectStart = summary.getSelectionStart();
                    int selectEnd = summary.getSelectionEnd();
                    int offset = summary.getOffsetForPosition(event.getX(), event.getY());
                    // True unless a non-empty selection exists and the touch offset lies strictly
                    // inside it. With selection 5..10, offset 7 gives false, while 5 or 10 give
                    // true.
                    boolean isOutsideSelection = (selectStart != selectEnd) && (offset > selectStart) && (offset < selectEnd) ? false : true;
                    if (action == MotionEvent.ACTION_DOWN) {
                        // A press outside the selection gets no pressed state.
                        if (isOutsideSelection) {
                            return false;
                        }
                        summary.setPressed(true);
                        summary.invalidate();
                    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        summary.setPressed(false);
                        // The redraw happens 70 ms later, so the pressed look clears after a short
                        // delay.
                        summary.postInvalidateDelayed(70L);
                    }
                    // Always returns false so the LinkMovementMethod still receives the event.
                    return false;
                }
            });
        }
    }
}
