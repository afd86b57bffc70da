/* Stand-in for the Facebook Android SDK (not available here): photos to share. */
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the SDK's class, its photos can't be read back.
 */
public final class SharePhotoContent extends ShareContent {
    private final List<SharePhoto> photos;

    private SharePhotoContent(Builder builder) {
        photos = new ArrayList<SharePhoto>(builder.photos);
    }

    public static class Builder {
        private final List<SharePhoto> photos = new ArrayList<SharePhoto>();

        public Builder addPhoto(SharePhoto photo) {
            photos.add(photo);
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(this);
        }
    }
}
