/*
 * Click handler for a dialog list item. It stores the chosen index on the PayloadDownloader and
 * reports a positive click (-1). It then dismisses the dialog and notifies onChoiceSelected, in
 * that order.
 */
package com.garberex.appcompat.preference;

import android.content.DialogInterface;

final class ListChoiceListener
  implements DialogInterface.OnClickListener
{
  final PayloadDownloader owner;
  
  ListChoiceListener(PayloadDownloader owner) {
    this.owner = owner;
  }
  
  public final void onClick(DialogInterface dialog, int which)
  {
    PayloadDownloader owner = this.owner;
    owner.clickedIndex = which;
    owner.onClick(dialog, -1);
    dialog.dismiss();
    owner.onChoiceSelected();
  }
}
