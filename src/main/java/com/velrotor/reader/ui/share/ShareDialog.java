/*
 * Sends an RSS item's title and link as plain text through a chooser, so the user picks the
 * receiving app.
 */
package com.velrotor.reader.ui.share;

import android.app.Activity;
import android.content.Intent;

import com.velrotor.reader.R;
import com.velrotor.reader.base.model.FullRSS;

/**
 * Shares an RSS item's title and link through the system's share sheet.
 */
public class ShareDialog {

    public void share(Activity activity, FullRSS rss) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, rss.getTitle());
        // The body holds the title and link on separate lines; the subject holds the title alone.
        intent.putExtra(Intent.EXTRA_TEXT, rss.getTitle() + "\n" + rss.getUrl());
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.rss_share_title)));
    }
}
