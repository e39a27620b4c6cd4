/*
 * Schedules background data pulls by registering DataJobService jobs with the Android
 * JobScheduler. scheduleJobs is the entry point. On a light-base OS it takes the static path,
 * which keeps one persisted one-shot job under LIGHT_BASE_JOB_ID, due either 48 hours after a pull
 * or at a random time between 1:00 and 4:59. Otherwise it makes sure two persisted periodic jobs
 * exist: one every two days and one every day plus a random offset. Each submission cancels any
 * job with the same ID first.
 */
package app.job;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import com.oplus.alrivio.faulthelper.job.DataJobService;

import app.alrivio.CommonUtil;

import static app.alrivio.AlriVioLog.debugTagged;
import static app.alrivio.AlriVioLog.errorTagged;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import app.dialog.AppUtils;

public class PullJobManager {
    private static final String JOBMANAGER_TAG = "JobManager";
    /** 每两天执行一次的周期任务 */
    public static final int BIDAILY_JOB_ID = 20210809;
    /** 约每天执行一次（附加随机偏移）的周期任务 */
    public static final int DAILY_JOB_ID = 20231023;
    /** 轻量基础版的单次拉取任务 */
    public static final int LIGHT_BASE_JOB_ID = 20260226;
    /**
     * 48 hours in milliseconds (48 × 3,600,000). It is both the gap after a triggered pull and the
     * window in which the last pull still counts as recent.
     */
    private static final long LIGHT_BASE_TRIGGERED_PULL_INTERVAL_MS = 172800000L;

    private final JobScheduler jobScheduler;
    private final Context context;

    public PullJobManager(Context context) {
        this.context = context;
        this.jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    /**
     * A pending job matches only if its ID equals jobId, it is persisted, and its service class
     * name equals cn's. The component's package is not compared. A null component or no pending
     * job gives false, so the caller reschedules.
     */
    private boolean isMatchingPendingJob(int jobId, ComponentName cn) {
        if (cn == null) return false;
        JobInfo info = jobScheduler.getPendingJob(jobId);
        if (info == null) return false;
        debugTagged(JOBMANAGER_TAG, "info id:" + info.getId() + " info.isPersisted " + info.isPersisted()
                + " info.getService " + info.getService().getClassName());
        if (info.getId() != jobId || !info.isPersisted()) return false;
        ComponentName service = info.getService();
        return service != null && service.getClassName().equals(cn.getClassName());
    }

    private long getNextRandomDelay() {
        // 随机偏移（0–59 分钟）
        int offsetMinutes = new Random().nextInt(60);
        debugTagged(JOBMANAGER_TAG, "offset minutes: " + offsetMinutes);
        // One day plus 0–59 whole minutes; for example, an offset of 17 gives 86,400,000 +
        // 1,020,000 = 87,420,000 ms, which stays within int range.
        return 24 * 60 * 60 * 1000 + offsetMinutes * 60 * 1000;
    }

    /** 日志上下文线程的日期格式化器 */
    private static final ThreadLocal<SimpleDateFormat> dateFormatter = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            // Each thread gets its own SimpleDateFormat, because the class keeps mutable state and
            // is not thread-safe when shared.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        }
    };

    /**
     * 将毫秒时间戳格式化为日志上下文
     */
    private static String formatTime(long timeInMs) {
        return dateFormatter.get().format(new Date(timeInMs));
    }

    /** 下次执行时间的随机偏移上限（分钟） */
    private static final int RANDOM_OFFSET_MIN = 240;

    /**
     * 轻量基础版：计算下一次定时拉取时间（1:00–5:00 AM 随机）。
     * 返回一个时间戳。
     */
    private static long computeNextNightRunTime() {
        final Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        // Before 1:00 the slot is still today; from 1:00 on it moves to tomorrow. For example, at
        // 00:30 the base is today at 1:00, and at 14:00 it is tomorrow at 1:00.
        if (hour >= 1) {
            cal.add(Calendar.DATE, 1);
        }
        cal.set(Calendar.HOUR_OF_DAY, 1);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // Adds 0–239 minutes, so the result falls between 1:00 and 4:59, with Calendar handling
        // month and year rollover.
        cal.add(Calendar.MINUTE, ThreadLocalRandom.current().nextInt(RANDOM_OFFSET_MIN));
        return cal.getTimeInMillis();
    }

    /**
     * 确保指定 jobId 的 {@link DataJobService} 已调度；若已调度则跳过，否则执行调度。
     */
    private void ensureJobScheduled(int jobId) {
        ComponentName componentName = new ComponentName(context.getPackageName(), DataJobService.class.getName());
        // A matching job is kept as is, so the daily job's random offset is drawn only when it is
        // scheduled anew.
        if (isMatchingPendingJob(jobId, componentName)) {
            debugTagged(JOBMANAGER_TAG, "job exists:" + jobId);
            return;
        }
        scheduleJob(jobId, componentName);
    }

    /**
     * 轻量基础版：根据本次是否触发了拉取安排下一次拉取。
     * 若触发了拉取，则 48 小时后再安排一次；否则安排在次日 1–5 点。
     *
     * @param context            应用上下文
     * @param didTriggerPull     本次是否触发了拉取
     */
    public static void scheduleLightBasePull(Context context, boolean didTriggerPull) {
        if (context == null) {
            return;
        }
        if (didTriggerPull) {
            long nextRunAt = System.currentTimeMillis() + LIGHT_BASE_TRIGGERED_PULL_INTERVAL_MS;
            scheduleLightBaseUpdateAt(context, nextRunAt);
            debugTagged(JOBMANAGER_TAG, "light_base: triggered pull, schedule next in 48h");
        } else {
            long nextRunAt = computeNextNightRunTime();
            scheduleLightBaseUpdateAt(context, nextRunAt);
            debugTagged(JOBMANAGER_TAG, "light_base: did not trigger pull, schedule next day 1-5AM");
        }
    }

