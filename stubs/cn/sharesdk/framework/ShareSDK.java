// Stand-in for ShareSDK (share to social platforms), which needs its sign-in service. Only the
// members the app calls: a share hands the text to the platform's send / mailto: / smsto: intents.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    public static void initSDK(Context context) {
    }

    public static Platform getPlatform(Context context, String name) {
        return new Platform(context, name);
    }
}
