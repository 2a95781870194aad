/*
 * Tests UDID.initialize and its getters on a started game with a fixed Android id, a telephony
 * device id and an empty serial. The device id is the MD5 hash of the first usable source among
 * the serial, the Android id and the telephony id, and otherwise the generated UUID. Without
 * READ_PHONE_STATE the telephony ids and the device id stay unset. The OpenUDID is the Android id
 * unless the Android id is one rejected value, in which case a generated hex id is kept across
 * later initializations.
 */
package com.valtavik.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.valtavik.Unity;
import com.valtavik.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class UDIDTest
{
    private static final String ANDROID_ID = "a1b2c3d4e5f60718";
    private MainActivity activity;

    @Before
    public void setUp()
    {
        activity = Unity.start();
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        // The serial is empty by default so the device id falls through to later sources unless a
        // test sets it.
        ShadowSystemProperties.override("ro.serialno", "");
    }

    private void grantPhoneState()
    {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /** The game initializes off the main thread, where the advertising id can be read. */
    private void initializeInBackground() throws InterruptedException
    {
        // Runs initialize on another thread and joins it, so every value is set before the getters
        // are called.
        Thread thread = new Thread(() -> UDID.initialize(activity));
        thread.start();
        thread.join();
    }

    @Test
    public void theIdentifiersAreReadFromTheDevice() throws Exception
    {
        grantPhoneState();
        Unity.install("com.google.android.gms");
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("aa:bb:cc:dd:ee:ff");
        shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        ShadowSystemProperties.override("ro.serialno", "R58M41XYZ");
        initializeInBackground();

        assertEquals(ANDROID_ID, UDID.getAndroidId());
        assertEquals("R58M41XYZ", UDID.getSerial());
        // A usable serial is the first choice, hashed with MD5 for the device id.
        assertEquals(HashGenerator.makeMD5Hash("R58M41XYZ"), UDID.getDeviceId());
        assertEquals("356938035643809", UDID.getTelephonyId());
        assertEquals(HashGenerator.makeMD5Hash("356938035643809"), UDID.getTelephonyIdHash());
        // The colons are removed from the Wi-Fi MAC address.
        assertEquals("aabbccddeeff", UDID.getMacAddr());
        assertTrue(UDID.isGoogleAIDAvailable());
        assertNotNull(UDID.getGoogleAID());
        assertFalse(UDID.isLATEnabled());
        assertEquals(ANDROID_ID, UDID.getOpenUDID());
        // The UUID is in the 36-character hyphenated string form.
        assertEquals(36, UDID.getUUID().length());
        // makeMD5Hash returns the 32-digit lowercase hex digest, pinned here with a fixed input.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", HashGenerator.makeMD5Hash("abc"));
    }

    @Test
    public void theDeviceIdFallsBackFromSerialToAndroidIdToTelephonyToUUID()
    {
        grantPhoneState();
        // Each of these serial values is treated as unusable, so the device id falls back to the
        // MD5 hash of the Android id.
        for (String placeholder : new String[] { "0123", "unknown", "" })
        {
            ShadowSystemProperties.override("ro.serialno", placeholder);
            UDID.initialize(activity);
            assertEquals(placeholder, HashGenerator.makeMD5Hash(ANDROID_ID), UDID.getDeviceId());
        }

        // This Android id value is passed over too, so the hashed telephony id becomes the device
        // id.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        UDID.initialize(activity);
        assertEquals(HashGenerator.makeMD5Hash("356938035643809"), UDID.getDeviceId());

        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
        UDID.initialize(activity);
        // With no telephony id left, the device id is the generated UUID itself, unhashed. With no
        // services package, no advertising id is available.
        assertEquals(UDID.getUUID(), UDID.getDeviceId());
        assertFalse(UDID.isGoogleAIDAvailable());
    }

    @Test
    public void withoutPhoneStateTheTelephonyIdsStayEmpty()
    {
        UDID.initialize(activity);
        assertNull(UDID.getTelephonyId());
        // The telephony id is null, but its hash is "" rather than null.
        assertEquals("", UDID.getTelephonyIdHash());
        assertNull(UDID.getDeviceId());
        assertEquals(ANDROID_ID, UDID.getAndroidId());
    }

    @Test
    public void theOpenUDIDIsKeptAcrossCalls()
    {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        UDID.initialize(activity);
        String first = UDID.getOpenUDID();
        // This Android id is not taken as the OpenUDID. A replacement of 1 to 16 lowercase hex
        // digits is made instead.
        assertNotEquals("9774d56d682e549c", first);
        assertTrue(first, first.matches("[0-9a-f]{1,16}"));

        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        UDID.initialize(activity);
        // Once made, the replacement is kept even after a usable Android id appears.
        assertEquals(first, UDID.getOpenUDID());
    }
}
