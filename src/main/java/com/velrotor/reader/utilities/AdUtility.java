package com.velrotor.reader.utilities;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.base.network.URLHelper;
import com.velrotor.reader.base.utils.Utils;
import com.velrotor.reader.base.utils.storage.Storage;

import java.io.IOException;

import okhttp3.Response;

/** The ads file of the content server, kept in Storage under ads_file_name. */
public final class AdUtility {

    private AdUtility() {
    }

    public static String getAdsUrl() {
        // The address comes from a string resource.
        return Application.getVR().getString(R.string.url_ads);
    }

    /** Replaces the stored ads file with the one at url; an HTTP error leaves it as it was. */
    public static void downloadAds(String url) throws IOException {
        Response response = null;
        try {
            response = URLHelper.request(url);
            // The body stream is read by the save before the response is closed.
            Storage.getInstance().save(response.body().byteStream(), Application.getVR().getString(R.string.ads_file_name));
        } finally {
            // Runs even when the request or the save throws.
            Utils.closeResponse(response);
        }
    }
}
