/*
 * Row adapter for the single-choice list in DialogPreferenceFragment's dialog. For each row it
 * restores the checked state from the fragment's selectedIndex, shows the divider on all rows but
 * the last, and picks a card background by position. A row click writes the new index back to the
 * fragment, reports it as a positive-button click, then dismisses the dialog.
 */
package com.garberex.appcompat.preference;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.garberex.appcompat.cardlist.CardListHelper;
import com.support.list.R$id;

final class ChoiceAdapter
  extends DialogPreferenceFragment.ChoiceArrayAdapter
{
  final DialogPreferenceFragment fragment;
  final ListView listView;
  final androidx.appcompat.app.n_2 dialog;
  
  ChoiceAdapter(DialogPreferenceFragment fragment, FragmentActivity activity, int layoutResId, int resId, CharSequence[] itemList,
      ListView listView, androidx.appcompat.app.n_2 dialog)
  {
    super(activity, layoutResId, resId, itemList);
    this.fragment = fragment;
    this.listView = listView;
    this.dialog = dialog;
  }
  
  public View getView(int position, View view, ViewGroup parent) {
    View v = super.getView(position, view, parent);
    DialogPreferenceFragment fragment = this.fragment;
    if (position == fragment.selectedIndex)	{
      ListView list = this.listView;
      // ListView positions count header views, and HeaderSpaceTask adds one, so the adapter
      // position is offset to check the right row.
      list.setItemChecked(position + list.getHeaderViewsCount(), true);
    }
    
    int count = getCount();
    View divider = v.findViewById(R$id.item_divider);
    if (divider != null) {
      if ((count == 1) || (position == count - 1)) {
        divider.setVisibility(8);
      } else {
        divider.setVisibility(0);
      }
    }
    v.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v)	{
        // The index is stored before onClick(null, -1) so the fragment sees the new choice; -1 is
        // DialogInterface.BUTTON_POSITIVE.
        ChoiceAdapter.this.fragment.selectedIndex = position;
        ChoiceAdapter.this.fragment.onClick(null, -1);
        ChoiceAdapter.this.dialog.dismiss();
      }
    });
    int type;
    // Background type comes from the B0 array length: 4 for a single entry, else 1 first, 3 last,
    // 2 between; length 3 gives types 1, 2, 3.
    int length = ((COUIActivityDialogPreference)fragment.P0()).B0().length;
    if (length == 1) {
      type = 4;
    } else {
      if (position == 0)
        type = 1;
      else if (position != length - 1)
        type = 2;
      else {
        type = 3;
      }
    }
    CardListHelper.setItemCardBackground(type, v);
    return v;
  }
}
