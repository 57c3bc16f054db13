/*
 * Serializes an array of alert Bundles into a JSON object whose one array property holds an object
 * per bundle, built by string concatenation. Text fields such as alert type, part number, UPC and
 * image URL pass through FormEncoder.escapeValue with true, while the flag, price and category
 * values are written unquoted. The shared VendorPreferenceFragment.emailOnlyMode flag is read for
 * every bundle and then reset, so it affects only a single call.
 */
package com.renritec.cyber_mondayandroid.rest.util;

import android.os.Bundle;
import android.text.TextUtils;

import com.renritec.cyber_mondayandroid.rest.core.FormEncoder;
import com.renritec.cyber_mondayandroid.rest.ui.VendorPreferenceFragment;

public final class AlertJsonBuilder
{
  public static String toJson(Bundle[] alerts)
  {
    StringBuilder json = new StringBuilder().append("{\"Alert\":[");
    // A null or empty array gives a count of 0, and the result is {"Alert":[]}.
    int count = (alerts != null) && (alerts.length > 0) ? alerts.length : 0;
    for (int index = 0; index < count; index++)
    {
      if (index > 0) {
        json.append(",");
      }
      // In email-only mode each bundle is changed in place, so the caller's bundles also end up
      // with push off and email on.
      if (VendorPreferenceFragment.emailOnlyMode)
      {
        alerts[index].putString("pushOn", "0");
        alerts[index].putString("emailOn", "1");
      }
      String price = alerts[index].getString("price");
      // Removes the dollar sign and thousands commas so the price is written as a bare number,
      // e.g. "$1,299.99" becomes 1299.99.
      String priceNumber = price.replace("$", "").replaceAll(",", "").trim();
      String alertType = alerts[index].getString("alertType");
      String quotedAlertType = FormEncoder.escapeValue(alertType, true);
      String quotedPartNumber = FormEncoder.escapeValue(alerts[index].getString("manuPartNumber"), true);
      json.append("{\"emailOn\":").append(alerts[index].getString("emailOn")).append(",\"pushOn\":").append(alerts[index].getString("pushOn")).append(",\"price\":").append(priceNumber).append(",\"alertType\":").append(quotedAlertType).append(",\"category\":").append(alerts[index].getString("category")).append(",\"manuPartNumber\":").append(quotedPartNumber).append(",\"upc\":").append(FormEncoder.escapeValue(alerts[index].getString("upc"), true)).append(",\"imageURL\":").append(FormEncoder.escapeValue(alerts[index].getString("imageURL"), true));
      String keyword = alerts[index].getString("keyword");
      // Double quotes are dropped, not escaped, because the keyword is wrapped in literal quotes
      // below.
      if ((!TextUtils.isEmpty(keyword)) && (keyword.contains("\"")))
        keyword = keyword.replace("\"", "");
      json.append(",\"keyword\":\"").append(keyword == null ? "" : keyword).append("\"");
      json.append(",\"localDealsOn\":").append(alerts[index].getString("localDealsOn")).append("}");
    }
    // Cleared after every call, even when there were no alerts.
    VendorPreferenceFragment.emailOnlyMode = false;
    json.append("]}");
    return json.toString();
  }
}
