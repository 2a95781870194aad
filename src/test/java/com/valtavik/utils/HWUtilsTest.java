/*
 * Exercises the static HWUtils helpers against a game started under Robolectric: taking the launch
 * URL from the starting intent, opening a page, the mail, share and clipboard calls, a link
 * dialog, device and install queries, free disk space and ExternalResources text ids. Each test
 * starts a fresh MainActivity through Unity.start, with the launch URL reset first. Results are
 * read back through Robolectric shadows: the intents the activity started, the dialogs it showed
 * and the package state the test set up.
 */
package com.valtavik.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.method.LinkMovementMethod;
import android.webkit.WebView;
import android.widget.TextView;

import com.valtavik.Unity;
import com.valtavik.activities.MainActivity;
import com.valtavik.activities.WebViewActivity;
import com.valtavik.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class HWUtilsTest
{
    private MainActivity activity;

    @Before
    public void setUp()
    {
        // Reset before the activity starts so a URL set by an earlier test or start cannot reach
        // launchUrlIsEmptyWithoutData, which expects "".
        HWUtils.setAppLaunchUrl(null);
        activity = Unity.start();
    }

    @Test
    public void launchUrlComesFromTheStartingIntentUntilSetOrCleared()
    {
        // A second activity started with an ACTION_VIEW intent supplies its data URI as the launch
        // URL. setAppLaunchUrl then replaces it, and clearAppLaunchUrl leaves "" rather than null.
        activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("casino://table/7"))).setup().get();
        assertEquals("casino://table/7", HWUtils.getAppLaunchUrl());
        HWUtils.setAppLaunchUrl("casino://lobby");
        assertEquals("casino://lobby", HWUtils.getAppLaunchUrl());
        HWUtils.clearAppLaunchUrl();
        assertEquals("", HWUtils.getAppLaunchUrl());
    }

    @Test
    public void launchUrlIsEmptyWithoutData()
    {
        assertEquals("", HWUtils.getAppLaunchUrl());
    }

    @Test
    public void showWebViewOpensThePage()
    {
        HWUtils.showWebView("https://example.com/rules");
        // showWebView starts WebViewActivity from the current activity. That same intent is then
        // fed to a real WebViewActivity to check that its content view loads the URL.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());

        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
        WebView view = (WebView) shadowOf(page).getContentView();
        assertEquals("https://example.com/rules", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void sharingGoesThroughChoosersTheClipboardAndTheFileProvider() throws Exception
    {
        // The file goes under cache/photos because the asserted content URI is built from that
        // cache-relative path under the ImageCacheProvider authority.
        File photos = new File(activity.getCacheDir(), "photos");
        photos.mkdirs();
        File file = new File(photos, "shot.jpg");
        file.createNewFile();
        HWUtils.showEmailComposer("support@example.com", "Help", "Body", file.getAbsolutePath());
        // The composer is wrapped in a chooser started for result, so the mail intent itself is
        // taken from EXTRA_INTENT.
        Intent mail = shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertArrayEquals(new String[] { "support@example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        ArrayList<Uri> streams = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.valtavik.main.ImageCacheProvider/cache/photos/shot.jpg", streams.get(0).toString());

        HWUtils.shareLink("https://example.com/invite", "Join me");
        // The share goes out as a chooser through plain startActivity, not for result like the
        // mail composer.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://example.com/invite", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Join me", share.getStringExtra(Intent.EXTRA_SUBJECT));

        HWUtils.copyToClipboard("code-42");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("code-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // canOpenUrl is false until some installed activity resolves an ACTION_VIEW for the URL,
        // which installActivity registers here.
        assertFalse(HWUtils.canOpenUrl("fb://profile"));
        Unity.installActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile")), "com.facebook.katana");
        assertTrue(HWUtils.canOpenUrl("fb://profile"));
    }

    @Test
    public void linkifyDialogShowsClickableLinks()
    {
        // The message is HTML: the anchor tags are dropped from the shown text, and
        // LinkMovementMethod makes the remaining link text clickable.
        HWUtils.showLinkifyDialog("Terms", "Read <a href=\"https://example.com/terms\">the terms</a>", "OK", null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals("Read the terms", message.getText().toString());
        assertTrue(message.getMovementMethod() instanceof LinkMovementMethod);
    }

    @Test
    public void deviceAndAppInfoIsReadFromTheDevice()
    {
        // These values follow Robolectric's default package state: version code 1, not a system
        // app, no store package until Unity.install adds it, and "unknown" when no installer is
        // recorded.
        assertEquals(1, HWUtils.getBundleVersionCode());
        assertFalse(HWUtils.isSystemApp());
        assertEquals("", HWUtils.getTapjoyAppID());
        assertFalse(HWUtils.isGooglePlayInstalled());
        Unity.install("com.android.vending");
        assertTrue(HWUtils.isGooglePlayInstalled());
        assertTrue(HWUtils.getInstalledApps().contains("com.android.vending"));
        assertEquals("unknown", HWUtils.getInstallerPackage());
        assertEquals(activity.getFilesDir().getAbsolutePath(), HWUtils.getInternalFilesDir());
        assertEquals("en", HWUtils.getLanguage());
        assertTrue(HWUtils.readTotalRam() > 0);
        assertTrue(HWUtils.getDPI() > 0);
    }

    @Test
    public void freeDiskSpaceIsTakenFromTheNearestExistingFolder()
    {
        File dir = activity.getFilesDir();
        // The path does not exist yet, so the space is read from the nearest existing parent and
        // is a real value. A relative path with no existing ancestor returns Long.MAX_VALUE.
        long free = HWUtils.getFreeDiskSpace(new File(dir, "not/yet/made").getAbsolutePath());
        assertTrue(free > 0 && free < Long.MAX_VALUE);
        assertEquals(Long.MAX_VALUE, HWUtils.getFreeDiskSpace("no-such-relative/path"));
    }

    @Test
    public void textIdsFallBackToTheMissingText()
    {
        // getTextId resolves a string resource by name. A name with no resource gives
        // R.string.missing_lang instead of 0.
        assertEquals(activity.getResources().getIdentifier("dialog_close", "string", activity.getPackageName()), ExternalResources.getTextId(activity, "dialog_close"));
        assertEquals("Close", activity.getString(ExternalResources.getTextId(activity, "dialog_close")));
        assertEquals(R.string.missing_lang, ExternalResources.getTextId(activity, "no_such_text"));
    }
}
