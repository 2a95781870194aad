/*
 * Tests PermissionManager.requestPermissions, which hands each callback the permissions from its
 * request that are still not granted. When all are already granted, the callback runs at once with
 * an empty list and no system request is made. Otherwise the callback waits for the system's
 * answer, and only one request is outstanding at a time.
 */
package com.valtavik.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.valtavik.Unity;
import com.valtavik.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionManagerTest
{
    /**
     * Callback results in the order they arrive. Each entry joins the ungranted permissions with
     * commas.
     */
    private final List<String> answers = new ArrayList<>();

    @Test
    public void grantedPermissionsAreAnsweredAtOnceWithoutAsking()
    {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionManager.STARTUP_PERMISSIONS);
        MainActivity activity = Unity.start();
        activity.getPermissionManager().requestPermissions(new String[] { Manifest.permission.READ_PHONE_STATE }, ungranted -> answers.add(String.join(",", ungranted)));

        // Joining an empty list gives "", so this means one call with nothing left ungranted.
        assertEquals(List.of(""), answers);
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void eachRequestGetsTheOnesStillDeniedWithItsOwnCallback()
    {
        MainActivity activity = Unity.start();
        // Settles the startup permission request that MainActivity made, granting nothing, before
        // the test's own requests.
        Unity.answerPermissions(activity);
        PermissionManager manager = activity.getPermissionManager();
        manager.requestPermissions(new String[] { Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO }, ungranted -> answers.add("first " + String.join(",", ungranted)));
        assertEquals(List.of(), answers);

        // Android takes one request at a time and answers another at once, as not granted.
        manager.requestPermissions(new String[] { Manifest.permission.ACCESS_COARSE_LOCATION }, ungranted -> answers.add("second " + String.join(",", ungranted)));
        Unity.answerPermissions(activity, Manifest.permission.CAMERA);

        // The second request is answered first, at once, as not granted. The first then gets only
        // RECORD_AUDIO, because CAMERA was granted.
        assertEquals(List.of("second " + Manifest.permission.ACCESS_COARSE_LOCATION, "first " + Manifest.permission.RECORD_AUDIO), answers);
    }
}
