/*
 * Adds top padding to the choice list so its first row starts below the app bar drawn over it. K0
 * posts it to the app bar so the app bar has been measured by the time it runs. It adds one
 * invisible header view as tall as the app bar plus the list's top margin.
 */
package com.garberex.appcompat.preference;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.google.android.material.appbar.AppBarLayout;
import com.support.list.R$dimen;

final class HeaderSpaceTask
  implements Runnable
{
  final DialogPreferenceFragment fragment;
  final AppBarLayout appBar;
  final ListView listView;
  
  HeaderSpaceTask(DialogPreferenceFragment fragment, AppBarLayout appBar, ListView listView) {
    this.fragment = fragment;
    this.appBar = appBar;
    this.listView = listView;
  }
  
  public final void run()
  {
    // Returns without change when the fragment's E() is false.
    if (!this.fragment.E()) {
      return;
    }
    int appbarHeight = appBar.getMeasuredHeight();
    int listMargin = fragment.v().getDimensionPixelSize(R$dimen.support_preference_listview_margin_top);
    // For example, a 200 px app bar plus a 24 px margin gives a 224 px header.
    appbarHeight += listMargin;
    
    View header = new View(appBar.getContext());
    // INVISIBLE, not GONE, so the header still takes up its height.
    header.setVisibility(View.INVISIBLE);
    AbsListView.LayoutParams params = new AbsListView.LayoutParams(-1, appbarHeight);
    header.setLayoutParams(params);
	
    listView.addHeaderView(header);
  }
}
