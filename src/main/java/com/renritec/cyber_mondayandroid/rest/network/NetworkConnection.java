/*
 * Sends one HTTP request through HttpURLConnection and hands back the response body either as text
 * or as an in-memory stream. request and requestStreamed only fill defaults and delegate to
 * requestFull, which turns the header list into a map and the parameter map into name-value pairs
 * before executeRequest does the work. executeRequest adds default headers, puts parameters in the
 * query string for GET and DELETE or in a form body for POST and PUT, sets up HTTPS with objects
 * cached in static fields, then reads status and body. Failures, including HTTP error bodies and a
 * 301, leave as a ConnectionException thrown through throwUnchecked, though no method declares it.
 */
package com.renritec.cyber_mondayandroid.rest.network;

import android.content.Context;
import android.util.Log;

import com.renritec.cyber_mondayandroid.rest.exception.ConnectionException;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.Header;
import org.apache.http.message.BasicNameValuePair;

public class NetworkConnection {

    // Constant
    private static final String logTag = NetworkConnection.class.getSimpleName();

    public static NetworkResponse request(final String url, final Method method, final ArrayList<Header> headers, final boolean is_streaming, final Context context) {
        return requestStreamed(url, method, headers, false, is_streaming, context);
    }

    public static NetworkResponse requestStreamed(final String url, final Method method, final ArrayList<Header> headers, final boolean isGZipped, final boolean is_streaming, final Context context) {
        return requestFull(url, method, null, headers, isGZipped, null, is_streaming, context);
    }

    public static NetworkResponse requestFull(final String url, final Method method, final Map<String,String> params, final ArrayList<Header> headers, final boolean isGZipped, final String jsonData, final boolean is_streaming, final Context context) {

        // Variables
        int index, total;
        // The map keeps one value per header name; for a repeated name the last one in the list
        // wins.
        HashMap<String, String> header_map = new HashMap<String, String>();
        Header header;
        ArrayList<BasicNameValuePair> params_list = null;

        // Convert the array list of headers into hash map
        if (headers != null) {
            for (index = 0; index < headers.size(); ++index) {
                header = headers.get(index);
                header_map.put(header.getName(), header.getValue());
            }
        }

        // Convert the parameters into array list
        if (params != null && !params.isEmpty()) {
            params_list = new ArrayList<BasicNameValuePair>();

            // Keys are copied into a list so pairs can be built by index; order follows the map's
            // own key order.
            ArrayList<String> key_set = new ArrayList<String>(params.keySet());
            total = key_set.size();
            String each_key;
            for (index = 0; index < total; ++index) {
                each_key = key_set.get(index);
                params_list.add(new BasicNameValuePair(each_key, params.get(each_key)));
            }
        }

        return executeRequest(context, url, method, params_list, header_map, isGZipped, jsonData, is_streaming);
    }

