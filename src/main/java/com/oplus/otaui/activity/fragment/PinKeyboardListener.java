/*
 * Routes numeric keyboard presses to ConfirmPinFragment: b deletes the last digit and a does
 * nothing. c adds a digit only while mInputCount is below mPinLength, so with a 4-digit PIN a
 * fifth press is dropped.
 */
package com.oplus.otaui.activity.fragment;

import com.garberex.appcompat.lockview.COUINumericKeyboard;

final class PinKeyboardListener implements COUINumericKeyboard.OnClickItemListener {
    final ConfirmPinFragment owner;

    PinKeyboardListener(ConfirmPinFragment outer) {
        owner = outer;
    }

    @Override
    public final void a() {
    }

    @Override
    public final void b() {
        ConfirmPinFragment.deleteLastDigit(owner);
    }

    @Override
    public final void c(int i) {
        if (owner.mInputCount < owner.mPinLength) {
            owner.onDigitInput(i);
        }
    }
}