    /**
     * 轻量基础版：在给定时间安排一次拉取 Job（先取消已有同 ID 任务再 schedule）。
     */
    private static void scheduleLightBaseUpdateAt(Context context, long runAtMillis) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler == null) {
            return;
        }
        ComponentName componentName = new ComponentName(context.getPackageName(),
                DataJobService.class.getName());
        long now = System.currentTimeMillis();
        // Clamped at zero, so a past time runs once constraints allow. The deadline adds one
        // minute; for example, a run 10 minutes ahead gives a latency of 600,000 ms and a deadline
        // of 660,000 ms.
        long minimumLatencyMs = Math.max(0, runAtMillis - now);

        JobInfo.Builder builder = new JobInfo.Builder(LIGHT_BASE_JOB_ID, componentName);
        builder.setMinimumLatency(minimumLatencyMs);
        builder.setOverrideDeadline(minimumLatencyMs + 60_000);
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        builder.setPersisted(true);

        try {
            // Cancelling first leaves a single queued light-base pull. Scheduler failures are
            // logged, not thrown.
            scheduler.cancel(LIGHT_BASE_JOB_ID);
            scheduler.schedule(builder.build());
            debugTagged(JOBMANAGER_TAG,
                    "light_base next pull time: " + formatTime(runAtMillis)
                            + ", in " + (minimumLatencyMs / 60_000) + " min");
        } catch (RuntimeException e) {
            errorTagged(JOBMANAGER_TAG, "scheduleLightBaseUpdateJobAt error: " + e.getMessage());
        }
    }

    /**
     * 轻量基础版，应用入口：若未安排则安排下一次拉取。
     * 若上次拉取在 48 小时内，则在其 +48h 时执行；否则（或该时间已过、过近）安排在次日 1–5 点。
     */
    public static void scheduleLightBaseUpdateIfNeeded(Context context) {
        if (context == null) {
            return;
        }
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Any pending job with this ID counts here, without the class and persistence checks used
        // for the periodic jobs. A null scheduler falls through, and scheduleLightBaseUpdateAt
        // then returns without scheduling.
        if (scheduler != null && scheduler.getPendingJob(LIGHT_BASE_JOB_ID) != null) {
            debugTagged(JOBMANAGER_TAG, "light_base: job " + LIGHT_BASE_JOB_ID + " already exists, skip schedule");
            return;
        }
        long lastTriggered = AppUtils.getDataUpdateTime(context);
        long now = System.currentTimeMillis();
        // A stored time of zero or less is treated as never pulled.
        if (lastTriggered > 0 && (now - lastTriggered) < LIGHT_BASE_TRIGGERED_PULL_INTERVAL_MS) {
            // 上次拉取在 48h 内，在 上次拉取+48h 安排
            long runAt = lastTriggered + LIGHT_BASE_TRIGGERED_PULL_INTERVAL_MS;
            // Needs at least one minute of lead time. For example, a pull 40 h ago gives now + 8 h
            // and is kept, while one 47 h 59.5 min ago gives now + 30 s and falls back to the
            // night slot.
            if (runAt > now + 60_000) {
                scheduleLightBaseUpdateAt(context, runAt);
                debugTagged(JOBMANAGER_TAG, "light_base: schedule next at 48h from last trigger, runAt=" + runAt);
            } else {
                // runAt 已过或过近，改为次日 1–5AM 定时
                scheduleLightBasePull(context, false);
                debugTagged(JOBMANAGER_TAG, "light_base: 48h runAt expired or too close, schedule next day 1-5AM");
            }
        } else {
            // 从未拉取或距上次拉取已超 48h，直接按 1–5AM 安排
            scheduleLightBasePull(context, false);
        }
    }

    /**
     * 取消当前 jobId 并设置新任务
     */
    private void scheduleJob(int jobId, ComponentName componentName) {
        // Cancels before the ID check, so an unsupported ID ends with nothing scheduled under it.
        jobScheduler.cancel(jobId);
        JobInfo.Builder builder = new JobInfo.Builder(jobId, componentName);
        if (jobId == BIDAILY_JOB_ID) {
            // 设置周期性任务
            long intervalMillis = 2 * 24 * 60 * 60 * 1000L; // 两天的毫秒数
            builder.setPeriodic(intervalMillis);
        } else if (jobId == DAILY_JOB_ID) {
            // 周期为一天加随机偏移
            long delay = getNextRandomDelay();
            // The period is fixed when the job is built, so every repeat uses the same length
            // until the job is rescheduled.
            builder.setPeriodic(delay);
        } else {
            errorTagged(JOBMANAGER_TAG, "scheduleJob failed, invalid jobId.");
            return;
        }

        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY); // 确保有网络
        builder.setPersisted(true); // 设置为可持久化

        JobInfo jobInfo = builder.build();

        // 提交任务
        jobScheduler.schedule(jobInfo);
        debugTagged(JOBMANAGER_TAG, "scheduleJob job num " + jobId);
    }

    /**
     * 调度任务
     * 轻量设备只安排 1–5AM 的拉取任务；其他设备安排两个周期任务（每两天一次、约每天一次）
     */
    public void scheduleJobs() {
        // The light-base path returns without touching the two periodic jobs.
        if (CommonUtil.isLightBaseOs()) {
            debugTagged(JOBMANAGER_TAG, "light_base: lightweight device, scheduling 1-5AM pull job");
            scheduleLightBaseUpdateIfNeeded(context);
            return;
        }
        ensureJobScheduled(BIDAILY_JOB_ID);
        ensureJobScheduled(DAILY_JOB_ID);
    }
}
