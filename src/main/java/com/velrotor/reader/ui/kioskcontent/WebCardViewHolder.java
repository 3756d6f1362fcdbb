/*
 * Holds the card, progress bar and WebView of a web card, looked up once when the holder is built.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.cardview.widget.CardView;

import com.velrotor.reader.R;

public class WebCardViewHolder extends ViewHolder {

    public final CardView card;
    public final ProgressBar progress;
    public final WebView webView;

    public WebCardViewHolder(View itemView) {
        super(itemView);
        card = (CardView) mView.findViewById(R.id.web_card);
        // Both lookups run inside the card, so the card must exist.
        progress = (ProgressBar) card.findViewById(R.id.web_card_progress);
        webView = (WebView) card.findViewById(R.id.web_card_web_view);
    }
}
