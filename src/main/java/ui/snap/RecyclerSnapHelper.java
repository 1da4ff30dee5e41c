/*
 * Once a list stops scrolling, scrolls it along x so that one child lines up either with a middle
 * point or with one side. A scroll listener, built in the constructor and registered by
 * setSnapMode, notes any nonzero movement and on the next idle state calls snapToNearest, which
 * gets a child from findSnapView and scrolls by its offset. snapMode 2 selects center, 1 edge and
 * 0 off. attachTo must run before setSnapMode or snapIfEnabled. findTargetPosition turns a fling
 * velocity into a pixel offset for a whole-item jump.
 */
package ui.snap;

import android.content.Context;
import android.graphics.PointF;
import android.view.View;

import androidx.recyclerview.widget.COUIRecyclerView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Snaps the children of a {@link COUIRecyclerView} either to the center or to the
 * start edge once scrolling has stopped.
 */
public final class RecyclerSnapHelper {

    private COUIRecyclerView recyclerView;
    /**
     * Cached manager, replaced whenever it no longer matches the one on recyclerView.
     */
    private RecyclerView.LayoutManager layoutManager;
    private Context context;
    private OrientationHelper orientationHelper;

    /**
     * 0 means off; values other than SNAP_TO_CENTER and SNAP_TO_EDGE make findSnapView return
     * null, so nothing snaps.
     */
    private int snapMode = 0;

    public RecyclerSnapHelper() {
        scrollListener = new RecyclerView.OnScrollListener() {

            // Only real movement sets this, so reaching idle without any offset change does not
            // snap.
            boolean hasScrolled = false;

            @Override
            public final void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Clearing before snapping lets the smooth scroll that follows set the flag again,
                // so its own idle state runs one more snapToNearest, which scrolls again only if
                // more than one pixel remains.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && hasScrolled) {
                    hasScrolled = false;
                    snapToNearest();
                }
            }

