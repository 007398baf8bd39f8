// SKELETON (compiles only; issue 7 makes it the stand-in).
package com.facebook.share.model;

public class ShareLinkContent {
    public static class Builder {
        public Builder setContentDescription(String text) { return this; }
        public ShareLinkContent build() { return new ShareLinkContent(); }
    }
}
