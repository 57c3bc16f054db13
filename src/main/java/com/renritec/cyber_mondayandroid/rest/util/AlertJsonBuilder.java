package com.renritec.cyber_mondayandroid.rest.util;

import android.os.Bundle;
import android.text.TextUtils;

import com.renritec.cyber_mondayandroid.rest.core.FormEncoder;
import com.renritec.cyber_mondayandroid.rest.ui.VendorPreferenceFragment;

public final class AlertJsonBuilder
{
  /**
   * Builds {"Alert":[...]} from the bundles. Null or empty input gives {"Alert":[]}. emailOn,
   * pushOn, category and localDealsOn go in unquoted, so they must already be JSON literals.
   */
  public static String toJson(Bundle[] paramArrayOfBundle)
  {
    StringBuilder localStringBuilder = new StringBuilder().append("{\"Alert\":[");
    int i = (paramArrayOfBundle != null) && (paramArrayOfBundle.length > 0) ? paramArrayOfBundle.length : 0;
    for (int j = 0; j < i; j++)
    {
      if (j > 0) {
        localStringBuilder.append(",");
      }
      // Email-only mode overwrites each bundle's flags in place, so callers also see the change.
      if (VendorPreferenceFragment.emailOnlyMode)
      {
        paramArrayOfBundle[j].putString("pushOn", "0");
        paramArrayOfBundle[j].putString("emailOn", "1");
      }
      String str1 = paramArrayOfBundle[j].getString("price");
      // Price is sent as a bare number: "$1,299.00 " becomes 1299.00. A bundle without a price
      // throws here.
      String str2 = str1.replace("$", "").replaceAll(",", "").trim();
      String str3 = paramArrayOfBundle[j].getString("alertType");
      String str4 = FormEncoder.escapeValue(str3, true);
      String str5 = FormEncoder.escapeValue(paramArrayOfBundle[j].getString("manuPartNumber"), true);
      localStringBuilder.append("{\"emailOn\":").append(paramArrayOfBundle[j].getString("emailOn")).append(",\"pushOn\":").append(paramArrayOfBundle[j].getString("pushOn")).append(",\"price\":").append(str2).append(",\"alertType\":").append(str4).append(",\"category\":").append(paramArrayOfBundle[j].getString("category")).append(",\"manuPartNumber\":").append(str5).append(",\"upc\":").append(FormEncoder.escapeValue(paramArrayOfBundle[j].getString("upc"), true)).append(",\"imageURL\":").append(FormEncoder.escapeValue(paramArrayOfBundle[j].getString("imageURL"), true));
      String str6 = paramArrayOfBundle[j].getString("keyword");
      // The keyword is wrapped in quotes without escaping, so embedded double quotes are stripped.
      if ((!TextUtils.isEmpty(str6)) && (str6.contains("\"")))
        str6 = str6.replace("\"", "");
      localStringBuilder.append(",\"keyword\":\"").append(str6 == null ? "" : str6).append("\"");
      localStringBuilder.append(",\"localDealsOn\":").append(paramArrayOfBundle[j].getString("localDealsOn")).append("}");
    }
    // The mode is cleared after every call, so it applies to one build only.
    VendorPreferenceFragment.emailOnlyMode = false;
    localStringBuilder.append("]}");
    return localStringBuilder.toString();
  }
}
