package com.facebook.share.model;

import android.net.Uri;

/**
 * Stand-in for the social network SDK's link share content (the SDK can't be had here): a quote
 * and a link.
 */
public final class ShareLinkContent {
    /**
     * Public fields here; the SDK's class exposes getters.
     */
    public final String quote;
    public final Uri contentUrl;

    private ShareLinkContent(String quote, Uri contentUrl) {
        this.quote = quote;
        this.contentUrl = contentUrl;
    }

    /** Builder of the content. */
    public static final class Builder {
        private String quote;
        private Uri contentUrl;

        public Builder setQuote(String quote) {
            this.quote = quote;
            return this;
        }

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(quote, contentUrl);
        }
    }
}
