/*
 * Drives the AndroidLocationManager obtained from getInstance through start, the answer to the
 * coarse-location permission request, device fixes and stop. After each step it checks the status
 * number, the coordinates and hasLocation. Fixes come from the Robolectric shadow of the
 * activity's LocationManager: simulateLocation pushes a new update, and setLastKnownLocation seeds
 * what is already known before start. Each test takes the manager through start, then a permission
 * answer, then the fixes it asserts on.
 */
package com.valtavik.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.valtavik.Unity;
import com.valtavik.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class AndroidLocationManagerTest
{
    private MainActivity activity;
    private ShadowLocationManager device;
    private final AndroidLocationManager location = AndroidLocationManager.getInstance();

    @Before
    public void setUp()
    {
        // Stopping before each test means a status or fix left on the manager by an earlier test
        // cannot affect the numbers asserted here.
        location.stop();
        activity = Unity.start();
        Unity.answerPermissions(activity);
        device = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
    }

    /**
     * Each fix is stamped with the current time. Accuracy is the Location accuracy value, and
     * theMostAccurateLastKnownFixWinsAtOnce expects the smaller value to win.
     */
    private static Location fix(String provider, double latitude, double longitude, float accuracy)
    {
        Location fix = new Location(provider);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(accuracy);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    @Test
    public void aFixArrivesAfterThePermissionIsGranted()
    {
        location.start();
        assertEquals(1, location.getStatus());
        Unity.answerPermissions(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Granting the permission alone leaves the status at 1 and no location; only a delivered
        // fix moves it on.
        assertEquals(1, location.getStatus());
        assertFalse(location.hasLocation());

        device.simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 52.37, 4.89, 30));
        // idle runs the pending work so the simulated fix reaches the manager before the status
        // and coordinates are read.
        Unity.idle();
        assertEquals(2, location.getStatus());
        assertEquals(52.37, location.getLatitude(), 1e-9);
        assertEquals(4.89, location.getLongitude(), 1e-9);

        // stop drops the fix as well as the status: status 0, hasLocation false and latitude read
        // back as 0.
        location.stop();
        assertEquals(0, location.getStatus());
        assertFalse(location.hasLocation());
        assertEquals(0d, location.getLatitude(), 0);
    }

    @Test
    public void aDeniedPermissionFails()
    {
        location.start();
        Unity.answerPermissions(activity);
        assertEquals(3, location.getStatus());
        // A second start after a denial does not retry; the status stays 3.
        location.start();
        assertEquals(3, location.getStatus());
    }

    @Test
    public void noProviderAndNoFixFails()
    {
        // With every provider removed and no last-known fix, the grant alone ends in status 3.
        for (String provider : ((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).getAllProviders())
            device.removeProvider(provider);
        location.start();
        Unity.answerPermissions(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
        assertEquals(3, location.getStatus());
    }

    @Test
    public void theMostAccurateLastKnownFixWinsAtOnce()
    {
        // Network accuracy 10 beats passive accuracy 500, so right after the grant, with no new
        // update, status is 2 and latitude is 1, taken from the network fix.
        device.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 1, 1, 10));
        device.setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, fix(LocationManager.PASSIVE_PROVIDER, 2, 2, 500));
        location.start();
        Unity.answerPermissions(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
        assertEquals(2, location.getStatus());
        assertEquals(1, location.getLatitude(), 0);
    }
}
