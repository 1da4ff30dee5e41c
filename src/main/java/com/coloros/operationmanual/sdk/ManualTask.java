/*
 * Runnable that runs one of three deferred actions, chosen by type, with target and value cast to
 * what that action needs. Type 0 passes a Context and String to OperationManualHelper.dispatchTag.
 * Type 1 passes a NativeUICommandInterface and JSCallback to JSCommandMethod.sendVersionCode. Any
 * other type opens the dialer with the value as a phone number. The creator must pair the type
 * with matching object types, or the casts throw ClassCastException.
 */
package com.coloros.operationmanual.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import bridge.HeaderInterface;

import com.oplus.thirdkit.sdk.util.LogUtil;
import com.oplus.otaui.web.js.JSCallback;
import com.oplus.otaui.web.js.JSCommandMethod;
import com.oplus.otaui.web.js.NativeUICommandInterface;

public final class ManualTask
  implements Runnable
{
  public final Object value;
  public final Object target;
  public final int type;
  
  public ManualTask(int type, Object target, Object value) {
    this.type = type;
    this.target = target;
    this.value = value;
  }
  
  public final void run() {
    switch (this.type)
    {
      case 0: 
        OperationManualHelper.dispatchTag((Context)this.target, (String)this.value);
        break;
      case 1: 
        JSCommandMethod.sendVersionCode((NativeUICommandInterface)this.target, (JSCallback)this.value);
        break;
      default: 
        HeaderInterface headerInterface = (HeaderInterface)this.target;
        String number = (String)this.value;
        try {
          // ACTION_DIAL only pre-fills the number in the dialer; it does not place the call.
          Uri uri = Uri.parse("tel:" + number);
          Intent intent = new Intent("android.intent.action.DIAL");
          // This is FLAG_ACTIVITY_NEW_TASK, which startActivity needs when the context is not an
          // Activity.
          intent.addFlags(268435456);
          intent.addCategory("android.intent.category.DEFAULT");
          intent.setData(uri);
          headerInterface.context.startActivity(intent);
        } catch (Exception e) {
          LogUtil.e("HeaderInterface", "callDialer error: " + e.getMessage());
        }
    }
  }
}
