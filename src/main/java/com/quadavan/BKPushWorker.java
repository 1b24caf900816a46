/*
 * A WorkManager job that syncs push messages through AuthManager with the application context, and
 * reports success whether or not a context was available.
 */
package com.quadavan;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.quadavan.utils.BKUtilLogger;

public class BKPushWorker extends Worker {
    private static final String className = BKPushWorker.class.getSimpleName();




    public BKPushWorker(Context appContext, WorkerParameters params) {
        super(appContext, params);

    }
    @Override
    public Result doWork() {
        try {
            Context context = getApplicationContext();
            if (context != null) {
                new AuthManager(context).syncPushMessages(context, false);
                BKUtilLogger.showInfoLog( "bk_test", "doWork done success");
            }else {
                BKUtilLogger.showInfoLog( "bk_test", "context is null in worker class");
            }
            return Result.success();

        } catch (Exception e) {
            // Any exception from the sync marks the work as failed, so WorkManager will not retry
            // it.
            return Result.failure();
        }
    }
}
