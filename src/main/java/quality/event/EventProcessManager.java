/*
 * Accepts request bundles keyed by a "method" string and answers two feature queries at once on
 * the caller's thread. Every other request is posted to a background HandlerThread, turned into a
 * guide task, and either shown at once or queued. Each guide's end callback shows the next queued
 * guide on the worker thread. When the queue is empty, that callback may first queue a data-update
 * guide. startWorkThread must run before processRequest does anything, and a registered cleanup
 * hook clears the queue and stops the thread.
 */
package quality.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import cleanup.CleanupManager;
import app.dialog.AppUtils;
import app.guide.AbnormalManager;
import app.guide.BaseGuide;
import app.guide.BlockGuide;
import app.guide.CompatibilityActivityGuide;
import app.guide.CompatibilityDataGuide;
import app.guide.FaultDataGuide;
import app.guide.GuideListener;
import app.guide.LowVideoResolutionGuide;
import app.guide.MemoryGuide;
import app.guide.NotifyGuide;
import app.guide.VersionCheckGuide;
import app.alrivio.CommonUtil;
import app.alrivio.AlriVioLog;

public class EventProcessManager {

    private static EventProcessManager instance;
    private Context context;
    private Handler mainHandler;
    private HandlerThread workThread;
    private EventHandler workHandler;

    /**
     * 完成初始化构造函数
     */
    EventProcessManager(Context context){
        this.context = context;
        registerCleaner();
    }

    private static final Object LOCK = new Object();
    /**
     * Only the first call's context is kept; later calls return the same instance whatever context
     * they pass.
     */
    public static EventProcessManager getInstance(Context context){
        synchronized (LOCK) {
            if(instance == null) {
                instance = new EventProcessManager(context);
            }
        }
        return instance;
    }


