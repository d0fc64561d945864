/*
 * Checks the start-up requests by reading the app's SharedPreferences after a start. "update"
 * holds the offered build's url, its version and a check time, and "name" holds one script per
 * retailer plus a time. Each test sets the stored times or version before home() or launch() to
 * decide whether the start asks the server. settle then just lets time pass, because a start that
 * asks nothing gives no event to wait for. The server is stopped and later restarted on the
 * inherited ShopServer port, to show that a failed request leaves both times unset.
 */
package com.norderio.shop;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import server.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start's daily requests to checkupdate and jsmonitor store their answers in prefs "update" and
 * "name"; the newer build is offered; a failed request stores nothing and is retried.
 */
public class DailyUpdateTest extends ShopTestCase {

    /**
     * One day in milliseconds: 24 * 3600 * 1000 = 86,400,000. The L suffix keeps the product a
     * long.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    @Test
    public void newerBuildIsOfferedOncePerDayAndOpensItsDownload() {
        NorderioActivity activity = home();
        SharedPreferences update = prefs("update");
        String url = "http://127.0.0.1:" + ShopServer.PORT + "/download/shop-1.1.0.apk";
        assertEquals(url, update.getString("url", null));
        assertEquals("1.1.0", update.getString("version", null));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(context.getString(R.string.update_title), shadowOf(dialog).getTitle().toString());
        assertEquals(context.getString(R.string.update_msg), shadowOf(dialog).getMessage().toString());
        // The idle after the click lets the started VIEW intent be recorded before
        // getNextStartedActivity reads it.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(url, view.getDataString());

        // A second start on the same day asks the server nothing.
        update.edit().putString("url", "kept").commit();
        prefs("name").edit().putString("jd", "kept").commit();
        launch();
        settle();
        assertEquals("kept", update.getString("url", null));
        assertEquals("kept", prefs("name").getString("jd", null));
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void latestBuildClearsAnEarlierOffer() {
        // The installed build now reports 1.1.0, the same version the server offers as its latest.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName = "1.1.0";
        prefs("feature").edit().putBoolean("1.1.0", true).commit();
        // A check time one day old makes the stored 1.0.5 offer due for a new check.
        prefs("update").edit().putString("url", "old").putString("version", "1.0.5")
                .putLong("check", System.currentTimeMillis() - DAY).commit();
        home();
        // The check time is refreshed to now. url and version are emptied rather than removed,
        // since the null default would otherwise come back.
        assertTrue(System.currentTimeMillis() - prefs("update").getLong("check", 0) < DAY);
        assertEquals("", prefs("update").getString("url", null));
        assertEquals("", prefs("update").getString("version", null));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void monitorScriptsAreStoredPerRetailerReplacingOldOnes() {
        // The stale "amazon" entry and a time one day old force a new fetch, and the fetched set
        // must replace the old one as a whole.
        prefs("name").edit().putString("amazon", "x").putLong("time", System.currentTimeMillis() - DAY).commit();
        home();
        SharedPreferences name = prefs("name");
        for (String retailer : new String[]{"taobao", "tmall", "jd"}) {
            String js = name.getString(retailer, "");
            // The script is the failure message, so a mismatch shows what was stored.
            assertTrue(js, js.startsWith("(function(){") && js.contains(retailer + ": buy button not found"));
        }
        assertFalse("entries of an earlier update are dropped", name.contains("amazon"));
        assertTrue(System.currentTimeMillis() - name.getLong("time", 0) < 60000);
    }

    @Test
    public void serverDownStoresNothingAndTheNextStartRetries() throws Exception {
        server.stop();
        server = null;
        prefs("feature").edit().putBoolean("1.0.0", true).commit();
        launch();
        settle();
        // Failed requests write neither time key, so the next start still finds both requests due.
        assertFalse(prefs("update").contains("check"));
        assertFalse(prefs("name").contains("time"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The server restarts on the same port, so the app's stored address reaches it again.
        server = ShopServer.start(ShopServer.PORT);
        home();
        assertTrue(prefs("name").getString("jd", "").length() > 0);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    private SharedPreferences prefs(String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Lets requests that the start may have sent come back (there is nothing to wait for). */
    private static void settle() {
        // The condition turns true only after 1.5 s, so waitUntil just keeps the main looper
        // running until then.
        final long end = System.currentTimeMillis() + 1500;
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return System.currentTimeMillis() > end;
            }
        });
    }
}
