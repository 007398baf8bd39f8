/*
 * Tests the store-version check that MainActivity makes on each start, with AccountServer
 * answering the store page request. A request-finished listener counts each completed request for
 * the store URL. launch sets the version the server reports, starts the main screen and waits
 * until that count rises by exactly one. A version equal to, below or unreadable as the installed
 * one must leave no dialog, while a higher one shows a dialog whose positive button opens the
 * store page.
 */
package com.cn.melribex.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.cn.melribex.Host;
import com.cn.melribex.MyApplication;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.AccountServer;

/** The store check MainActivity makes at each start, answered over TLS by the store stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.cn.melribex";
    /**
     * Counts finished store requests, so launch can compare the count before and after a start to
     * know the check has completed.
     */
    private final AtomicInteger finished = new AtomicInteger();

    @Test
    public void newerStoreVersionOffersTheUpdateAtStartOthersShowNothing() throws Exception {
        Host.prepare();
        AccountServer.start();
        MyApplication.preferences.edit().putBoolean("first_launcher", false).commit();
        MyApplication.queue.addRequestFinishedListener(request -> {
            if (STORE.equals(request.getUrl())) {
                finished.incrementAndGet();
            }
        });
        try {
            // The silent versions run before "1.1" because getLatestAlertDialog keeps returning
            // the last dialog shown in the test, so a later silent check would see the update
            // dialog.
            for (String version : new String[]{"1.0", "0.9", "Varies with device"}) {
                launch(version);
                assertNull(version, ShadowAlertDialog.getLatestAlertDialog());
            }
            Activity main = launch("1.1");
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Runs the main looper so the click's startActivity is recorded before the next
            // started activity is read.
            Host.idle();
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(Uri.parse(STORE), intent.getData());
        } finally {
            // a later start in this JVM finds the installed version again
            AccountServer.setStoreVersion("1.0");
        }
    }

    private Activity launch(String version) throws InterruptedException {
        AccountServer.setStoreVersion(version);
        int before = finished.get();
        Activity main = Host.launch();
        // Polls for at most 200 rounds of 50 ms, about ten seconds, idling the main looper each
        // round so the response can be delivered and the listener can run.
        for (int i = 0; i < 200 && finished.get() == before; i++) {
            Thread.sleep(50);
            Host.idle();
        }
        // Exactly one more store request per start: a missing response or a repeated check both
        // fail here.
        assertEquals(before + 1, finished.get());
        return main;
    }
}
