/* Stand-in for the Facebook Android SDK (not available here): one photo to share. */
package com.facebook.share.model;

import android.net.Uri;

/**
 * Unlike the SDK's class, it has no getters and takes no bitmap.
 */
public final class SharePhoto {
    private final String caption;
    private final Uri imageUrl;

    private SharePhoto(Builder builder) {
        caption = builder.caption;
        imageUrl = builder.imageUrl;
    }

    public static class Builder {
        private String caption;
        private Uri imageUrl;

        public Builder setCaption(String caption) {
            this.caption = caption;
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(this);
        }
    }
}
