/*
 * Tests how HWUtils reads the last login token, type and magic value across the content providers
 * of several games. setLastLoginInfo writes this app's row, and CasinoContentProvider.fillInfo
 * writes a row for another game. In setUp that other game is a Roulettist provider registered
 * under a second authority over preferences with their own prefix. Readers query each listed
 * authority, skip those with no provider or no row, and return the value from the row with the
 * newest time, whatever the list order.
 */
package com.valtavik.utils;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.pm.ProviderInfo;
import android.os.SystemClock;

import com.valtavik.Unity;
import com.valtavik.providers.Roulettist;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class LoginTokenTest
{
    /**
     * The authority the tests use for this app's own provider.
     */
    private static final String OURS = "com.valtavik.providers.pokerist";
    private static final String OTHER_APP = "com.valtavik.providers.roulettist";
    private Context otherApp;

    @Before
    public void setUp()
    {
        Unity.start();
        // Another installed game: the same provider class over that app's own storage.
        otherApp = new ContextWrapper(RuntimeEnvironment.getApplication())
        {
            @Override
            public SharedPreferences getSharedPreferences(String name, int mode)
            {
                return super.getSharedPreferences("other." + name, mode);
            }
        };
        ProviderInfo info = new ProviderInfo();
        info.authority = OTHER_APP;
        Roulettist provider = new Roulettist();
        provider.attachInfo(otherApp, info);
        // Registered so that resolver queries for OTHER_APP reach this provider instance.
        ShadowContentResolver.registerProviderInternal(OTHER_APP, provider);
    }

    @Test
    public void theProvidersAnswerWhatWasLastSet()
    {
        HWUtils.setLastLoginInfo("token-1", "facebook", "magic-1");
        // Queried one at a time, each of these authorities returns the row setLastLoginInfo just
        // wrote.
        String[] all = { "com.valtavik.providers.baccarat", "com.valtavik.providers.blackjack", "com.valtavik.providers.manchesterpokerist",
                "com.valtavik.providers.manchesterroulettist", "com.valtavik.providers.omaha", OURS, "com.valtavik.providers.pokerist_ok",
                "com.valtavik.providers.casino_standalone" };
        for (String authority : all)
            assertEquals(authority, "token-1", HWUtils.getLastLoginToken(new String[] { authority }));
        assertEquals("facebook", HWUtils.getLastLoginType(all));
        assertEquals("magic-1", HWUtils.getLastMagic(all));
    }

    @Test
    public void theNewestRowWinsWhicheverAuthorityComesFirst()
    {
        CasinoContentProvider.fillInfo(otherApp, "older", "email", "m-old");
        // Moving the clock 60 s ahead gives this app's row the later time, so it wins whichever
        // authority is listed first.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + 60_000);
        HWUtils.setLastLoginInfo("newer", "guest", "m-new");

        assertEquals("newer", HWUtils.getLastLoginToken(new String[] { OTHER_APP, OURS }));
        assertEquals("newer", HWUtils.getLastLoginToken(new String[] { OURS, OTHER_APP }));

        // Another 120 s ahead makes the other game's new row the newest, so its token and magic
        // win even when that authority is listed second.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + 120_000);
        CasinoContentProvider.fillInfo(otherApp, "newest", "email", "m-3");
        assertEquals("newest", HWUtils.getLastLoginToken(new String[] { OURS, OTHER_APP }));
        assertEquals("m-3", HWUtils.getLastMagic(new String[] { OTHER_APP, OURS }));
    }

    @Test
    public void authoritiesWithoutProviderOrRowAreSkipped()
    {
        // "com.example.none" has no provider and OURS has no row yet in this test, so the result
        // is null. An empty authority list also gives null.
        assertNull(HWUtils.getLastLoginToken(new String[] { OURS, "com.example.none" }));
        assertNull(HWUtils.getLastLoginType(new String[0]));

        CasinoContentProvider.fillInfo(otherApp, "theirs", "email", "m");
        assertEquals("theirs", HWUtils.getLastLoginToken(new String[] { "com.example.none", OURS, OTHER_APP }));
    }
}
