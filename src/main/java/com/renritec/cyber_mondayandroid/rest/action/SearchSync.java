/*
 * Runs a product search: fills a URL template from values in the request Bundle, fetches the
 * results as text, parses them and returns status, error fields and paging values in a new Bundle.
 * storeResults then writes every parsed Product into the product details table tagged "search".
 * The static clear_existing flag links the two methods: search sets it from the requested page and
 * storeResults reads it to decide whether earlier search rows are deleted first, so search must
 * set it before storeResults runs.
 */
package com.renritec.cyber_mondayandroid.rest.action;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.renritec.cyber_mondayandroid.rest.data.provider.ProductDetailsTable;
import com.renritec.cyber_mondayandroid.rest.holders.Product;
import com.renritec.cyber_mondayandroid.rest.network.NetworkConnection;
import com.renritec.cyber_mondayandroid.rest.network.NetworkResponse;
import com.renritec.cyber_mondayandroid.rest.parser.ProductSearchParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;

public final class SearchSync extends BaseWorker {


    /**
     * Static, so shared by all calls; true only when page "1" was requested explicitly.
     */
    private static boolean clear_existing = true;
    /**
     * Sync
     */
    public static Bundle search(final Context context, final Bundle bundle) throws OperationApplicationException, RemoteException, UnsupportedEncodingException, JSONException {

        // Create bundle
        Bundle dataBundle = new Bundle();

        String search_text = bundle.getString("searchtext");
        // searchtext must be present, since URLEncoder.encode does not accept null; for example
        // "red shoes" becomes "red+shoes".
        search_text = URLEncoder.encode(search_text,"UTF-8");


        StringBuilder url = new StringBuilder("http://api.dealsite.example/search?searchtext=search_text&page=page_num&numResults=num_Results&newsResults=news_Results&extResults=ext_Results&offset=search_offset&start=search_start&end=search_end");

        // Each placeholder is located with indexOf and replaced over its own length, here 11 for
        // "search_text"; the later lengths 8, 11, 12, 11, 13, 12 and 10 match their tokens the
        // same way.
        int start_index = url.indexOf("search_text");
        url.replace(start_index, start_index + 11, search_text);

        start_index  = url.indexOf("page_num");
        String pageNum = bundle.getString("page");
        String encoded_page_num = "1";
        if(!TextUtils.isEmpty(pageNum))
        {
            encoded_page_num = pageNum;
        }
        url.replace(start_index, start_index + 8, encoded_page_num);
        // A missing page still requests page 1 in the URL but sets clear_existing to false, so old
        // search rows are kept; only the exact string "1" clears them.
        if(TextUtils.isEmpty(pageNum)|| !pageNum.equals("1")) {
            clear_existing = false;
        }
        else {
            clear_existing = true;
        }

        start_index = url.indexOf("num_Results");
        String min = bundle.getString("numResults");
        // Absent or empty count values default to "0" here and in the following placeholders,
        // while page alone defaults to "1".
        String encoded_min = "0";
        if(!TextUtils.isEmpty(min))
        {
            encoded_min = min;
        }
        url.replace(start_index, start_index + 11, encoded_min);

        start_index = url.indexOf("news_Results");
        min = bundle.getString("newsResults");
        encoded_min = "0";
        if(!TextUtils.isEmpty(min))
        {
            encoded_min = min;
        }
        url.replace(start_index, start_index + 12, encoded_min);

        start_index = url.indexOf("ext_Results");
        min = bundle.getString("extResults");
        encoded_min = "0";
        if(!TextUtils.isEmpty(min))
        {
            encoded_min = min;
        }
        url.replace(start_index, start_index + 11, encoded_min);

        start_index  = url.indexOf("search_offset");
        String offset = bundle.getString("offset");
        String encoded_offset = "0";
        if(!TextUtils.isEmpty(offset))
        {
            encoded_offset = offset;
        }
        url.replace(start_index, start_index + 13, encoded_offset);



        start_index  = url.indexOf("search_start");
        String start = bundle.getString("start");
        String encoded_start = "0";
        if(!TextUtils.isEmpty(start))
        {
            encoded_start = start;
        }
        url.replace(start_index, start_index + 12, encoded_start);



        start_index  = url.indexOf("search_end");
        String end = bundle.getString("end");
        String encoded_end = "0";
        if(!TextUtils.isEmpty(end))
        {
            encoded_end = end;
        }
        url.replace(start_index, start_index + 10, encoded_end);



        NetworkResponse response_content;
        String response_string;

        // Request headers
        ArrayList<Header> headers = buildHeaders(context);

        // This is a non-streaming call, so the body arrives in response_content.body. Network and
        // HTTP errors surface as ConnectionException even though they are not declared.
        response_content = NetworkConnection.request(url.toString(), NetworkConnection.Method.GET, headers, Boolean.FALSE, context);
        response_string = response_content.body;

        // Parse response
        HashMap<String, Object> response = ProductSearchParser.parseSearch(response_string, "searchResults");

        // The parser's map must contain response_status, since equals is called on it below;
        // error_code and error_msg may end up null in the Bundle.
        String response_status = (String) response.get("response_status");
        dataBundle.putString("response_status", response_status);
        dataBundle.putString("error_code", (String) response.get("error_code"));
        dataBundle.putString("error_msg",  (String) response.get("error_msg"));

        // Paging values are copied only on success; their keys match the ones read from the input
        // Bundle, so the result can be passed back as the next request unchanged.
        if (response_status.equals("Success")) {
            String end_str = (String)response.get("end");
            dataBundle.putString("end",end_str);

            end_str = (String)response.get("extResults");
            dataBundle.putString("extResults",end_str);
            end_str = (String)response.get("newsResults");
            dataBundle.putString("newsResults",end_str);
            end_str = (String)response.get("numResults");
            dataBundle.putString("numResults",end_str);
            end_str = (String)response.get("offset");

            dataBundle.putString("offset",end_str);
            end_str = (String)response.get("page");
            dataBundle.putString("page",end_str);
            end_str = (String)response.get("start");
            dataBundle.putString("start",end_str);


        }

        // Runs whatever the status; without a search_list the batch holds only the delete for page
        // 1, or nothing at all.
        storeResults(response, context);

        return dataBundle;
    }


    private static void storeResults(HashMap<String, Object> response_content, final Context context) throws OperationApplicationException, RemoteException {

        int i;
        // The parser is expected to store an ArrayList of Product under "search_list"; a missing
        // entry gives total 0.
        ArrayList<Product> search_list = (ArrayList<Product>) response_content.get("search_list");
        int total = search_list != null ? search_list.size() : 0;

        Product product;

        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

        // Delete previous search results when the first page is loaded
        if (clear_existing)
        {
            // Only rows tagged 'search' are removed, matching the "search" tag given to each
            // insert below, so products stored under other types stay.
            batch.add(ContentProviderOperation.newDelete(ProductDetailsTable.CONTENT_URI).withSelection("PRODUCT_TYPE='search'",null).build());
        }
        for (i = 0; i < total; ++i) {
            product = (Product)search_list.get(i);
            ProductDetailsTable.addInsertOperation(ProductDetailsTable.CONTENT_URI, batch, product, "search");
        }

        ContentResolver contentResolver = context.getContentResolver();
        contentResolver.applyBatch("com.renritec.cyber_mondayandroid.rest.data.provider.DatabaseProvider", batch);

        // Clear all the data
        response_content.clear();
        if (search_list != null) {
            search_list.clear();
        }
    }


}
