// SKELETON (compiles only; issue 7 makes it the stand-in).
package cn.sharesdk.facebook;

import cn.sharesdk.framework.Platform;

public class Facebook {
    public static final String NAME = "Facebook";
    public static class ShareParams extends Platform.ShareParams {}
}
