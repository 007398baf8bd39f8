// Stand-in for the Facebook SDK's share dialog, which needs a Facebook sign-in. Only the members the
// app calls: the dialog hands the text to the system's send intent.
package com.facebook.share.model;

public class ShareLinkContent {
    private final String mDescription;

    private ShareLinkContent(String description) {
        mDescription = description;
    }

    public String getContentDescription() {
        return mDescription;
    }

    public static class Builder {
        private String mDescription;

        public Builder setContentDescription(String text) {
            mDescription = text;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(mDescription);
        }
    }
}
