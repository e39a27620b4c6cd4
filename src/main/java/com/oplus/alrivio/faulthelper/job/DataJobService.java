/*
 * Runs scheduled jobs and picks the work by job id: one id starts a data update, one records
 * whether the permission switch is granted as a statistics event, and the light_base id starts an
 * update only when time and device checks pass, then schedules the next pull in both cases.
 * onCreate stores the application context that every helper reads, so the helpers work only after
 * the service is created. onStartJob does all of its work on the calling thread and then reports
 * the job finished.
 */
package com.oplus.alrivio.faulthelper.job;

import android.app.Service;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;

import app.dialog.StatisticsManager;
import app.job.PullJobManager;
import app.alrivio.CommonUtil;
import app.alrivio.AlriVioLog;

import java.util.Calendar;

public class DataJobService extends JobService {
    private static final String TAG = "DataJobService";

    /**
     * Application context set in onCreate and null before it; every helper passes it to
     * CommonUtil, PullJobManager or StatisticsManager.
     */
    private Context mContext;

    /**
     * Check if all conditions are met for light_base job execution:
     * 1. Current time is within 1:00 AM - 5:00 AM
     * 2. Network is available
     * 3. Device is charging
     * 4. Screen is off
     */
    private boolean canRunLightJob() {
        // The checks run in order and the first one that fails logs and returns false. For
        // example, hour 0 or hour 5 fails here, while hour 4 goes on to the network check.
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // Allowed hours: 1:00 AM to 4:59 AM (hour >= 1 && hour < 5)
        if (hour < 1 || hour >= 5) {
            AlriVioLog.debugTagged(TAG, "light_base job: not in 1-5AM window (hour=" + hour + ")");
            return false;
        }
        if (!CommonUtil.isNetworkAvailable(mContext)) {
            AlriVioLog.debugTagged(TAG, "light_base job: no network");
            return false;
        }
        if (!CommonUtil.isCharging(mContext)) {
            AlriVioLog.debugTagged(TAG, "light_base job: not charging");
            return false;
        }
        // The last check requires the screen to be off; a screen that is on blocks the job even
        // when the other three checks pass.
        if (CommonUtil.isScreenOn(mContext)) {
            AlriVioLog.debugTagged(TAG, "light_base job: screen on");
            return false;
        }
        return true;
    }

    private void startUpdateService() {
        AlriVioLog.debugTagged(TAG, "start job update service");
        CommonUtil.startUpdateService(mContext, "oplus.intent.quality.JOB_UPDATE");
    }

    private void reportSwitchState() {
        boolean state = CommonUtil.isAlriVioPermissionGranted(mContext);
        // The grant state is sent as the string "true" or "false" in the first argument of the
        // event.
        StatisticsManager.getInstance(mContext).trackEvent(String.valueOf(state), "na", "static", "switch");
    }

    /**
     * Execute the light_base job: when the run conditions are met, start an update;
     * in both cases schedule the next light_base pull.
     */
    private void runLightBaseJob() {
        if (canRunLightJob()) {
            AlriVioLog.debugTagged(TAG, "light_base job: need pull, start update, schedule next in 48h");
            // The next pull is scheduled before the update starts, and the flag passed to it
            // records whether this run went ahead (true) or was skipped (false).
            PullJobManager.scheduleLightBasePull(mContext, true);
            // Trigger data update
            CommonUtil.startUpdateService(mContext, "oplus.intent.quality.JOB_UPDATE");
        } else {
            PullJobManager.scheduleLightBasePull(mContext, false);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        AlriVioLog.debugTagged(TAG, "Service created");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AlriVioLog.debugTagged(TAG, "Service destroyed");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY means a plain startService call does not have the service recreated
        // after the process is killed.
        return Service.START_NOT_STICKY;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        final int jobId = params.getJobId();
        AlriVioLog.debugTagged(TAG, "on start job: " + jobId);
        // Any other id just falls through to jobFinished.
        if (jobId == PullJobManager.BIDAILY_JOB_ID) {
            startUpdateService();
        } else if (jobId == PullJobManager.DAILY_JOB_ID) {
            reportSwitchState();
        } else if (jobId == PullJobManager.LIGHT_BASE_JOB_ID) {
            AlriVioLog.debugTagged(TAG, "light_base job executed.");
            runLightBaseJob();
        }
        // All work above has already run, so completion is reported here; needsReschedule false
        // tells the scheduler not to retry this run.
        jobFinished(params, false);
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        AlriVioLog.debugTagged(TAG, "on stop job: " + params.getJobId());
        // The service stops itself, and returning false tells the scheduler not to reschedule the
        // interrupted job.
        stopSelf();
        return false;
    }
}
