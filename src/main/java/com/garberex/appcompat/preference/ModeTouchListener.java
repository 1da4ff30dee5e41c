/*
 * Touch listener with two modes. Mode 0 plays haptic feedback 302 on ACTION_DOWN and returns false
 * so the view still handles the touch. Any other mode returns ContainerView.handleTouch's result.
 */
package com.garberex.appcompat.preference;

import android.view.MotionEvent;
import android.view.View;

import com.customer.feedback.sdk.widget.ContainerView;

public final class ModeTouchListener
  implements View.OnTouchListener
{
  public final int mode;

  public ModeTouchListener(int m)
  {
    this.mode = m;
  }

  public final boolean onTouch(View v, MotionEvent event) {
    switch (this.mode) {
    case 0:
      if (event.getAction() == 0) {
        v.performHapticFeedback(302);
      }
      return false;
    default:
      return ContainerView.handleTouch(v, event);
    }
  }
}
