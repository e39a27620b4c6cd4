/*
 * Holds one listener per data type, keyed 0 to 5, and routes updates and clean requests to them.
 * getInstance creates the single instance on its first call with that call's context; later
 * contexts are ignored. Every dispatch runs under the same static lock as getInstance, so these
 * updates and cleans never overlap.
 */
package app.faultdata;

import android.content.Context;
import android.os.Bundle;

import com.oplus.alrivio.faulthelper.bean.ResponseBean;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class DataHub {
    private final static Object lock = new Object();
    private static DataHub instance;
    private HashMap managers = new HashMap();

    interface DataListener {
        void update(Object obj);
        void clean(Bundle bundle);
    }

    DataHub(Context context) {
        this.managers.put(1, new UpdateInfoWriter(context));
        this.managers.put(0, new QualityDataWriter(context));

        // 适配和云端交互数据
        this.managers.put(2, new CompabilityManager(context));

        this.managers.put(3, new CommonQualityDataManager(context));
        this.managers.put(4, new GuideRateConfigDataManager(context));
        this.managers.put(5, new FeatureSwitchDataManager(context));
    }

    public static DataHub getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = new DataHub(context);
            }
            return instance;
        }
    }

    /**
     * Passes the same bundle to each registered listener in the HashMap's iteration order, which
     * is not fixed.
     */
    public void dispatchClean(Bundle params) {
        synchronized (lock) {

            Iterator iterator = managers.values().iterator();
            while (iterator.hasNext()) {
                DataListener listener = (DataListener) iterator.next();
                listener.clean(params);
            }
        }
    }

    public void updateByType(int type, List dataList) {
        synchronized (lock) {
            DataListener dataListener = (DataListener) managers.get(type);
            dataListener.update(dataList);
        }
    }

    public void updateEldeRia(ResponseBean bean) {
        synchronized (lock) {
            DataListener dataListener = (DataListener) managers.get(1);
            dataListener.update(bean);
        }
    }

    /**
     * The same list goes first to listener 0, then to the compatibility listener 2.
     */
    public void updateCompability(List dataList) {
        synchronized (lock) {
            DataListener updateManager = (DataListener) managers.get(0);
            updateManager.update(dataList);

            DataListener compabilityManager = (DataListener) managers.get(2);
            compabilityManager.update(dataList);
        }
    }
}
