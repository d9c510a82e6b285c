package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.ShareLinkContent;

/**
 * Stand-in for the social network SDK's share dialog (the SDK can't be had here): it hands the
 * quote and the link on as a plain send intent.
 */
public class ShareDialog {
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Opens the system share chooser, not the SDK's own dialog.
     */
    public void show(ShareLinkContent content) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, content.quote + "\n" + content.contentUrl);
        activity.startActivity(Intent.createChooser(send, null));
    }
}
