// SKELETON (compiles only; issue 7 makes it the stand-in).
package cn.sharesdk.framework;

public class Platform {
    public static class ShareParams {
        public void setTitle(String title) {}
        public void setText(String text) {}
        public void setSite(String site) {}
    }
    public boolean isValid() { return false; }
    public void removeAccount() {}
    public void share(ShareParams params) {}
}
