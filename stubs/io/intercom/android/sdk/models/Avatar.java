/*
 * Stand-in for Intercom's io.intercom.android.sdk.models.Avatar (not served): a user's picture URL.
 */
package io.intercom.android.sdk.models;

/**
 * toString returns the bare image URL, or null if none was set.
 */
public class Avatar {

    private final String imageUrl;

    private Avatar(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public String toString() {
        return imageUrl;
    }

    public static class Builder {
        private String imageUrl;

        public Builder withImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public Avatar build() {
            return new Avatar(imageUrl);
        }
    }
}
