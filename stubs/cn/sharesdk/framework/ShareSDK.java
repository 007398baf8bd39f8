// SKELETON (compiles only; issue 7 makes it the stand-in).
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    public static void initSDK(Context context) {}
    public static Platform getPlatform(Context context, String name) { return new Platform(); }
}
