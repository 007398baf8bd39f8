// SKELETON (compiles only; issue 7 makes it the stand-in).
package cn.sharesdk.twitter;

import cn.sharesdk.framework.Platform;

public class Twitter {
    public static final String NAME = "Twitter";
    public static class ShareParams extends Platform.ShareParams {}
}
