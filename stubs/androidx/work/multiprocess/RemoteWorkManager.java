/*
 * Stand-in for androidx.work.multiprocess.RemoteWorkManager (work-multiprocess is not served here):
 * the calls the Proxy-style SDK makes, run in this process by the plain WorkManager.
 */
package androidx.work.multiprocess;

import android.content.Context;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

public final class RemoteWorkManager {
    private final WorkManager workManager;

    private RemoteWorkManager(WorkManager workManager) {
        this.workManager = workManager;
    }

    /** Throws IllegalStateException, as WorkManager does, when WorkManager is not initialised. */
    public static RemoteWorkManager getInstance(Context context) {
        return new RemoteWorkManager(WorkManager.getInstance(context));
    }

    public void enqueue(WorkRequest request) {
        workManager.enqueue(request);
    }

    public void enqueueUniqueWork(String uniqueWorkName, ExistingWorkPolicy policy, OneTimeWorkRequest work) {
        workManager.enqueueUniqueWork(uniqueWorkName, policy, work);
    }

    public void enqueueUniquePeriodicWork(String uniqueWorkName, ExistingPeriodicWorkPolicy policy, PeriodicWorkRequest work) {
        workManager.enqueueUniquePeriodicWork(uniqueWorkName, policy, work);
    }

    public void cancelAllWorkByTag(String tag) {
        workManager.cancelAllWorkByTag(tag);
    }
}
