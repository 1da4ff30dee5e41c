/*
 * Stores an expanded flag and an expanded-component id for an ExpandableWidget view and
 * round-trips them through a Bundle under fixed keys. restoreState falls back to false and 0 when
 * a key is missing, and while expanded it asks a parent CoordinatorLayout to update views that
 * depend on this one. expanded changes only through restoreState.
 */
package sheet;

import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.expandable.ExpandableWidget;

public final class BottomSheetStateHelper {
    private boolean expanded;

    private final View view;
    private int expandedComponentId = 0;

    public BottomSheetStateHelper(ExpandableWidget bottomSheetStateful) {
        this.expanded = false;
        // The widget must itself be a View; otherwise the cast throws ClassCastException.
        this.view = (View) bottomSheetStateful;
    }

    public final int getExpandedComponentId() {
        return this.expandedComponentId;
    }

    public final boolean isExpanded() {
        return this.expanded;
    }

    public final void restoreState(Bundle savedInstanceState) {
        this.expanded = savedInstanceState.getBoolean("expanded", false);
        this.expandedComponentId = savedInstanceState.getInt("expandedComponentIdHint", 0);
        if (this.expanded) {
            View view = this.view;
            ViewParent parent = view.getParent();
            // Only a direct CoordinatorLayout parent is notified; any other parent leaves
            // dependent views as they are.
            if (parent instanceof CoordinatorLayout) {
                ((CoordinatorLayout) parent).dispatchDependentViewsChanged(view);
            }
        }
    }

    public final Bundle saveState() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("expanded", this.expanded);
        bundle.putInt("expandedComponentIdHint", this.expandedComponentId);
        return bundle;
    }

    public final void setExpandedComponentId(int i) {
        this.expandedComponentId = i;
    }
}
