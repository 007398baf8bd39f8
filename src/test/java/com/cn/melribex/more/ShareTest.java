/*
 * Opens the share dialog on the More tab once per share entry. It checks that each entry starts
 * exactly one activity, carrying a share intent with the app's share text. The entries, expected
 * actions and expected schemes are parallel arrays read at the same index, and the dialog is
 * closed with its cancel button before the next round.
 */
package com.cn.melribex.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.cn.melribex.Host;
import com.cn.melribex.MyApplication;
import com.cn.melribex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Test
    public void eachShareEntryHandsOnTheShareText() throws Exception {
        Host.prepare();
        MyApplication.preferences.edit().putBoolean("first_launcher", false).commit();
        Activity main = Host.launch();
        main.findViewById(R.id.main_bottom_more).performClick();
        Host.idle();
        // Drains every activity started so far, so getNextStartedActivity below returns only what
        // the share entry starts.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drop what the start opened
        }
        int[] entries = {R.id.share_facebook, R.id.share_twitter, R.id.share_mail, R.id.share_message};
        String[] actions = {Intent.ACTION_SEND, Intent.ACTION_SEND, Intent.ACTION_SENDTO, Intent.ACTION_SENDTO};
        String[] schemes = {null, null, "mailto", "smsto"};
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(R.id.more_share).performClick();
            Host.idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            dialog.findViewById(entries[i]).performClick();
            // The share intent is read from the started intent's EXTRA_INTENT extra, not from the
            // started intent itself.
            Intent sent = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(actions[i], sent.getAction());
            assertEquals(schemes[i], sent.getScheme());
            assertEquals(main.getString(R.string.share_text), sent.getStringExtra(Intent.EXTRA_TEXT));
            // The same click must not start a second activity.
            assertNull(shadowOf(main).getNextStartedActivity());
            dialog.findViewById(R.id.share_cancel).performClick();
            Host.idle();
            assertFalse(dialog.isShowing());
        }
    }
}
