/*
 * Starts the application under Robolectric and checks that it is an AlriVioApp. Two jobs with the
 * ids 20210809 and 20231023 must be pending in the JobScheduler, and sp_data must hold 1 under the
 * packageName key.
 */
package com.oplus.alrivio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AlriVioAppTest {
    @Test
    public void startSchedulesPullJobsAndRecordsVersion() {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof AlriVioApp);
        Set<Integer> ids = new HashSet<>();
        // Only the ids are collected, so other pending jobs and their order do not affect the
        // check.
        for (JobInfo job : app.getSystemService(JobScheduler.class).getAllPendingJobs()) {
            ids.add(job.getId());
        }
        assertTrue(ids.contains(20210809));
        assertTrue(ids.contains(20231023));
        assertEquals(1, app.getSharedPreferences("sp_data", Context.MODE_PRIVATE).getInt("packageName", 0));
    }
}
