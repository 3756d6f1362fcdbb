/*
 * Binds a YouTube item to a video card: title, optional category subtitle, sized thumbnail, and a
 * click that opens YoutubeDialogActivity with the video id. The card is the shared element of a
 * scene transition into that screen.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.app.ActivityOptions;
import android.content.Intent;
import android.view.View;

import com.bumptech.glide.Glide;
import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.view.AspectImageView;
import com.velrotor.reader.ui.YoutubeContentItem;
import com.velrotor.reader.ui.YoutubeDialogActivity;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

public class YouTubeCardHelper {

    private BaseActivity activity;

    public YouTubeCardHelper(BaseActivity activity) {
        this.activity = activity;
    }

    public void bind(final YoutubeContentItem item, final VideoCardViewHolder holder) {
        holder.title.setText(item.getTitle());
        // The subtitle view may be absent from the layout, so it is set only when present, and an
        // empty or null category hides it.
        if(holder.subtitle!=null) {
            String category = item.getCategory();
            if (category != null && category.length() > 0) {
                holder.subtitle.setText(category);
                holder.subtitle.setVisibility(View.VISIBLE);
            } else {
                holder.subtitle.setVisibility(View.GONE);
            }
        }

        if (holder.image instanceof AspectImageView) {
            // Only positive thumbnail sizes are used, and otherwise the image falls back to a 16:9
            // ratio so the card keeps a height before the image loads.
            if (item.getThumbnailWidth() > 0 && item.getThumbnailHeight() > 0) {
                ((AspectImageView) holder.image).setAspectRatio(item.getThumbnailWidth(), item.getThumbnailHeight());
            } else {
                ((AspectImageView) holder.image).setAspectRatio(16, 9);
            }
        }

        // The thumbnail fades in over 400 ms, and the request is tied to the application context
        // rather than the activity.
        Glide.with(Application.getAppContext()).load(item.getThumbnailUrl()).transition(
                new DrawableTransitionOptions().crossFade(400)).into(holder.image);

        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, YoutubeDialogActivity.class);
                intent.putExtra("YOUTUBE_VIDEO_ID_DIALOG", item.getVideoId());

                //Set the transition for the animation
                holder.card.setTransitionName(Application.getVR().getString(R.string.youtube_transition_name));
                // The transition name is set just before this call so the options animate the card
                // under the name taken from the string resource.
                ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(activity, holder.card, holder.card.getTransitionName());
                activity.startActivity(intent, options.toBundle());
            }
        });
    }
}
