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
import com.cn.melribex.utils.CheckAppUpdataUtils;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.AccountServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    private static final String STORE = "http://127.0.0.1:" + System.getProperty("http.proxyPort")
            + "/store/apps/details?id=com.cn.melribex";

    @Test
    public void newerVersionOffersTheUpdateOthersShowNothing() throws Exception {
        Host.prepare();
        AccountServer.start();
        MyApplication.preferences.edit().putBoolean("first_launcher", false).commit();
        Activity main = Host.launch();
        AtomicInteger finished = new AtomicInteger();
        MyApplication.queue.addRequestFinishedListener(request -> {
            if (STORE.equals(request.getUrl())) {
                finished.incrementAndGet();
            }
        });

        for (String version : new String[]{"1.0", "0.9", "Varies with device"}) {
            check(main, version, finished);
            assertNull(version, ShadowAlertDialog.getLatestAlertDialog());
        }
        check(main, "1.1", finished);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(STORE), intent.getData());
    }

    private static void check(Activity main, String version, AtomicInteger finished) throws InterruptedException {
        AccountServer.setStoreVersion(version);
        int before = finished.get();
        CheckAppUpdataUtils.checkUpdate(main, STORE);
        for (int i = 0; i < 200 && finished.get() == before; i++) {
            Thread.sleep(50);
            Host.idle();
        }
        assertEquals(before + 1, finished.get());
    }
}
