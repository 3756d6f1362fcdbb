/*
 * Binds a list of RSS teasers into a RecyclerView and picks one of three card layouts per item
 * from its image shape and whether it has an image URL. Creating and binding the view holders are
 * both handed to the RssCardHelper obtained from CustomClassOverrider, so the adapter itself only
 * chooses layouts, runs an entry animation and reports changed items. The list is held by
 * reference, so updateRssTeasers depends on the caller having changed FullRSS objects inside that
 * same list.
 */
package com.velrotor.reader.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.base.model.FullRSS;
import com.velrotor.reader.ui.kioskcontent.RssCardViewHolder;
import com.velrotor.reader.ui.rss.CustomClassOverrider;

import java.util.List;

public class RssContentAdapter extends RecyclerView.Adapter<RssCardViewHolder> {

    private final List<FullRSS> rssList;
    private final RssCardHelper cardHelper;
    /**
     * Highest adapter position that has already run the entry animation. Starting at 1 means
     * positions 0 and 1 never animate, and each later position animates only the first time it is
     * bound while scrolling forward.
     */
    private int lastAnimatedPosition = 1;
    private LayoutInflater inflater;

    public RssContentAdapter(BaseActivity activity, List<FullRSS> fullRssList) {
        this.inflater = activity.getLayoutInflater();
        this.cardHelper = CustomClassOverrider.Companion.getRssCardHelper(activity);
        this.rssList = fullRssList;
    }

    @Override
    public void onBindViewHolder(RssCardViewHolder holder, int position) {
        if (holder.cardFrame != null) {
            // Reads the item by adapter position rather than by the bind argument, and passes null
            // to the helper if that position lies past the end of the list.
            FullRSS fullRSS = holder.getAdapterPosition() < rssList.size() ? rssList.get(holder.getAdapterPosition()) : null;
            cardHelper.bind(fullRSS, rssList, null, holder, false);
        }

        // Example: with lastAnimatedPosition at 4, binding position 5 animates it and raises the
        // mark to 5, while scrolling back to position 3 does not animate.
        if (holder.getAdapterPosition() > lastAnimatedPosition) {
            Animation animation = AnimationUtils.loadAnimation(Application.getAppContext(), com.velrotor.reader.R.anim.e);
            holder.cardFrame.startAnimation(animation);
            lastAnimatedPosition = holder.getAdapterPosition();
        }
    }

    @Override
    public RssCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types come from getItemViewType: 2 for a near-square or portrait image, 1 when there is
        // no image URL, and any other value for the remaining items.
        if (viewType == 2) {
            View view = inflater.inflate(com.velrotor.reader.R.layout.a2, parent, false);
            return cardHelper.createViewHolder(view);
        } else if (viewType == 1) {
            View view = inflater.inflate(com.velrotor.reader.R.layout.b2, parent, false);
            return cardHelper.createViewHolder(view);
        } else {
            View view = inflater.inflate(com.velrotor.reader.R.layout.c2, parent, false);
            return cardHelper.createViewHolder(view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        FullRSS rssItem = rssList.get(position);

        FullRSS.ImageSize imageSize = rssItem.getImageSize();
        // Type 2 when the width is under 1.1 times the height. For example, 100x95 gives 100 <
        // 104.5 and qualifies, while 200x100 fails and falls through to the URL check, as does a
        // size with a zero side.
        if (imageSize.width > 0 && imageSize.height > 0 && imageSize.width < 1.1f * imageSize.height) {
            return 2;
        } else if (rssItem.getImageUrl() == null || rssItem.getImageUrl().length() <= 0) {
            return 1;
        } else {
            return 0;
        }
    }

    void updateRssTeasers() {
        for (int i = 0; i < getItemCount(); i++) {
            FullRSS item = i < rssList.size() ? rssList.get(i) : null;

            // Only items whose hasChanged reports true are redrawn, and the item itself is passed
            // as the change payload.
            if (item != null && item.hasChanged()) {
                this.notifyItemChanged(i, item);
            }
        }
    }

    @Override
    public int getItemCount() {
        return rssList.size();
    }
}
