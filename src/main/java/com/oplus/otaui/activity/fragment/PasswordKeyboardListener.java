/*
 * Bridges the numeric keyboard to the password field by injecting key events. b sends 67
 * (KeyEvent.KEYCODE_DEL); c maps digit i to i + 7 because KEYCODE_0 is 7, so 5 becomes 12. a does
 * nothing.
 */
package com.oplus.otaui.activity.fragment;

import com.garberex.appcompat.lockview.COUINumericKeyboard;
import com.oplus.otaui.util.LockScreenUtil;

final class PasswordKeyboardListener implements COUINumericKeyboard.OnClickItemListener {
    final ConfirmPasswordFragment owner;

    PasswordKeyboardListener(ConfirmPasswordFragment outer) {
        owner = outer;
    }

    @Override
    public final void a() {
    }

    @Override
    public final void b() {
        LockScreenUtil.sendKeyPress(owner.passwordInput, 67);
    }

    @Override
    public final void c(int i) {
        LockScreenUtil.sendKeyPress(owner.passwordInput, i + 7);
    }
}
