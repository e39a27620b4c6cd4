/*
 * Starts DataJobService directly with parameters for job 20210809 and checks that it starts
 * NetworkService with the JOB_UPDATE action. JobParameters has no public constructor, so params
 * builds one by reflection and then sets the job id.
 */
package com.oplus.alrivio.faulthelper.job;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobParameters;
import android.content.Intent;

import com.oplus.alrivio.faulthelper.network.NetworkService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Constructor;

import testing.Device;

@RunWith(RobolectricTestRunner.class)
public class DataJobServiceTest {
    /** The scheduler's parameters for a job id (the constructor is the system's own). */
    private static JobParameters params(int jobId) throws Exception {
        // Picks the declared constructor with the most parameters. On a tie the first one found is
        // kept.
        Constructor<?> constructor = JobParameters.class.getDeclaredConstructors()[0];
        for (Constructor<?> candidate : JobParameters.class.getDeclaredConstructors()) {
            if (candidate.getParameterCount() > constructor.getParameterCount()) {
                constructor = candidate;
            }
        }
        Object[] args = new Object[constructor.getParameterCount()];
        Class<?>[] types = constructor.getParameterTypes();
        for (int i = 0; i < args.length; i++) {
            // Each argument is filled by its type: an int gets 0, a boolean gets false, and
            // everything else gets null.
            args[i] = types[i] == int.class ? 0 : types[i] == boolean.class ? false : null;
        }
        // The constructor is not public, so access is opened before newInstance.
        constructor.setAccessible(true);
        JobParameters params = (JobParameters) constructor.newInstance(args);
        // Only jobId is set afterwards, through the field. The constructor arguments carry no id.
        ReflectionHelpers.setField(params, "jobId", jobId);
        return params;
    }

    @Test
    public void pullJobStartsUpdateService() throws Exception {
        Device.setUp();
        // onStartJob is called on the created service without going through the scheduler.
        Robolectric.buildService(DataJobService.class).create().get().onStartJob(params(20210809));
        Intent started = shadowOf(Device.app()).getNextStartedService();
        assertEquals("oplus.intent.quality.JOB_UPDATE", started.getAction());
        assertEquals(NetworkService.class.getName(), started.getComponent().getClassName());
    }
}
