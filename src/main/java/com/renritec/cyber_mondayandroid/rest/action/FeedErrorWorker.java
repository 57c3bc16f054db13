/*
 * Reports a feed error string to the server by URL-encoding it into the query of a GET request;
 * the response is not read, and reportFeedError is the only entry point.
 */
package com.renritec.cyber_mondayandroid.rest.action;

import android.content.Context;
import android.os.Bundle;

import com.renritec.cyber_mondayandroid.rest.network.NetworkConnection;
import com.renritec.cyber_mondayandroid.rest.network.NetworkConnection.Method;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.Header;

/**
 * The worker class for sending error messages to the server.
 */
public final class FeedErrorWorker extends BaseWorker {

    /**
     * This method runs a worker task for sending error messages. It processes error data in the
     * actionBundle and forms a URL to send the error data in a HTTP GET request. If there is an
     * issue in encoding the error data string to UTF-8 format, an UnsupportedEncodingException
     * exception is thrown.
     *
     * @param context The context.
     * @param actionBundle The action bundle.
     *
     * @return Bundle result Bundle
     *
     * @throws UnsupportedEncodingException A problem occurred during encoding the error data string
     *                                      to UTF-8.
     */
    public static Bundle reportFeedError(Context context, Bundle actionBundle)
            throws UnsupportedEncodingException {

        // Get the error data string and encode it to UTF-8 format.
        String errData = actionBundle.getString("feed_error_data");
        // Encoding keeps characters such as spaces and ampersands from breaking the query, so "bad
        // feed & more" becomes "bad+feed+%26+more".
        errData = URLEncoder.encode(errData, "UTF-8");

        // Append the error data string in page.
        StringBuilder requestUrl = new StringBuilder("http://www.deals.example/apperror.php?id=1&data=feed_error_data");
        // The base URL holds the placeholder once, after "data=", so indexOf finds that single
        // spot.
        int pos = requestUrl.indexOf("feed_error_data");
        String urlSection = requestUrl.substring(pos, pos + "feed_error_data".length());
        // urlSection is always the placeholder itself, so the replace swaps exactly its characters
        // for the encoded data, giving "...&data=bad+feed+%26+more".
        requestUrl.replace(pos, pos + urlSection.length(), errData);

        ArrayList<Header> headers = buildHeaders(context);
        NetworkConnection.request(requestUrl.toString(), Method.GET, headers, false,
                context);

        // Always returns null, so callers get no result Bundle and no status from the server.
        return null;
    }
}
