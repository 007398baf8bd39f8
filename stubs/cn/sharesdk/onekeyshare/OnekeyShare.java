// Stand-in for ShareSDK (share to social platforms), which needs its sign-in service. Only the
// members the app calls: a share hands the text to the platform's send / mailto: / smsto: intents.
package cn.sharesdk.onekeyshare;

/** The app builds it but shows its own dialog; nothing to do. */
public class OnekeyShare {
    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
    }
}
