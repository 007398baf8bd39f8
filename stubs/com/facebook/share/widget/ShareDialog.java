// Stand-in for the Facebook SDK's share dialog, which needs a Facebook sign-in. Only the members the
// app calls: the dialog hands the text to the system's send intent.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    public static void show(Activity activity, ShareLinkContent content) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, content.getContentDescription());
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
