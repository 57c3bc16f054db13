/*
 * Downloads the app configuration from a URL held in string resources, parses the XML stream into
 * key/value tags and stores them in shared preferences. Each tag becomes a numbered title/value
 * pair, and a separate entry holds the count of pairs. The returned Bundle is always empty, so
 * callers learn the outcome only from the preferences and the log.
 */
package com.renritec.cyber_mondayandroid.rest.action;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.renritec.cyber_mondayandroid.R;
import com.renritec.cyber_mondayandroid.rest.holders.Tag;
import com.renritec.cyber_mondayandroid.rest.network.NetworkConnection;
import com.renritec.cyber_mondayandroid.rest.network.NetworkConnection.Method;
import com.renritec.cyber_mondayandroid.rest.network.NetworkResponse;
import com.renritec.cyber_mondayandroid.rest.parser.AppConfigurationXmlParser;
import com.renritec.cyber_mondayandroid.rest.core.AppLog;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.Header;

public final class AppConfigurationWorker extends BaseWorker
{
	public static Bundle fetchConfiguration(Context context) throws IOException
	{
		Bundle bundle = new Bundle();
		String feedUrlString = context.getResources().getString(R.string.get_app_configuration_url);

		ArrayList<Header> headers;

		headers = BaseWorker.buildHeaders(context);
		NetworkResponse networkResponse = NetworkConnection.request(feedUrlString, Method.GET, headers, true, context);

		AppConfigurationXmlParser appConfigurationXMLHandler = new AppConfigurationXmlParser();
		// The parser reads from the response stream, which is closed at the end of this method.
		ArrayList<Tag> tags = appConfigurationXMLHandler.parse(networkResponse.stream);

		if(tags != null && tags.size() > 0)
		{
			// The preferences file name comes from resources, and mode 0 is Context.MODE_PRIVATE.
			SharedPreferences.Editor editor = context.getSharedPreferences(context.getResources().getString(R.string.preferences_name), 0).edit();
			int tagCount = tags.size();
			String key;

			for(int tagIndex = 0; tagIndex < tagCount; ++tagIndex)
			{
				// Tag i is stored under app_property_title<i> and app_property_value<i>; for
				// example, the third tag uses app_property_title2 and app_property_value2. The old
				// pair is removed and committed before the new one is put.
				key = "app_property_title".concat(Integer.toString(tagIndex));
				editor.remove(key).commit();
				key = "app_property_value".concat(Integer.toString(tagIndex));
				editor.remove(key).commit();

				key = "app_property_title".concat(Integer.toString(tagIndex));
				editor.putString(key, tags.get(tagIndex).key);
				key = "app_property_value".concat(Integer.toString(tagIndex));
				editor.putString(key, tags.get(tagIndex).value);
			}

			// Only indices below the new count are rewritten. Readers must therefore stop at
			// app_property_count and ignore any higher-numbered pairs left in the file.
			editor.remove("app_property_count").commit();
			editor.putInt("app_property_count", tags.size());

			editor.commit();

			AppLog.logMessage("AppConfigurationWorker", "Response from server: Successful ");
		}

		else
		{
			AppLog.logMessage("AppConfigurationWorker", "Response from server: Failure ");
		}

		// The stream is closed on both the success and the failure branch.
		networkResponse.stream.close();
		networkResponse.stream = null;

		return bundle;
	}
}
