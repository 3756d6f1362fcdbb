package com.velrotor.reader.base.network;

import android.text.TextUtils;

import com.velrotor.reader.base.exception.HttpException;
import com.velrotor.reader.base.utils.Replace;
import com.velrotor.reader.base.utils.User;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Builds server URLs from templated string resources and fetches them. */
public final class URLHelper {
    /**
     * One client is shared by every request. OkHttp clients hold connection pools and threads, so
     * reusing one client avoids a new pool per call.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private URLHelper() {
    }

    /** Fills the placeholders every server URL may hold: USERID, this installation's id. */
    public static Replace addDefaultReplacements(Replace replace) {
        return replace.replace("USERID", User.getUserId());
    }

    public static Replace fromTemplate(Replace replace) {
        return addDefaultReplacements(replace);
    }

    public static Replace urlBuilder(Replace replace) {
        return addDefaultReplacements(replace);
    }

    public static Replace createBuilder(Replace replace) {
        return addDefaultReplacements(replace);
    }

    /** The URL with its default placeholders filled. */
    public static String prepareUrl(String url) {
        // A null URL is returned as null rather than handed to Replace.
        return url == null ? null : addDefaultReplacements(Replace.of(url)).build();
    }

    public static boolean isValidUrl(String url) {
        // Null and empty strings are rejected before parsing. HttpUrl.parse returns null for
        // anything that is not an http or https URL.
        return !TextUtils.isEmpty(url) && HttpUrl.parse(url) != null;
    }

    /** The URL as HTML, one query parameter a line. */
    public static String formatUrl(String url) {
        // Encoding runs first, so every & is already &amp; when the second replace looks for it.
        // For example, a?b=1&c=2 becomes a<br/>?b=1<br/>&amp;c=2.
        return TextUtils.htmlEncode(url).replace("?", "<br/>?").replace("&amp;", "<br/>&amp;");
    }

    /** GET; with checkStatus an answer outside 2xx is closed and thrown as HttpException. */
    public static Response executeRequest(String url, boolean checkStatus) throws IOException {
        Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute();
        if (checkStatus && !response.isSuccessful()) {
            // Closing frees the connection. Code and message come from the status line, so they
            // can still be read afterwards for the exception.
            response.close();
            throw new HttpException(response.code(), response.message() + ", url=" + url);
        }
        // The caller owns the returned response and must close it.
        return response;
    }

    /** GET that throws HttpException for an answer outside 2xx. */
    public static Response request(String url) throws IOException {
        return executeRequest(url, true);
    }

    public static Response getResponse(String url) throws IOException {
        return executeRequest(url, true);
    }
}
