/*
 * Checks for and cancels the auto-download job in the system JobScheduler by its fixed id.
 */
package job;

import android.app.job.JobScheduler;
import android.content.Context;

/**
 * The auto-download job (id 2002101) in the system job scheduler.
 */
public final class JobUtils {
    public static final int AUTO_DOWNLOAD_JOB_ID = 2002101;

    private JobUtils() {
    }

    public static boolean hasPendingJob(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // A missing scheduler service is treated as no pending job.
        return scheduler != null && scheduler.getPendingJob(AUTO_DOWNLOAD_JOB_ID) != null;
    }

    public static void cancelPendingJob(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler != null) {
            // Cancelling when no job with this id is scheduled does nothing.
            scheduler.cancel(AUTO_DOWNLOAD_JOB_ID);
        }
    }
}
