// SKELETON (compiles only; issue 7 makes it the stand-in).
package cn.sharesdk.system.text;

import cn.sharesdk.framework.Platform;

public class ShortMessage {
    public static final String NAME = "ShortMessage";
    public static class ShareParams extends Platform.ShareParams {}
}
