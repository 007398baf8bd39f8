// Stand-in for ShareSDK (share to social platforms), which needs its sign-in service. Only the
// members the app calls: a share hands the text to the platform's send / mailto: / smsto: intents.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class Platform {
    public static class ShareParams {
        String title;
        String text;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setSite(String site) {
        }
    }

    private final Context mContext;
    private final String mName;

    Platform(Context context, String name) {
        mContext = context;
        mName = name;
    }

    /** No account is ever authorised here. */
    public boolean isValid() {
        return false;
    }

    public void removeAccount() {
    }

    /** Facebook's text goes out through ShareDialog; the others through the system's intents. */
    public void share(ShareParams params) {
        Intent intent;
        if ("Email".equals(mName)) {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                    .putExtra(Intent.EXTRA_SUBJECT, params.title);
        } else if ("ShortMessage".equals(mName)) {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")).putExtra("sms_body", params.text);
        } else if ("Twitter".equals(mName)) {
            intent = new Intent(Intent.ACTION_SEND).setType("text/plain");
        } else {
            return;
        }
        mContext.startActivity(Intent.createChooser(intent.putExtra(Intent.EXTRA_TEXT, params.text), params.title));
    }
}
