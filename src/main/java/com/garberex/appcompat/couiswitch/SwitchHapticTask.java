/*
 * Waits 263 ms, then plays haptic feedback 302 on the switch only if its toggle animator is still
 * running at that moment.
 */
package com.garberex.appcompat.couiswitch;

final class SwitchHapticTask
  implements Runnable
{
  final COUISwitch switchView;
  
  SwitchHapticTask(COUISwitch switchView) {
    this.switchView = switchView;
  }
  
  public final void run()
  {
    try {
      // Sleeps the thread it runs on; an interrupt only prints a trace and the check below still
      // runs.
      Thread.sleep(263L);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    if ((this.switchView.toggleAnimator != null) && (this.switchView.toggleAnimator.isRunning()))
    {
      this.switchView.performHapticFeedback(302);
    }
  }
}
