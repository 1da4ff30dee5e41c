package executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Runs tasks on the main thread, where views such as the bridge's WebView must be touched. A task
 * posted from the main thread runs at once.
 */
public final class TaskExecutor implements Executor {

    private static final TaskExecutor INSTANCE = new TaskExecutor();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private TaskExecutor() {
    }

    public static TaskExecutor getInstance() {
        return INSTANCE;
    }

    @Override
    public void execute(Runnable task) {
        // Running inline on the main thread keeps order with the caller's code. Tasks from other
        // threads run in post order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }
}
