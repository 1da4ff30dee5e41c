// Stand-in for the vendor framework's activity manager extension: the top activity is read from
// the platform ActivityManager's running tasks.
package android.app;

import android.content.ComponentName;
import android.content.Context;

import java.util.List;

public class OplusActivityManager {
    public ComponentName getTopActivityComponentName() {
        Application app = ActivityThread.currentApplication();
        if (app == null) {
            return null;
        }
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am != null ? am.getRunningTasks(1) : null;
        return tasks == null || tasks.isEmpty() ? null : tasks.get(0).topActivity;
    }
}