    /** 获取主线程Handler */
    public synchronized Handler getMainHandler() {
        // Created on first use and bound to the main looper, so runnables posted to it run on the
        // UI thread.
        if (mainHandler == null) {
            mainHandler =
                    new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }


    /**
     * 获取后台线程的Handler
     */
    public Handler getWorkHandler() {
        // Null until startWorkThread has created the looper-backed handler.
        return workHandler;
    }

    /**
     * 创建后台线程及其 Looper.
     * 线程由 {@see #releaseWorkThread} 退出。
     */
    public void startWorkThread() {

        // A second call while a thread exists does nothing; once releaseWorkThread resets the
        // field, a new thread can be started.
        if (workThread != null) {
            return;
        }

        workThread = new HandlerThread("event.process");
        workThread.start();

        // getLooper waits until the started thread has prepared its looper, and gives null only if
        // that thread is no longer alive.
        if (workThread.getLooper() != null) {
            workHandler = new EventHandler(workThread.getLooper());
        }
    }

    private BaseGuide currentTask;
    /**
     * 处理请求
     *
     * @return Returns the filled reply bundle, can be null
     */
    public Bundle processRequest(Bundle bundle) {
        // Without a worker thread every request yields null, even a quick query.
        if(workHandler == null) {
            return null;
        }

        // 先尝试同步快速获取
        Bundle bdlInner = handleQuickQuery(bundle);
        if(bdlInner != null) {
            return bdlInner;
        }

        // 在工作线程获取
        Message msg = Message.obtain();
        msg.setData(bundle);
        msg.what = 1;
        workHandler.sendMessage(msg);

        return null;
    }

    /**
     * Guides waiting their turn, drained one per end callback and cleared by the cleanup hook.
     */
    private Queue pendingTasks = new ConcurrentLinkedQueue();
    private GuideListener guideListener = new GuideListener() {
        @Override
        public void onEnd() {
            AlriVioLog.debugTagged("EventProcessManager", "GuidExecuteListener onEnd!");
            // This check runs before the next guide is taken, so a queued data-update guide is
            // shown only after all earlier guides have run.
            if(pendingTasks.isEmpty()){
                checkDataUpdate();
            }
            if (workHandler != null) {
                // The next guide is shown on the worker thread, the same thread on which
                // dispatchCall starts guides.
                workHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        BaseGuide task = (BaseGuide)pendingTasks.poll();
                        if (task != null) {
                            currentTask = task;
                            currentTask.show();
                        } else {
                            AlriVioLog.debugTagged("EventProcessManager", "guide is null");
                        }

                    }
                });
            }
        }
    };

    private void dispatchCall(Bundle bundle) {
        if (bundle == null) {
            return;
        }

        BaseGuide task = createTask(bundle);

        // 队列为空且当前没有正在执行的任务时直接执行，否则排队
        if (pendingTasks.isEmpty() && (currentTask == null || !currentTask.isPresenterReady())) {
            AlriVioLog.debugTagged("EventProcessManager", "processCall guid start execute");
            currentTask = task;
            currentTask.show();
        } else {
            // Queued guides start only from the end callback of the running guide.
            boolean offered = pendingTasks.offer(task);
            AlriVioLog.debugTagged("EventProcessManager", "processCall current guid is running,add to queue! addresult = "+offered);
        }
    }



    private Bundle handleQuickQuery(Bundle bundle){
        // A missing method key becomes the empty string and falls to the default branch, so null
        // is returned and the request goes to the worker thread.
        String method = bundle.getString("method", "");
        Bundle bundleRes = null;
        switch (method) {
            case "isCompabilityScanSupport":
                bundleRes = new Bundle();
                bundleRes.putBoolean("isCompabilityScanSupport",
                        AppUtils.isFeatureOn(context));
                break;
            // Both answers come from the same feature flag; this one may also start a data update
            // service.
            case "isEldeRiaSupport":
                bundleRes = new Bundle();
                bundleRes.putBoolean("isEldeRiaSupport",
                        AppUtils.isFeatureOn(context));
                updateDataIfNeeded(bundle);
                break;
            default:
                // Do nothing
                break;
        }

        return bundleRes;
    }

    private class EventHandler extends Handler {
        public EventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case 1:
                    dispatchCall(bundle);
                    break;
                default:
                    break;
            }
        }
    }

    private void registerCleaner() {
        // The queue is emptied before the thread stops, so an end callback already posted to the
        // worker finds nothing left to show.
        CleanupManager.getInstance().register(new CleanupManager.CleanupListener() {
            @Override
            public void onCleanup() {
                releaseData();
                releaseWorkThread();
            }
            private void releaseData(){
                pendingTasks.clear();
            }
        });
    }

    /**
     * 退出工作线程
     * 与 {@see #startWorkThread} 成对使用。
     */
    private void releaseWorkThread() {
        AlriVioLog.debug("release work thread");
        if (workThread == null) {
            return;
        }

        if (workThread.isAlive()) {
            // Only a guide whose presenter is ready is dismissed before the looper stops.
            if (currentTask != null && currentTask.isPresenterReady()) {
                currentTask.dismiss();
            }
            // quitSafely still runs messages already due but drops those scheduled for later.
            workThread.quitSafely();
        }
        workThread = null;
    }

    private void checkDataUpdate(){
        long lastTime = AppUtils.getDataUpdateTime(context);
        AlriVioLog.debugTagged("EventProcessManager", "lastTime=" + lastTime);
        // 距上次更新超过49小时，追加一个更新数据的任务
        if (System.currentTimeMillis() - lastTime > 176400000L) {
            AlriVioLog.infoTagged("EventProcessManager", "need update data");
            Bundle data = new Bundle();
            data.putString("method", "updateCompabilityData");
            CompatibilityDataGuide guide = new CompatibilityDataGuide(context, data);
            pendingTasks.offer(guide);
        }
    }

    private void updateDataIfNeeded(Bundle data) {
        if(data.getBoolean("updateData", false)) {
            long lastTime = AppUtils.getDataUpdateTime(context);
            AlriVioLog.infoTagged("EventProcessManager", "updateDataIfNeeded: lastTime = " + lastTime);
            final long FIVE_MINUTES_IN_MS = 300 * 1000;
            // A stored time of 0 or less never triggers the service. Example: a lastTime six
            // minutes ago gives 360000 ms, which is above the 300000 limit, so the update service
            // is started.
            if (lastTime > 0 && System.currentTimeMillis() - lastTime > FIVE_MINUTES_IN_MS) {
                CommonUtil.startUpdateServiceWithExtras(context, "oplus.intent.quality.JOB_UPDATE", null);
            }
        }
    }

    public BaseGuide createTask(Bundle data){
        // Unknown methods get a plain BaseGuide; featureSwitch and abnormal both build an
        // AbnormalManager.
        String method = data.getString("method","");
        AlriVioLog.warnTagged("EventProcessManager", "processCall method=" + method);
        BaseGuide task;
        switch (method) {
            case "startCompabilityScan":
                task = new CompatibilityActivityGuide(context, data);
                break;
            case "getFaultData":
            case "getNewestFaultData":
            case "getFaultDataToPostman":
                task = new FaultDataGuide(context, data);
                break;
            case "getCompabilityData":
            case "updateCompabilityData":
            case "getNewestCompabilityData":
                task = new CompatibilityDataGuide(context, data);
                break;
            case "showAppUpdate":
                task = new VersionCheckGuide(context, data);
                break;
            case "featureSwitch":
                task = new AbnormalManager(context, data);
                break;
            case "speedData":
            case "lowVideoResolution":
                task = new LowVideoResolutionGuide(context, data);
                break;
            case "memory":
                task = new MemoryGuide(context, data);
                break;
            case "notify":
                task = new NotifyGuide(context, data);
                break;
            case "block":
                task = new BlockGuide(context, data);
                break;
            case "abnormal":
                task = new AbnormalManager(context, data);
                break;
            default:
                task = new BaseGuide(context, data);
                break;
        }
        // Attaching the shared listener is what lets a finished guide pull the next one from the
        // queue.
        task.setCallback(guideListener);
        return task;
    }
}
