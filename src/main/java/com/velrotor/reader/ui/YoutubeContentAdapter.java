/*
 * Lists video items as cards in a RecyclerView, using a larger layout with a description for the
 * first card and a compact layout for the rest. Each bind sets the title, sizes the thumbnail to
 * its reported aspect ratio or 16:9, and loads it with Glide. It also wires the card to open
 * YoutubeDialogActivity with the video id and a shared-element transition from the card. The view
 * type from getItemViewType drives both the layout chosen in onCreateViewHolder and whether
 * onBindViewHolder fills in the description.
 */
package com.velrotor.reader.ui;

import android.app.ActivityOptions;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.view.AspectImageView;

import java.util.ArrayList;

public class YoutubeContentAdapter extends RecyclerView.Adapter<YoutubeContentAdapter.YoutubeViewHolder> {
    /**
     * Replaced by the constructor argument, which is stored by reference rather than copied.
     */
    private ArrayList<YoutubeContentItem> items = new ArrayList<YoutubeContentItem>();
    private BaseActivity activity;

    public YoutubeContentAdapter(BaseActivity baseActivity, ArrayList<YoutubeContentItem> itemsList) {
        this.items = itemsList;
        this.activity = baseActivity;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 has type 0; every other position has type 1.
        if (position == 0) {
            return 0; // first card
        } else {
            return 1; // other cards
        }
    }

    /**
     * Caps the text at 399 characters: a 450-character value is cut to its first 399, while a
     * 400-character value stays whole. An empty value hides the view instead of showing blank
     * space.
     */
    private void setTruncatedText(TextView textView, String value) {
        if (value.length() > 400) {
            value = value.substring(0, 399);
        }
        if (value.length() > 0) {
            textView.setVisibility(View.VISIBLE);
            try {
                textView.setText(value);
            } catch (Exception ex) {
            }
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    private void bindItem(final YoutubeContentItem item, YoutubeViewHolder holder) {
        holder.titleView.setText(item.getTitle());
        if (holder.thumbnailView instanceof AspectImageView) {
            // A thumbnail with a missing or zero dimension falls back to a 16:9 ratio.
            if (item.getThumbnailWidth() > 0 && item.getThumbnailHeight() > 0) {
                ((AspectImageView) holder.thumbnailView).setAspectRatio(item.getThumbnailWidth(), item.getThumbnailHeight());
            } else {
                ((AspectImageView) holder.thumbnailView).setAspectRatio(16, 9);
            }
        }
        // setting thumbnail image
        Glide.with(activity)
                .load(item.getThumbnailUrl())
                .transition(new DrawableTransitionOptions().crossFade(400))
                .into(holder.thumbnailView);
        // click on the card to open the video dialog
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The intent carries only the video id, under "YOUTUBE_VIDEO_ID_DIALOG".
                Intent intent = new Intent();
                intent.setClass(activity, YoutubeDialogActivity.class);
                intent.putExtra("YOUTUBE_VIDEO_ID_DIALOG", item.getVideoId());

                // The card gets the shared transition name just before launch, and the scene
                // transition is built from the card view under that name.
                holder.cardView.setTransitionName(Application.getVR().getString(R.string.t4));
                ActivityOptions activityOptions = ActivityOptions.makeSceneTransitionAnimation(
                        activity,
                        holder.cardView,
                        holder.cardView.getTransitionName());
                activity.startActivity(intent, activityOptions.toBundle());
            }
        });
    }

    @Override
    public void onBindViewHolder(YoutubeViewHolder holder, int position) {

        final YoutubeContentItem item = items.get(position);

        // The first card also gets its description, truncated by setTruncatedText; other cards
        // show only the title and thumbnail.
        if (getItemViewType(position) == 0) {
            bindItem(item, holder);
            holder.descriptionView.setText("\n\n\n\n\n\n\n\n\n");
            setTruncatedText(holder.descriptionView, item.getDescription());
        } else {
            bindItem(item, holder);
        }
    }

    @Override
    public YoutubeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Type 0 inflates the first-card layout and any other type inflates the layout for the
        // remaining cards. The holder looks up the same four ids in either layout, so an id
        // missing from a layout leaves that field null.
        if (viewType == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.u2, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.v2, parent, false);
        }
        return new YoutubeViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class YoutubeViewHolder extends RecyclerView.ViewHolder {
        private CardView cardView;
        private ImageView thumbnailView;
        private TextView titleView;
        private TextView descriptionView;

        /**
         * The card, thumbnail, title and description views are found once here and reused on every
         * rebind.
         */
        public YoutubeViewHolder(View rootView) {
            super(rootView);
            this.titleView = (TextView) rootView.findViewById(R.id.l5);
            this.descriptionView = (TextView) rootView.findViewById(R.id.j5);
            this.thumbnailView = (ImageView) rootView.findViewById(R.id.k5);
            this.cardView = (CardView) rootView.findViewById(R.id.i5);
        }
    }
}
