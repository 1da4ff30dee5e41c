/*
 * Supplies per-row values to a COUIRecyclerView decoration. For each child index it finds the
 * adapter position, fetches the preference there through the g_2 adapter's d(), and asks that
 * preference when it is a COUIRecyclerView.b_2. h returns the item's d(); i measures an inset from
 * an anchor view or falls back to the item's c(); l returns the item's f(). Rows whose adapter or
 * preference doesn't match get 0 or false. Once detachScreen clears the screen, all three methods
 * return these defaults.
 */
package com.garberex.appcompat.preference;

import android.content.Context;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;
import androidx.recyclerview.widget.COUIRecyclerView;
import androidx.recyclerview.widget.RecyclerView;

public final class PreferenceDividerDecoration extends COUIRecyclerView.a_2
{
  /**
   * Scratch buffers for getLocationInWindow, reused on every call to i instead of being allocated
   * per row.
   */
  private final int[] childWindowPos = new int[2];
  private final int[] anchorWindowPos = new int[2];
  private PreferenceScreen preferenceScreen;

  @Override
  public final int h(RecyclerView parent, int index) 
  {
    // A null screen means detachScreen has run, so no preference lookup is attempted.
    if (preferenceScreen == null) return 0;
    RecyclerView.Adapter adapter = parent.getAdapter();
    int result = 0;
    if ((adapter instanceof androidx.preference.g_2))
    {
      View currentView = parent.getChildAt(index);
      androidx.preference.g_2 prefAdapter = (androidx.preference.g_2) adapter;
      int position = parent.getChildAdapterPosition(currentView);
      Preference currentPref = prefAdapter.d(position);
      if ((currentPref != null) && (currentPref instanceof COUIRecyclerView.b_2))
      {
        currentView.getLayoutDirection();
        COUIRecyclerView.b_2 item = (COUIRecyclerView.b_2)currentPref;
        item.e();
        result = item.d();
      }
    }
    return result;
  }

  @Override
  public final int i(RecyclerView parent, int index) 
  {
    if (preferenceScreen == null) return 0;
    RecyclerView.Adapter adapter = parent.getAdapter();
    int result = 0;
    if ((adapter instanceof androidx.preference.g_2))
    {
      View currentView = parent.getChildAt(index);
      androidx.preference.g_2 prefAdapter = (androidx.preference.g_2) adapter;
      int position = parent.getChildAdapterPosition(currentView);
      Preference currentPref = prefAdapter.d(position);
      if ((currentPref != null) && (currentPref instanceof COUIRecyclerView.b_2))
      {
        // Layout direction 1 is View.LAYOUT_DIRECTION_RTL.
        boolean isRtl = currentView.getLayoutDirection() == 1;
        COUIRecyclerView.b_2 item = (COUIRecyclerView.b_2)currentPref;
        View anchor = item.g();
        if (anchor != null)
        {
          // Distance from the child's start edge to where the anchor's content begins
          int[] childPos = childWindowPos;
          currentView.getLocationInWindow(childPos);
          int[] anchorPos = anchorWindowPos;
          anchor.getLocationInWindow(anchorPos);
          // In RTL the inset runs from the child's right edge to the anchor's right edge less its
          // start padding. For example, a child at 0 with width 1080 and an anchor at 900 with
          // width 132 and padding 16 give 1080 - 1016 = 64. In LTR, an anchor at 48 with padding
          // 16 and a child at 0 give 64.
          if (isRtl) {
            int leftEdge = childPos[0] + currentView.getWidth();
            int anchorRight = anchorPos[0] + anchor.getWidth() - anchor.getPaddingStart();
            result = leftEdge - anchorRight;
          } else {
            int anchorStart = anchorPos[0] + anchor.getPaddingStart();
            result = anchorStart - childPos[0];
          }
        }
        else
        {
          // Without an anchor view, the item's c() is used as is.
          result = item.c();
        }
      }
    }
    return result;
  }

  @Override
  public final boolean l(RecyclerView parent, int index)
  {
    if (preferenceScreen == null) return false;
    RecyclerView.Adapter adapter = parent.getAdapter();
    if ((adapter instanceof androidx.preference.g_2))
    {
      View currentView = parent.getChildAt(index);
      androidx.preference.g_2 prefAdapter = (androidx.preference.g_2) adapter;
      int position = parent.getChildAdapterPosition(currentView);
      Preference currentPref = prefAdapter.d(position);
      if ((currentPref != null) && (currentPref instanceof COUIRecyclerView.b_2)) {
        return ((COUIRecyclerView.b_2)currentPref).f();
      }
    }
    return false;
  }

  public final void detachScreen()
  {
    preferenceScreen = null;
  }

  public PreferenceDividerDecoration(Context context, PreferenceScreen preferenceScreen)
  {
    super(context);
    this.preferenceScreen = preferenceScreen;
  }

  protected final PreferenceScreen getPreferenceScreen()
  {
    return preferenceScreen;
  }
}
