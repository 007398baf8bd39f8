// SKELETON (compiles only; issue 7 makes it the stand-in).
package cn.sharesdk.system.email;

import cn.sharesdk.framework.Platform;

public class Email {
    public static final String NAME = "Email";
    public static class ShareParams extends Platform.ShareParams {}
}
