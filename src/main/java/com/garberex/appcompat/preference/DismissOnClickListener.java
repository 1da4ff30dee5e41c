/*
 * Toolbar navigation handler that dismisses the fragment's dialog. It reads the dialog field at
 * click time, so K0 must have set it first.
 */
package com.garberex.appcompat.preference;

import android.view.View;

final class DismissOnClickListener
  implements View.OnClickListener
{
  final DialogPreferenceFragment fragment;
  
  DismissOnClickListener(DialogPreferenceFragment fragment) {
    this.fragment = fragment;
  }
  
  public final void onClick(View paramView)
  {
    this.fragment.dialog.dismiss();
  }
}
