/*
 * Robolectric tests of screen navigation in MainActivity, plus two helpers the other test classes
 * share for reaching the Downloads screen and reading the fragment in the content area.
 */
package com.example.muhammadaasimpervaiz.sampleshadeprefdrawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static Fragment shown(MainActivity activity) {
        // Fragment transactions commit asynchronously, so pending main-looper work is run before
        // the fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    // picks "Downloads" from the options menu, as the user does
    static void openDownloads(MainActivity activity) {
        // A RoboMenu takes the place of the menu the framework would pass, so the item goes
        // through the activity's own callbacks.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertEquals("Downloads", menu.getItem(0).getTitle().toString());
        activity.onOptionsItemSelected(menu.getItem(0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensOnBrowserAndReachesDownloadsAndBack() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shown(activity) instanceof FirstFragment);
        assertNotNull(activity.findViewById(R.id.webView1));

        openDownloads(activity);
        assertTrue(shown(activity) instanceof Downloads);
        assertNotNull(activity.findViewById(R.id.wb_view));

        // Back pops the Downloads transaction, bringing the browser screen and its WebView back.
        activity.onBackPressed();
        assertTrue(shown(activity) instanceof FirstFragment);
        assertNotNull(activity.findViewById(R.id.webView1));
    }

    @Test
    public void bothScreensLoadABanner() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // AdView sets this text only in loadAd, so it shows that each screen requested a banner
        // ad.
        assertEquals("Test Ad", ((TextView) activity.findViewById(R.id.adView)).getText().toString());
        openDownloads(activity);
        assertEquals("Test Ad", ((TextView) activity.findViewById(R.id.adView2)).getText().toString());
    }
}