    private static NetworkResponse executeRequest(final Context context, String url, final Method method, final ArrayList<BasicNameValuePair> params, HashMap<String, String> headers, final boolean isGZipped, final String jsonData, final boolean is_streaming) {

        // Variables
        HttpURLConnection http_connection = null;
        NetworkResponse http_response = null;
        HttpsURLConnection https_connection;
        StringBuilder request_params;
        BasicNameValuePair pair;
        int index, total;

        try {

            // Default request headers
            String userAgent = UserAgent.getUserAgent(context);

            if (headers == null) {
                headers = new HashMap<String, String>();
            }

            // These defaults overwrite any User-Agent or Accept-Charset the caller passed, because
            // put replaces an existing key.
            headers.put("User-Agent", userAgent);

            if (isGZipped) {
                headers.put("Accept-Encoding", "gzip");
            }
            headers.put("Accept-Charset", "UTF-8");

            // Encode the parameters
            request_params = new StringBuilder();
            // Each name and value is URL-encoded and followed by "&", so {q: "a b"} yields
            // "q=a+b&" with the trailing separator kept.
            if (params != null && !params.isEmpty()) {

                // Append the parameters to URLs
                total = params.size();
                for (index = 0; index < total; ++index) {
                    pair = params.get(index);
                    request_params.append(URLEncoder.encode(pair.getName(), "UTF-8"));
                    request_params.append("=");
                    request_params.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
                    request_params.append("&");
                }
            }

            // Create the connection object based on the request method
            URL connection_url = null;
            switch (method) {
                case GET:
                case DELETE:

                    // Append the parameters to URL
                    if (request_params.length() > 0) {
                        // Parameters go into the query string; for example "/items" with {id: 5}
                        // becomes "/items?id=5&".
                        url = url + "?" + request_params.toString();
                    }

                    // Now create Connection object with actual URL
                    connection_url = new URL(url);
                    http_connection = (HttpURLConnection)connection_url.openConnection();

                    // Make this null,
                    // so that it will not be processed further
                    request_params = null;
                    break;

                case POST:
                case PUT:

                    // Now create Connection object with actual URL
                    connection_url = new URL(url);
                    http_connection = (HttpURLConnection)connection_url.openConnection();

                    // Some settings for post and put
                    http_connection.setDoOutput(true);

                    // Then, move the data into intended variable
                    if (request_params.length() > 0) {
                        request_params = new StringBuilder(request_params.toString());

                        // Form parameters take priority: when both params and jsonData are given,
                        // only the form body is sent.
                        headers.put("Content-Type", "application/x-www-form-urlencoded");
                        // The parameters are already URL-encoded and so ASCII, making the byte
                        // count equal the character count, for example 6 for "q=a+b&".
                        headers.put("Content-Length", String.valueOf(request_params.toString().getBytes().length));
                    }
                    else if (jsonData != null) {
                        // The JSON text is sent as is; no Content-Type or Content-Length is added
                        // here, so a caller needing one passes it in headers.
                        request_params = new StringBuilder(jsonData);
                    }
                    else {
                        request_params = null;
                    }
                    break;

                default:

                    // Make this null,
                    // so that it will not be processed further
                    request_params = null;
            }

            // Set the request method
            http_connection.setRequestMethod(method.toString());

            // Check for protocol being HTTPS or not,
            // If it is HTTPS, then set the SSL factory and hostname verifier
            if (connection_url.getProtocol().equals("https")) {
                https_connection = (HttpsURLConnection)http_connection;

                // SSL settings using the platform's trusted certificates
                if (sSocketFactory == null) {
                    SSLContext sc = SSLContext.getInstance("SSL");
                    // Null key and trust managers make the context use the platform's defaults.
                    sc.init(null, null, new SecureRandom());
                    // Created on the first HTTPS request and reused by every later one, since the
                    // field is static.
                    sSocketFactory = sc.getSocketFactory();
                }
                https_connection.setSSLSocketFactory(sSocketFactory);

                // Verify host names
                if (sVerifier == null) {
                    sVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
                }
                https_connection.setHostnameVerifier(sVerifier);
            }

            // Add headers, if it is not blank
            Map.Entry<String, String> entry;
            Set<Map.Entry<String, String>> set;
            if (!headers.isEmpty()) {
                set = headers.entrySet();
                for (Map.Entry<String, String> each_entry : set) {
                    entry = each_entry;
                    // Properties are added before anything is sent; they cannot be added once the
                    // connection is open.
                    http_connection.addRequestProperty(entry.getKey(), entry.getValue());
                }
            }

            http_connection.setConnectTimeout(60000); // timeout
            http_connection.setReadTimeout(60000);     // timeout

            if (method == Method.POST || method == Method.PUT) {
                if (request_params != null) {
                    OutputStream output = null;

                    try {
                        output = http_connection.getOutputStream();
                        // The body is written and the stream closed before the response is read;
                        // an IOException from close is ignored, while one from write reaches the
                        // outer catch.
                        output.write(request_params.toString().getBytes());
                    } finally {
                        if (output != null) {
                            try {
                                output.close();
                            } catch (IOException ex) {
                            }
                        }
                    }
                }
            }

            // Now get the response
            String encoding;
            boolean isGZip;
            int status_code;
            // Reading a header field sends the request and loads the response, so the status code
            // below is already available.
            encoding = http_connection.getHeaderField("Content-Encoding");
            status_code = http_connection.getResponseCode();

            // Check for GZip support
            isGZip = false;
            // Only an explicit gzip Content-Encoding turns on decompression; isGZipped only asks
            // the server for it.
            if (encoding != null && encoding.equalsIgnoreCase("gzip")) {
                isGZip = true;
            }

            // If permanently moved, report the new location
            if (status_code == HttpURLConnection.HTTP_MOVED_PERM) {
                // Only status 301 is checked here; the redirect constructor keeps the Location
                // value and sets the status code to 301.
                String location = http_connection.getHeaderField("Location");
                throw throwUnchecked(new ConnectionException("New location : " + location, location));
            }

            // If there is an error body, throw it as the exception message
            String message = null;
            // A non-null error stream means the server sent an error status with a body; that text
            // becomes the exception message and status_code is kept with it.
            InputStream error_stream = http_connection.getErrorStream();
            if (error_stream != null) {
                message = readText(error_stream, isGZip);
                throw throwUnchecked(new ConnectionException(message, status_code));
            }
            else {
                // Store these values into network response
                message = null;
                ByteArrayInputStream localStream = null;
                // Streaming mode still reads the whole body, but into memory, because the
                // connection is closed in the finally block before the caller reads it.
                if (is_streaming) {
                    localStream = readBytes(http_connection.getInputStream(), isGZip);
                }
                else {
                    message = readText(http_connection.getInputStream(), isGZip);
                }

                http_connection.getHeaderFields();
                // Exactly one of message and localStream is non-null, depending on is_streaming.
                http_response = new NetworkResponse(message, localStream);
            }
        } catch (IOException ex) {
            Log.e(logTag, "IOException", ex);
            // The original exception is kept as the cause; this also covers getInputStream failing
            // on error statuses that sent no body.
            throw throwUnchecked(new ConnectionException(ex));
        } catch (KeyManagementException ex) {
            Log.e(logTag, "KeyManagementException", ex);
            throw throwUnchecked(new ConnectionException(ex));
        } catch (NoSuchAlgorithmException ex) {
            Log.e(logTag, "NoSuchAlgorithmException", ex);
            throw throwUnchecked(new ConnectionException(ex));
        } finally {
            if (http_connection != null) {
                // Runs on every path, so the connection is not kept open past the call.
                http_connection.disconnect();
            }
        }
        return http_response;
    }

