/*
 * Runnable that picks one action by type: 0 runs the unbind step, 1 starts asynchronous app init,
 * and any other value prints the server config.
 */
package com.coloros.operationmanual.sdk;

import app.ota.core.ServerConfig;

import com.oplus.ota.OTAApplication;

import ota.util.Logger;
public final class OperationTask
  implements Runnable
{
  public final int type;
  
  public OperationTask(int type) {
    this.type = type;
  }
  
  public final void run() {
    switch (this.type)
    {
      case 0: 
        OperationManualHelper.runUnbind();
        break;
      case 1: 
        OTAApplication.initAsync();
        break;
      default: 
        // The config dump happens only when debug logging is on; otherwise that type does nothing.
        if (Logger.debugEnabled) {
          ServerConfig.printConfig();
        }
        break;
    }
  }
}
