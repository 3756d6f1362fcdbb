package com.velrotor.reader.ui;

import android.net.Uri;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.base.network.URLHelper;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.Replace;
import com.velrotor.reader.base.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import okhttp3.Response;

/**
 * Loads the videos of a YouTube channel from the video list server (string youtube_url), newest
 * first. A failed request gives an empty list, so the kiosk loads without video cards.
 */
public class YoutubeContentLoader {

    private static final String TAG = "YoutubeContentLoader";

    /** The channel's videos; a null channel id means the app's own (string youtube_id). */
    public ArrayList<YoutubeContentItem> load(String channelId) {
        ArrayList<YoutubeContentItem> items = new ArrayList<>();
        String id = channelId != null ? channelId : Application.getVR().getString(R.string.youtube_id);
        // The id is URL-encoded before it replaces ID in the template, so characters like & or /
        // cannot split the URL.
        String url = URLHelper.fromTemplate(Replace.of(Application.getVR().getString(R.string.youtube_url))
                .replace("ID", Uri.encode(id))).build();
        Response response = null;
        try {
            // An IOException or JSONException is logged, and the method returns whatever was
            // parsed up to then.
            response = URLHelper.getResponse(url);
            JSONArray videos = new JSONArray(response.body().string());
            for (int i = 0; i < videos.length(); i++) {
                JSONObject video = videos.getJSONObject(i);
                // videoId is required: a video without it throws, which ends the loop but keeps
                // the videos read before it. Other fields default to empty or 0.
                items.add(new YoutubeContentItem(video.getString("videoId"), video.optString("title"),
                        video.optString("category"), video.optString("description"), video.optString("thumbnailUrl"),
                        video.optInt("thumbnailWidth"), video.optInt("thumbnailHeight"), video.optString("date")));
            }
        } catch (IOException | JSONException e) {
            L.logException(TAG, e.getMessage() + ", url=" + url, e);
        } finally {
            // This runs on success and on failure, so the response is released either way.
            Utils.closeQuietly(response);
        }
        // Newest first: yyyy-MM-dd dates sort as text.
        Collections.sort(items, (a, b) -> b.getDate().compareTo(a.getDate()));
        return items;
    }
}