    /**
     * Decodes the body as UTF-8 line by line and ends every line with "\n", so "a\r\nb" becomes
     * "a\nb\n" and an empty body gives an empty string.
     */
    private static String readText(final InputStream input_stream, final boolean isGZip) throws IOException {

        // Variables
        String temp_string;
        StringBuilder message = null;
        InputStream current_stream = input_stream;
        BufferedReader buffer_reader = null;

        // If the input stream is in GZIP format
        // Then, get the input stream as GZIP
        if (isGZip) {
            current_stream = new GZIPInputStream(input_stream);
        }
        try {
            // Initialize buffered reader
            buffer_reader = new BufferedReader(new InputStreamReader(current_stream, "UTF-8"));

            // Then get stream data as string
            message = new StringBuilder();
            while ((temp_string = buffer_reader.readLine()) != null) {
                message.append(temp_string).append("\n");
            }
            return message.toString();
        } finally {
            if (buffer_reader != null) {
                buffer_reader.close();
            }
            // Closing the reader already closes current_stream; the extra closes cover a reader
            // that was never built and the raw stream under a GZIP wrapper.
            current_stream.close();

            if (isGZip) {
                input_stream.close();
            }
        }
    }

    /**
     * Copies the whole body, decompressed when isGZip is set, into a byte array in 1024-byte
     * chunks and returns a stream over that copy, which stays readable after the connection is
     * closed.
     */
    private static ByteArrayInputStream readBytes(final InputStream input_stream, final boolean isGZip) throws IOException {

        // Variables
        int length;
        InputStream current_stream = input_stream;
        ByteArrayOutputStream local_stream = null;

        // If the input stream is in GZIP format
        // Then, get the input stream as GZIP
        if (isGZip) {
            current_stream = new GZIPInputStream(input_stream);
        }
        try {
            // Then copy stream data into memory
            local_stream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            while (( length = current_stream.read(buffer) ) >= 0) {
                local_stream.write(buffer, 0, length);
            }
            local_stream.flush();
            return new ByteArrayInputStream(local_stream.toByteArray());
        } finally {
            current_stream.close();

            if (isGZip) {
                input_stream.close();
            }
        }
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException throwUnchecked(final Throwable thrown) throws T {
        // The cast to T is erased, so the checked exception is rethrown as is while the compiler,
        // inferring T as unchecked at the call site, asks for no throws clause; the
        // RuntimeException return type lets callers write throw throwUnchecked(...) so the
        // compiler sees the path end.
        throw (T) thrown;
    }

    // Method
    public enum Method {
        /**
         * Constant names are passed straight to setRequestMethod, so they must match HTTP verbs.
         */
        GET, POST, PUT, DELETE;
    }

    /**
     * Shared by all requests; both stay null until the first HTTPS request sets them.
     */
    private static SSLSocketFactory sSocketFactory;
    private static HostnameVerifier sVerifier;
}