            @Override
            public final void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                if (dx != 0 || dy != 0) {
                    hasScrolled = true;
                }
            }
        };
    }

    // Orientation helpers are lazily created per LayoutManager
    private OrientationHelper getOrientationHelper(final RecyclerView.LayoutManager layoutManager) {
        // A helper whose j() is not the given manager is replaced, so switching managers never
        // reuses the old helper.
        if (orientationHelper == null || orientationHelper.j() != layoutManager) {
            orientationHelper = OrientationHelper.a(layoutManager);
        }
        return orientationHelper;
    }

    /**
     * A null context, as before attachTo, counts as left-to-right.
     */
    private static boolean isRtl(final Context context) {

        if(context == null) {
            return false;
        }

        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    private void snapToNearest() {
        // Re-reading here picks up a manager swapped on the view since the last snap.
        if (layoutManager == null || layoutManager != recyclerView.getLayoutManager()) {
            layoutManager = recyclerView.getLayoutManager();
        }

        if (layoutManager == null) {
            return;
        }

        View snapView = findSnapView(layoutManager);
        if (snapView == null) {
            return;
        }

        // Center mode: the default target is m() plus half of n(), and the child's midpoint, f()
        // plus half d(), is scrolled onto it.
        if(snapMode == SNAP_TO_CENTER) {
            int snapViewMiddle = getOrientationHelper(layoutManager).m() + getOrientationHelper(layoutManager).n() / 2;

            int itemCount = layoutManager.H();


            // For adapter position 0 the target moves so that, left-to-right, distance reduces to
            // f() minus m(); e.g. f()=40 and m()=0 scroll by 40.
            if (RecyclerView.LayoutManager.O(snapView) == 0){

                if(isRtl(context)) {
                    snapViewMiddle = getOrientationHelper(layoutManager).h() - getOrientationHelper(layoutManager).d(snapView) / 2;
                } else {
                    snapViewMiddle = getOrientationHelper(layoutManager).m() + getOrientationHelper(layoutManager).d(snapView) / 2;
                }
            }

            // For the last position left-to-right, distance becomes f()+d()-h(); right-to-left
            // swaps the two formulas. A one-item list matches both checks and this later one wins.
            if(RecyclerView.LayoutManager.O(snapView) == itemCount-1) {
                if(isRtl(context)) {
                    snapViewMiddle = getOrientationHelper(layoutManager).d(snapView) / 2 + getOrientationHelper(layoutManager).m();
                } else {
                    snapViewMiddle = getOrientationHelper(layoutManager).h() - getOrientationHelper(layoutManager).d(snapView) / 2;
                }
            }

            int viewTop = getOrientationHelper(layoutManager).f(snapView);

            // E.g. f()=150, d()=200 and target 300 give 100+150-300=-50, scrolling back by 50.
            int distance = getOrientationHelper(layoutManager).d(snapView) / 2 + viewTop - snapViewMiddle;

            if (Math.abs(distance) > 1)
                recyclerView.smoothScrollBy(distance, 0);
        } else if (snapMode == SNAP_TO_EDGE) {
            // Edge mode brings f() onto m(), or in right-to-left c() onto h(); e.g. f()=30 and
            // m()=10 scroll by 20.
            int distance;
            if (isRtl(context))
                distance = getOrientationHelper(layoutManager).c(snapView) - getOrientationHelper(layoutManager).h();
            else
                distance = getOrientationHelper(layoutManager).f(snapView) - getOrientationHelper(layoutManager).m();

            if (Math.abs(distance) > 1)
                recyclerView.smoothScrollBy(distance, 0);
        }

    }


    /**
     * Only stores the view and its context; no listener is added until setSnapMode.
     */
    public final void attachTo(final COUIRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.context = recyclerView.getContext();
    }

    /**
     * Returns null when h() is false, when the mode is neither center nor edge, or when the
     * manager has no children.
     */
    public final View findSnapView(final RecyclerView.LayoutManager layoutManager) {
        if (layoutManager.h()) {

            if(snapMode == SNAP_TO_CENTER) {
                View closestChild = null;
                final OrientationHelper helper = getOrientationHelper(layoutManager);
                int minDistance = Integer.MAX_VALUE;
                final int childCount = layoutManager.A();
                if (childCount == 0) {
                    return null;
                }
                // Picks the child whose D() plus half E() lies nearest this point in either
                // direction; strict less-than keeps the earlier child on a tie.
                int center = helper.m() + helper.n() / 2;
                for (int i = 0; i < childCount; i++){
                    final View child = layoutManager.z(i);
                    int childStart = RecyclerView.LayoutManager.D(child);
                    int childCenter = childStart + RecyclerView.LayoutManager.E(child) / 2;
                    final int distance = Math.abs(childCenter - center); //Note: either direction is fine
                    if (distance < minDistance) {
                        minDistance = distance;
                        closestChild = child;
                    }
                }
                return closestChild;
            } else if (snapMode == SNAP_TO_EDGE) {
                View closestChild = null;
                int distance = Integer.MAX_VALUE;
                final OrientationHelper helper = getOrientationHelper(layoutManager);

                final int childCount = layoutManager.A();
                if (childCount == 0) {
                    return null;
                }

                // For a LinearLayoutManager, edge snapping stops once V0() or Z0() equals the last
                // adapter position; e.g. with 10 items, Z0() returning 9 gives null.
                if(layoutManager instanceof LinearLayoutManager) {
                    final LinearLayoutManager llm = (LinearLayoutManager) layoutManager;
                    boolean firstIsLast = llm.V0() == layoutManager.H() - 1;
                    boolean lastIsLast = llm.Z0() == layoutManager.H() - 1;

                    if(firstIsLast || lastIsLast)
                        return null;
                }


                // Right-to-left measures each child's c() against h() instead of f() against m().
                int start = isRtl(context) ? helper.h() : helper.m();

                for (int i = 0; i < childCount; i++) {
                    final View child = layoutManager.z(i);
                    int childStart = isRtl(context) ? helper.c(child) : helper.f(child);
                    final int currentDistance = Math.abs(childStart - start); //Note: either direction is fine
                    if (currentDistance < distance) {
                        distance = currentDistance;
                        closestChild = child;
                    }
                }
                return closestChild;
            }

        }
        return null;
    }


    /**
     * Controls whether to snap to the center of the item or on item's edge
     */
    public final void setSnapMode(int snapMode) {
        this.snapMode = snapMode;
        // Registers the listener on the view stored by attachTo, which must already have run or
        // this throws.
        recyclerView.addOnScrollListener(scrollListener);
    }


    public final int getSnapMode(){

        return this.snapMode;
    }

    private RecyclerView.OnScrollListener scrollListener;

    /**
     * Returns a pixel offset, or NO_POSITION when there are no items or snap view, the vector is
     * null, h() is false, or the jump is zero or leaves the list. The manager is cast to
     * ScrollVectorProvider, so one that does not implement it throws.
     */
    public final int findTargetPosition( int velocityX) {
        if (layoutManager == null || layoutManager != recyclerView.getLayoutManager()) {
            layoutManager = recyclerView.getLayoutManager();
        }
        final int itemCount = layoutManager.H();
        if (itemCount == 0) {
            return RecyclerView.NO_POSITION;
        }

        final View currentView = findSnapView(layoutManager);
        if (currentView == null) {
            return RecyclerView.NO_POSITION;
        }

        final int currentPosition = RecyclerView.LayoutManager.O(currentView);
        // The vector toward the last item gives the scroll direction; a negative x flips the sign
        // of the jump.
        final PointF vectorForEnd = ((RecyclerView.SmoothScroller.ScrollVectorProvider) layoutManager)
                .computeScrollVectorForPosition(itemCount - 1);
        if (vectorForEnd == null) {
            return RecyclerView.NO_POSITION;
        }

        int vDeltaJump;
        float averagePxPerItem = 1f;
        if (layoutManager.h()) {
            OrientationHelper helper = getOrientationHelper(layoutManager);
            View mostLeftChild = null;
            View mostRightChild = null;
            final int childCount = layoutManager.A();
            if (childCount != 0) {
                int minFirst = Integer.MAX_VALUE;
                int maxLast = Integer.MIN_VALUE;
                for (int i = 0; i < childCount; i++) {
                    View child = layoutManager.z(i);
                    int pos = RecyclerView.LayoutManager.O(child);
                    // Children with no position or at the first or last adapter position are
                    // skipped when measuring.
                    if (pos == RecyclerView.NO_POSITION || pos == layoutManager.H() - 1 || pos == 0) continue;
                    if (pos < minFirst) {
                        minFirst = pos;
                        mostLeftChild = child;
                    }
                    if (pos > maxLast) {
                        maxLast = pos;
                        mostRightChild = child;
                    }
                }
                if (mostLeftChild != null && mostRightChild != null) {
                    int start = Math.min(helper.f(mostLeftChild), helper.f(mostRightChild));
                    int end = Math.max(helper.c(mostLeftChild), helper.c(mostRightChild));
                    final int visibleWidth = end - start;
                    if (visibleWidth != 0) {
                        // E.g. positions 2 to 5 spanning from f()=100 to c()=500 give 400/4=100
                        // pixels per item; with no usable children the value stays 1.
                        averagePxPerItem = 1f * visibleWidth / (maxLast - minFirst + 1);
                    }
                }
            }
            // Velocity 1500 at 100 pixels per item rounds to a jump of 15 items.
            vDeltaJump = Math.round(velocityX / averagePxPerItem);
            if (vectorForEnd.x < 0){
                vDeltaJump = -vDeltaJump;
            }
        } else {
            vDeltaJump = 0;
        }

        int deltaJump = vDeltaJump + currentPosition;
        // E.g. current position 3 plus 15 in a 10-item list gives 18, out of range, so
        // NO_POSITION.
        if (deltaJump == currentPosition || deltaJump < 0 || deltaJump >= itemCount)
            return RecyclerView.NO_POSITION;

        if (snapMode == SNAP_TO_CENTER) {
            View referenceChild = null;
            // At the first item the last attached child is the reference, at the last item the
            // first attached child; a one-item list meets both and keeps child 0.
            if (RecyclerView.LayoutManager.O(currentView) == 0 && layoutManager.A() != 0) {
                referenceChild = layoutManager.z(layoutManager.A() - 1);
            }
            if (RecyclerView.LayoutManager.O(currentView) == itemCount - 1 && layoutManager.A() != 0) {
                referenceChild = layoutManager.z(0);
            }

            final int startOffset = getOrientationHelper(layoutManager).m() +
                    getOrientationHelper(layoutManager).n() / 2;

            if (referenceChild != null) {
                // Offset is reference midpoint plus item jump times pixels per item, negated in
                // right-to-left, minus startOffset; e.g. midpoint 300, two items ahead at 100
                // pixels and startOffset 300 give 200.
                int extra = isRtl(context) ? -(int) (((deltaJump - RecyclerView.LayoutManager.O(referenceChild)) * averagePxPerItem))
                        : (int) (((deltaJump - RecyclerView.LayoutManager.O(referenceChild)) * averagePxPerItem));

                return getOrientationHelper(layoutManager).f(referenceChild) + getOrientationHelper(layoutManager).d(referenceChild) / 2 + extra - startOffset;
            } else {
                int extra = isRtl(context) ? -(int) (((deltaJump - RecyclerView.LayoutManager.O(currentView)) * averagePxPerItem))
                        : (int) (((deltaJump - RecyclerView.LayoutManager.O(currentView)) * averagePxPerItem));

                return getOrientationHelper(layoutManager).f(currentView) + getOrientationHelper(layoutManager).d(currentView) / 2 + extra - startOffset;
            }
        } else if (snapMode == SNAP_TO_EDGE) {
            // Edge mode: current view's start side, f() or c() in right-to-left, plus the jump in
            // pixels, minus m() or h().
            int startOffset = isRtl(context) ? getOrientationHelper(layoutManager).h() :
                    getOrientationHelper(layoutManager).m();

            int viewStart = isRtl(context) ? getOrientationHelper(layoutManager).c(currentView) :
                    getOrientationHelper(layoutManager).f(currentView);

            int extra = isRtl(context) ? -(int) (((deltaJump - currentPosition) * averagePxPerItem)) :
                    (int) (((deltaJump - currentPosition) * averagePxPerItem));

            return (viewStart + extra - startOffset);
        }


        return RecyclerView.NO_POSITION;
    }

    /**
     * snapMode values; 0 means snapping is off.
     */
    private static final int SNAP_TO_CENTER = 2;
    private static final int SNAP_TO_EDGE = 1;

    public final void snapIfEnabled() {
        // Snaps at once without waiting for scroll idle; snapToNearest still returns early when no
        // manager or snap view exists.
        if(snapMode != 0)
            snapToNearest();
    }
}
