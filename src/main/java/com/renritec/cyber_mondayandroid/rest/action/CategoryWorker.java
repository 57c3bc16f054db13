/*
 * Downloads the deal category feed, parses it into title/link pairs and saves them in shared
 * preferences as numbered entries plus a count. While saving, it records in AppState the positions
 * of the Stores, Local, My Deals and Online categories. The returned Bundle reports Success and
 * sets the refreshed flag only when at least one category was parsed. DealsWorker later reads
 * these links back by index.
 */
package com.renritec.cyber_mondayandroid.rest.action;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.renritec.cyber_mondayandroid.R;
import com.renritec.cyber_mondayandroid.rest.holders.Link;
import com.renritec.cyber_mondayandroid.rest.network.NetworkConnection;
import com.renritec.cyber_mondayandroid.rest.network.NetworkConnection.Method;
import com.renritec.cyber_mondayandroid.rest.network.NetworkResponse;
import com.renritec.cyber_mondayandroid.rest.parser.DealsCategoryXmlParser;
import com.renritec.cyber_mondayandroid.rest.core.AppLog;
import com.renritec.cyber_mondayandroid.rest.core.AppState;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.Header;

public final class CategoryWorker extends BaseWorker
{
	public static Bundle fetchCategories(Context context) throws IOException
	{
		Bundle bundle = new Bundle();
		String feedUrlString = context.getResources().getString(R.string.category_feed_device);

		ArrayList<Header> headers;

		headers = BaseWorker.buildHeaders(context);
		// The resource string is a path that is appended to the fixed host.
		NetworkResponse networkResponse = NetworkConnection.request("http://www.dealmart.example" + feedUrlString, Method.GET, headers, true, context);

		DealsCategoryXmlParser categoriesXMLHandler = new DealsCategoryXmlParser();
		ArrayList<Link> links = categoriesXMLHandler.parseCategories(networkResponse.stream);

		if(links != null && links.size() > 0)
		{
			SharedPreferences.Editor editor = context.getSharedPreferences(context.getResources().getString(R.string.preferences_name), 0).edit();
			int tagCount = links.size();
			String key;

			for(int tagIndex = 0; tagIndex < tagCount; ++tagIndex)
			{
				// Category i is stored under category_title<i> and category_link<i>. The old
				// values are removed before the new ones are put.
				key = "category_title".concat(Integer.toString(tagIndex));
				editor.remove(key).commit();

				key = "category_link".concat(Integer.toString(tagIndex));
				editor.remove(key).commit();

				// Unescape ampersands in the category title.
				String key1 = links.get(tagIndex).key.replaceAll("&amp;", "&");

				// Titles are matched exactly and case-sensitively after unescaping. A title not
				// found in this feed leaves its previous AppState index unchanged. The index is
				// cast to byte, so positions above 127 would wrap to negative values.
				if(key1.equals("Stores"))
				{
					AppState.storesCategoryIndex = (byte) tagIndex;
				}
				else if(key1.equals("Local"))
				{
					AppState.localCategoryIndex = (byte) tagIndex;
				}
				else if(key1.equals("My Deals"))
				{
					AppState.myDealsCategoryIndex = (byte) tagIndex;
				}
				else if(key1.equals("Online"))
				{
					AppState.onlineCategoryIndex = (byte) tagIndex;
				}

				key = "category_title".concat(Integer.toString(tagIndex));

				editor.putString(key, key1);
				key = "category_link".concat(Integer.toString(tagIndex));
				// Links are trimmed of surrounding whitespace, but titles are stored untrimmed.
				editor.putString(key, links.get(tagIndex).value.trim());
			}

			AppLog.logMessage("DealsCategoryWorker", "Category Count " + links.size());
			editor.remove("category_count").commit();
			// Every successful save also resets the etag entry along with the count.
			editor.remove("etag").commit();
			editor.putInt("category_count", links.size());
			editor.putString("etag", "");

			editor.commit();

			bundle.putBoolean(AppState.categoriesRefreshedKey, true);
			bundle.putString("response_status", "Success");
		}

		else
		{
			// Failure covers both a null list and a feed with no categories.
			bundle.putBoolean(AppState.categoriesRefreshedKey, false);
			bundle.putString("response_status", "Failure");

		}

		networkResponse.stream.close();
		networkResponse.stream = null;

		return bundle;
	}
}
