package com.oplus.ota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oplus.ota.service.OTAService;
import com.oplus.otaui.activity.RouterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The program's start, as a tap on the launcher icon: the app is created, RouterActivity runs and
 * routes; the activity it starts is followed, and what its screen shows is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** As the system does on a bind: creates OTAService and hands its binder to whoever binds it. */
    public static OTAService startService() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName name = new ComponentName(app, OTAService.class);
        Intent intent = new Intent().setComponent(name);
        // The service is created once; its binder is registered so every bindService to this
        // component in the process receives the same binder.
        OTAService service = Robolectric.buildService(OTAService.class, intent).create().get();
        IBinder binder = service.onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindService(name, binder);
        return service;
    }

    /** Starts the app from its launcher entry and returns the activity that ends on top. */
    public static Activity start() throws Exception {
        // The service must be in place before the router runs, because a bind from the activity
        // would otherwise find nothing.
        startService();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.oplus.ota", RouterActivity.class.getName());
        Activity router = Robolectric.buildActivity(RouterActivity.class, launch).setup().get();
        // Only the first started activity is followed: routing is one hop.
        Intent next = shadowOf(router).getNextStartedActivity();
        if (next == null) {
            // The router started nothing and stays on top itself.
            return router;
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        // The target is built with the started intent, so its extras reach it.
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** The visible texts of the activity's view tree, one a line. */
    public static String screen(Activity activity) {
        StringBuilder sb = new StringBuilder();
        collect(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        // A hidden view's whole subtree is skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Blank texts are dropped, so the output holds only lines with content.
            if (text != null && text.toString().trim().length() > 0) {
                sb.append(text).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }

    @Test
    public void launcherRoutesToEntryActivity() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof OTAApplication);
        Activity top = start();
        System.out.println("Top activity: " + top.getClass().getName());
        System.out.println("Screen:\n" + screen(top));
        assertEquals("com.oplus.otaui.activity.EntryActivity", top.getClass().getName());
    }
}
