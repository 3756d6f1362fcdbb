package com.velrotor.reader.ui;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.velrotor.reader.R;

/**
 * The video a YouTube card was tapped for (extra YOUTUBE_VIDEO_ID_DIALOG), shown as a dialog.
 * No video player is built in: it names the video; a tap outside closes it.
 */
public class YoutubeDialogActivity extends AppCompatActivity {

    /**
     * Intent extra key for the video id; callers must use this constant.
     */
    public static final String YOUTUBE_VIDEO_ID_DIALOG = "YOUTUBE_VIDEO_ID_DIALOG";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.youtube_dialog);
        String videoId = getIntent().getStringExtra(YOUTUBE_VIDEO_ID_DIALOG);
        // Without a video id there is nothing to show, so the dialog closes before any text is
        // set.
        if (videoId == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.youtube_dialog_video_id)).setText(videoId);
    }
}
