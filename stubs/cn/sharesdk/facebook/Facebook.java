// Stand-in for ShareSDK (share to social platforms), which needs its sign-in service. Only the
// members the app calls: a share hands the text to the platform's send / mailto: / smsto: intents.
package cn.sharesdk.facebook;

import cn.sharesdk.framework.Platform;

public class Facebook {
    public static final String NAME = "Facebook";

    public static class ShareParams extends Platform.ShareParams {
    }
}
