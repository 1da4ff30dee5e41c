/*
 * Checked list adapter that, after the base class builds each row, shows the row's item_divider on
 * every row except the last. The final item then has no line below it. Rows without that view are
 * left as built.
 */
package com.garberex.appcompat.preference;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import ui.dialog.CheckedListAdapter;
import com.support.appcompat.R;

final class DividerAdapter
        extends CheckedListAdapter
{

    public DividerAdapter(Context context, int checkedItem, CharSequence[] itemsList, CharSequence[] checkedItemsArray, boolean[] checkedItemPositions, boolean simpleMode)
    {
        super(context, checkedItem, itemsList, checkedItemsArray, checkedItemPositions, simpleMode);
    }

    public View getView(int position, View view, ViewGroup parent)
    {
        View v = super.getView(position, view, parent);
        int count = getCount();
        View divider = v.findViewById(R.id.item_divider);
        // With 3 items, rows 0 and 1 show the divider and row 2 hides it; a single item hides it.
        if(divider != null)
            if(count == 1 || position == count - 1)
                divider.setVisibility(View.GONE);
            else
                divider.setVisibility(View.VISIBLE);
        return v;
    }
}
