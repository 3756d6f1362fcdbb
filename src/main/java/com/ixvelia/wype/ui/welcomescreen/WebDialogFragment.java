/*
 * Shows a web page inside an alert dialog: newInstance stores the URL in the fragment's arguments,
 * and onCreateDialog reads it back to load a WebView set as the dialog's view. Because the URL
 * lives in the arguments, a recreated dialog loads the same page again.
 */
package com.ixvelia.wype.ui.welcomescreen;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.DialogFragment;

/**
 * A dialog showing one web page (the onboarding page), closed with its OK button.
 */
public class WebDialogFragment extends DialogFragment {

    private static final String ARG_URL = "url";

    public static WebDialogFragment newInstance(String url) {
        WebDialogFragment fragment = new WebDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        WebView webView = new WebView(requireContext());
        // A plain WebViewClient keeps link taps inside this WebView instead of handing them to a
        // browser app.
        webView.setWebViewClient(new WebViewClient());
        // requireArguments throws when the fragment was built without arguments, so create it
        // through newInstance.
        webView.loadUrl(requireArguments().getString(ARG_URL));
        // The OK button has no listener; pressing it just dismisses the dialog.
        return new AlertDialog.Builder(requireContext())
                .setView(webView)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
