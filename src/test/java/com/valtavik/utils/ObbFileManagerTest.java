/*
 * Tests the expansion-file check that the game runs when its package metadata sets "uses_obb".
 * MainActivity starts ObbFileManager for result with a "download_obb" extra, true in the test
 * where no file exists and false where one does. The screen then checks the main OBB file. A
 * missing file shows a dialog that cannot be cancelled and whose button finishes the screen. An
 * unreadable file asks for storage read permission and checks again once answered. A readable file
 * finishes with RESULT_OK after the startup permissions are answered.
 */
package com.valtavik.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.valtavik.Unity;
import com.valtavik.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ObbFileManagerTest
{
    private final Context context = RuntimeEnvironment.getApplication();
    private File obb;

    @Before
    public void setUp()
    {
        Bundle metaData = new Bundle();
        metaData.putBoolean("uses_obb", true);
        // The metadata is written straight into the package info so the app sees uses_obb without
        // a manifest change.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData = metaData;
        // Adds external storage so that getObbDir resolves to a folder on it.
        ShadowEnvironment.addExternalDir("sdcard");
        // The expected file name is main.<version code>.<package>.obb, with version code 1 here.
        obb = new File(context.getObbDir(), "main.1.com.valtavik.main.obb");
    }

    /** Starts the game and then the check screen the way the game starts it. */
    private ActivityController<ObbFileManager> startCheck(boolean download)
    {
        MainActivity activity = Unity.start();
        Intent check = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ObbFileManager.class.getName(), check.getComponent().getClassName());
        // The default is the opposite value, so a missing extra fails the check.
        assertEquals(download, check.getBooleanExtra("download_obb", !download));
        return Robolectric.buildActivity(ObbFileManager.class, check).setup();
    }

    @Test
    public void aMissingFileOffersOnlyToClose()
    {
        // The startup permissions are granted in advance so the only dialog is the one about the
        // missing file.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionManager.STARTUP_PERMISSIONS);
        ObbFileManager check = startCheck(true).get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The game data file is missing. Please install the game again from the store.", shadowOf(dialog).getMessage().toString());
        assertFalse(shadowOf(dialog).isCancelable());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Unity.idle();
        assertTrue(check.isFinishing());
    }

    @Test
    public void anUnreadableFileAsksForThePermissionThenChecksAgain()
    {
        // A folder at the file's path makes the file exist but not readable as a file, which gives
        // the unreadable case and download_obb false.
        obb.mkdirs();
        ObbFileManager check = startCheck(false).get();
        // Answering with nothing granted leaves storage reading denied, which leads to the
        // read-permission dialog.
        Unity.answerPermissions(check);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The game data file can't be read. Please allow the game to read storage.", shadowOf(dialog).getMessage().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Unity.idle();
        // Deleting the folder before the permission answer makes the recheck end in the
        // missing-file dialog, which shows a second check ran.
        obb.delete();
        Unity.answerPermissions(check, Manifest.permission.READ_EXTERNAL_STORAGE);
        assertEquals("The game data file is missing. Please install the game again from the store.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aReadableFileOnlyAsksForTheStartupPermissionsAndTheCheckPasses() throws Exception
    {
        obb.createNewFile();
        MainActivity activity = Unity.start();
        // With a readable file the game asks only for STARTUP_PERMISSIONS, with no storage
        // permission added.
        assertArrayEquals(PermissionManager.STARTUP_PERMISSIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // Built without the game's intent, so the download extra is absent in this case.
        ObbFileManager check = Robolectric.buildActivity(ObbFileManager.class).setup().get();
        Unity.answerPermissions(check, PermissionManager.STARTUP_PERMISSIONS);
        assertTrue(check.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
    }
}
