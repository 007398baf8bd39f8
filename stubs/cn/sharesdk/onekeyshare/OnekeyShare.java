// SKELETON (compiles only; issue 7 makes it the stand-in).
package cn.sharesdk.onekeyshare;

public class OnekeyShare {
    public void disableSSOWhenAuthorize() {}
    public void setTitle(String title) {}
}
