/*
 * Tests the Bundle readers in Utils and NotificationViewData.ParseData, which turns push extras
 * into a notification view's values. The small view is parsed first and passed in when parsing the
 * big view, whose missing "B"-suffixed keys fall back to the small view's values. Background
 * pictures are given as file URLs under l_, m_ and h_ keys and picked by screen density, which
 * each test fixes with a Config qualifier; the chosen picture is told apart by its width.
 */
package com.valtavik.service;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.valtavik.utils.Utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class NotificationViewDataTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Each pair is put as a string, as push values arrive, so Utils has to parse numbers, colors
     * and booleans itself.
     */
    private static Bundle bundle(String... pairs)
    {
        Bundle bundle = new Bundle();
        for (int i = 0; i < pairs.length; i += 2)
            bundle.putString(pairs[i], pairs[i + 1]);
        return bundle;
    }

    /** A picture of the given width, as a file: URL. */
    private String picture(int width) throws Exception
    {
        File file = folder.newFile(width + ".png");
        try (FileOutputStream out = new FileOutputStream(file))
        {
            // Every picture is one pixel high and differs only in width, so the width alone shows
            // which of l_, m_ and h_ was chosen.
            Bitmap.createBitmap(width, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.toURI().toString();
    }

    @Test
    public void badValuesGiveTheDefault()
    {
        // "#12345" has five hex digits, "big" is not a float, "3.5" is not an int and "yes" is not
        // a boolean, so each read returns its default; "TRUE" reads as true against a false
        // default.
        Bundle body = bundle("color", "#12345", "good", "#00FF00", "float", "big", "int", "3.5", "bool", "yes", "upper", "TRUE");
        assertEquals(Color.BLUE, Utils.getColor(body, "color", Color.BLUE));
        assertEquals(Color.GREEN, Utils.getColor(body, "good", Color.BLUE));
        assertEquals(-1f, Utils.getFloat(body, "float", -1f), 0);
        assertEquals(7, Utils.getInt(body, "int", 7));
        assertTrue(Utils.getBoolean(body, "bool", true));
        assertTrue(Utils.getBoolean(body, "upper", false));
        assertEquals("none", Utils.getString(body, "missing", "none"));
    }

    @Test
    public void theBigViewFallsBackToTheSmallViewsValues()
    {
        Bundle body = bundle("title", "Spin", "titleColor", "#00FF00", "subtitle", "Free spins", "textLines", "2", "bgColor", "#FF0000", "titleB", "Big spin", "hideTextB", "true");
        NotificationViewData small = NotificationViewData.ParseData(context, body, false, null);
        NotificationViewData big = NotificationViewData.ParseData(context, body, true, small);

        // With no icon key, the small view still gets an icon 48 pixels wide, and the big view
        // reuses that same Bitmap object.
        assertEquals(48, small.Icon.getWidth());
        assertSame(small.Icon, big.Icon);
        // titleB overrides the title. Title color, subtitle, line count and background color are
        // taken from the small view, and hideTextB applies only to the big view.
        assertEquals("Big spin", big.Title);
        assertEquals(Color.GREEN, big.TitleColor);
        assertEquals("Free spins", big.Text);
        assertTrue(big.TextHide);
        assertFalse(small.TextHide);
        assertEquals(2, big.TextMaxLines);
        assertEquals(Color.RED, big.LayoutColor);
        // Without a size key TitleSize stays -1, and without any bg key there is no background.
        assertEquals(-1f, big.TitleSize, 0);
        assertNull(big.Background);
    }

    @Test
    @Config(qualifiers = "mdpi")
    public void aMediumScreenTakesTheMediumBackgroundOrALowerOne() throws Exception
    {
        String low = picture(1), medium = picture(2), high = picture(3);
        // At mdpi the m_ picture wins; without it the lower l_ picture is used rather than the
        // higher h_ one.
        assertEquals(2, NotificationViewData.ParseData(context, bundle("l_bg", low, "m_bg", medium, "h_bg", high), false, null).Background.getWidth());
        assertEquals(1, NotificationViewData.ParseData(context, bundle("l_bg", low, "h_bg", high), false, null).Background.getWidth());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void aDenseScreenTakesTheHighBackgroundOrALowerOne() throws Exception
    {
        String low = picture(1), medium = picture(2), high = picture(3);
        // The big view reads the B-suffixed keys and at xhdpi takes h_; without h_ the next lower,
        // m_, is used.
        assertEquals(3, NotificationViewData.ParseData(context, bundle("l_bgB", low, "m_bgB", medium, "h_bgB", high), true, null).Background.getWidth());
        assertEquals(2, NotificationViewData.ParseData(context, bundle("l_bg", low, "m_bg", medium), false, null).Background.getWidth());
    }

    @Test
    @Config(qualifiers = "ldpi")
    public void aLowScreenGivenOnlyHigherBackgroundsTakesTheHighest() throws Exception
    {
        // At ldpi with no l_ picture, the highest given, h_, is used rather than m_.
        assertEquals(3, NotificationViewData.ParseData(context, bundle("m_bg", picture(2), "h_bg", picture(3)), false, null).Background.getWidth());
    }
}
