/*
 * Checks whether AppPushMessageService schedules an update job for a pushed message whose JSON
 * names an installed package and a version code. setUp installs com.example.crashy at version 3.
 * push builds a fresh service with that message and runs one start command. Each test then moves
 * the main looper's clock forward and reads which service the application asked to start.
 */
package com.oplus.thirdkit.faulthelper.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import testing.Device;

@RunWith(RobolectricTestRunner.class)
public class AppPushMessageServiceTest {
    @Before
    public void setUp() {
        Device.setUp();
        // Version 3 is what the pushes are compared with: push(3) matches it and push(2) is below
        // it.
        Device.install("com.example.crashy", 3, "Crashy", "arm64-v8a");
    }

    private static void push(int versionCode) {
        Intent message = new Intent().putExtra("content",
                "{\"packageName\":\"com.example.crashy\",\"versionCode\":" + versionCode + "}");
        // Each push builds a new service instance, so no state carries from one push to the next
        // within a test.
        Robolectric.buildService(AppPushMessageService.class, message).create().startCommand(0, 1);
    }

    @Test
    public void pushAtInstalledVersionStartsUpdateTwoMinutesLater() {
        push(3);
        // 119 s is one second short of two minutes, so nothing may have started yet. The next
        // idleFor crosses 120 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(119));
        // peekNextStartedService leaves the queue as it is, so the later getNextStartedService
        // still sees any start.
        assertNull(shadowOf(Device.app()).peekNextStartedService());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent started = shadowOf(Device.app()).getNextStartedService();
        assertEquals("oplus.intent.quality.JOB_UPDATE", started.getAction());
        assertEquals("com.example.crashy", started.getBundleExtra("data").getString("packageName"));
        assertTrue(started.getBundleExtra("data").getBoolean("push"));
    }

    @Test
    public void pushBelowInstalledVersionStartsNothing() {
        push(2);
        // Three minutes is past the two-minute delay the first test sees, so an empty queue means
        // nothing was scheduled at all.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertNull(shadowOf(Device.app()).peekNextStartedService());
    }
}
