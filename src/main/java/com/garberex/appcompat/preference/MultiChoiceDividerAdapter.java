/*
 * Extends a checked list adapter so that each row's optional divider shows only between rows. The
 * divider is hidden on the last row and on a lone row.
 */
package com.garberex.appcompat.preference;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.support.appcompat.R;

final class MultiChoiceDividerAdapter extends ui.dialog.CheckedListAdapter
{
  @Override
  public final View getView(int position, View convertView, ViewGroup parent)
  {
    View view = super.getView(position, convertView, parent);
    View divider = view.findViewById(R.id.item_divider);
    int count = getCount();
    if (divider != null) {
        // With count 3, positions 0 and 1 show the divider and position 2 hides it. A count of 1
        // hides it on its only row.
        if (count != 1 && position != count - 1) {
            divider.setVisibility(View.VISIBLE);
        } else {
            divider.setVisibility(View.GONE);
        }
    }
    return view;
  }

  public MultiChoiceDividerAdapter(Context ctx, int layout, CharSequence[] entries, CharSequence[] detailEntries, boolean[] checkedItems, boolean rtl)
  {
    super(ctx, layout, entries, detailEntries, checkedItems, rtl);
  }
}
