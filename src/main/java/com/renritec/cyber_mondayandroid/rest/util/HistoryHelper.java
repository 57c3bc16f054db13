/*
 * Records a viewed or scanned item as history, either in the local content provider or by sending
 * it to the server. saveHistory chooses the path from the stored JALNOZA_LOGIN_ID preference. On
 * the upload path, uploadHistory turns the Bundle into JSON with one of the three list builders
 * and wrapHistoryJson, then hands it to RequestManager. Every entry Bundle must carry HISTORY_TYPE
 * set to NewsHistory, ProductHistory or QRCodeHistory, compared without case, for its fields to be
 * read. The list builders are public and take arrays, so several entries can be joined into one
 * list.
 */
package com.renritec.cyber_mondayandroid.rest.util;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.RemoteException;

import com.renritec.cyber_mondayandroid.rest.core.AppLog;
import com.renritec.cyber_mondayandroid.rest.core.FormEncoder;
import com.renritec.cyber_mondayandroid.rest.core.PreferencesHelper;
import com.renritec.cyber_mondayandroid.rest.data.provider.HistoryTable;
import com.renritec.cyber_mondayandroid.rest.data.requestmanager.RequestManager;
import com.renritec.cyber_mondayandroid.rest.holders.HistoryItem;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public final class HistoryHelper {
	public static boolean enabled = false;
	
	/**
	 * Sends one entry: the Bundle is put in a one-element array so the builders written for lists
	 * can be reused. When no network is available nothing is queued, and since saveHistory keeps
	 * no local copy on this path, the entry is then not stored anywhere.
	 */
	private static void uploadHistory(Context context, Bundle b) {
		Bundle[] b0 = new Bundle[1];
		b0[0] = b;
		String type = b.getString("HISTORY_TYPE");
		String jsonData = "";
		if (type.equalsIgnoreCase("NewsHistory")) {
			jsonData = wrapHistoryJson(newsHistoryJson(b0));
		} else if (type.equalsIgnoreCase("ProductHistory")) {
			jsonData = wrapHistoryJson(productHistoryJson(b0));
		} else if (type.equalsIgnoreCase("QRCodeHistory")) {
			jsonData = wrapHistoryJson(qrCodeHistoryJson(b0));
		}
		if (NetworkUtils.isNetworkAvailable(context)) {
			Bundle extras = new Bundle();
			RequestManager rm = RequestManager.getInstance(context);
			// The request reads its payload from these two extras; the mode byte is passed through
			// as it stands.
			extras.putString("historyworkerjsondata", jsonData);
			extras.putByte("historyworkermode", (byte) 4);
			rm.requestSendHistory(extras);
		}
	}
	
	/**
	 * Builds the member text "ProductHistory":[{...},...] with one object per Bundle; a null or
	 * empty array gives "ProductHistory":[]. A comma is written before every element after the
	 * first, so no trailing comma appears.
	 */
	public static String productHistoryJson(Bundle[] b) {
		StringBuilder sb = new StringBuilder();
		sb.append("\"").append("ProductHistory").append("\":");
		sb.append("[");
		int n = 0;
		if (b != null && b.length > 0) { n = b.length; }
		for (int i = 0; i < n; i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append("{");
			sb.append("\"pictureURL\":").append(FormEncoder.escapeValue(b[i].getString("IMAGE_URL"), true));
			{
				// Price is written unquoted, as a bare JSON number, so the currency sign and
				// thousands separators are stripped first: "$1,299.99 " becomes 1299.99. PRICE
				// must be present, because replace is called on it directly.
				String price = b[i].getString("PRICE");
				price = price.replace("$", "").replaceAll(",", "").trim();
				sb.append(",\"price\":").append(price);
			}
			// The seller count is also written unquoted and unescaped, so it must already be
			// numeric text for the result to stay valid JSON.
			sb.append(",\"numOfSellers\":").append(b[i].getString("NUM_OF_SELLER"));
			sb.append(",\"productId\":").append(FormEncoder.escapeValue(b[i].getString("HISTORY_ITEM_ID"), true));
			sb.append(",\"scanCode\":").append(FormEncoder.escapeValue(b[i].getString("SCAN_CODE"), true));
			sb.append(",\"creationDate\":").append(FormEncoder.escapeValue(b[i].getString("CREATION_DATE"),true));
			sb.append(",\"title\":").append(FormEncoder.escapeValue(b[i].getString("HISTORY_TITLE"), true));
			sb.append("}");
		}
		sb.append("]");
		return sb.toString();
	}
	/**
	 * Same list shape as productHistoryJson under the key QRCodeHistory, holding only the creation
	 * date and the scanned code as QRCodeURL.
	 */
	public static String qrCodeHistoryJson(Bundle[] b) {
		StringBuilder sb = new StringBuilder();
		sb.append("\"").append("QRCodeHistory").append("\":");
		sb.append("[");
		int n = 0;
		if (b != null && b.length > 0) { n = b.length; }
		for (int i = 0; i < n; i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append("{");
			sb.append("\"creationDate\":").append(FormEncoder.escapeValue(b[i].getString("CREATION_DATE"), true));
			sb.append(",\"QRCodeURL\":");
			sb.append(FormEncoder.escapeValue(b[i].getString("SCAN_CODE"), true));
			sb.append("}");
		}
		sb.append("]");
		return sb.toString();
	}
	/**
	 * Same list shape as productHistoryJson under the key NewsHistory; HISTORY_ITEM_ID is sent as
	 * newsId.
	 */
	public static String newsHistoryJson(Bundle[] b) {
		StringBuilder sb = new StringBuilder();
		sb.append("\"").append("NewsHistory").append("\":");
		sb.append("[");
		int n = 0;
		if (b != null && b.length > 0) { n = b.length; }
		for (int i = 0; i < n; i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append("{");
			sb.append("\"newsId\":").append(FormEncoder.escapeValue(b[i].getString("HISTORY_ITEM_ID"), true));
			sb.append(",\"creationDate\":").append(FormEncoder.escapeValue(b[i].getString("CREATION_DATE"), true));
			sb.append("}");
		}
		sb.append("]");
		return sb.toString();
	}
	/**
	 * Makes a full JSON document from one builder's output: "NewsHistory":[...] becomes
	 * {"History":{"NewsHistory":[...]}}. The argument must be a single name-value member, not an
	 * object.
	 */
	public static String wrapHistoryJson(String value) {
		StringBuilder sb = new StringBuilder();
		sb.append("{\"History\":{");
		sb.append(value);
		sb.append("}}");
		return sb.toString();
	}
	
	/**
	 * With no JALNOZA_LOGIN_ID, the entry goes to the local database. With one, it is only
	 * uploaded and no local copy is kept.
	 */
	public static void saveHistory(Context context, Bundle b) {
		SharedPreferences preferences = PreferencesHelper.getPreferences(context);
		String jalnozaId = preferences.getString("JALNOZA_LOGIN_ID", null);
		if (jalnozaId == null) {
			// Not logged in: keep the history in the local database
			HistoryItem item = new HistoryItem();
			ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
			String type = b.getString("HISTORY_TYPE");
			// News entries copy the full set of article fields, product entries the scan and
			// pricing fields, and QR entries only the code and date; keys missing from the Bundle
			// come back as null.
			if (type.equalsIgnoreCase("NewsHistory")) {
				item = new HistoryItem();
				item.type = "NewsHistory";
				item.itemId = b.getString("HISTORY_ITEM_ID");
				item.title = b.getString("HISTORY_TITLE");
				item.imageUrl = b.getString("IMAGE_URL");
				item.price = b.getString("PRICE");
				item.shortTitle = b.getString("SHORT_TITLE");
				item.category = b.getString("CATEGORY");
				item.pubDate = b.getString("PUB_DATE");
				item.expirationDate = b.getString("EXPIRATION_DATE");
				item.shipping = b.getString("SHIPPING");
				item.content = b.getString("CONTENT");
				item.link = b.getString("LINK");
				item.manuPartNumber = b.getString("MANU_PART_NUMBER");
				item.guid = b.getString("GUID");
				item.brand = b.getString("BRAND");
				item.vendor = b.getString("VENDER");
				item.creationDate = b.getString("CREATION_DATE");
			} else if (type.equalsIgnoreCase("ProductHistory")) {
				item = new HistoryItem();
				item.type = "ProductHistory";
				item.itemId = b.getString("HISTORY_ITEM_ID");
				item.creationDate = b.getString("CREATION_DATE");
				item.title = b.getString("HISTORY_TITLE");
				item.imageUrl = b.getString("IMAGE_URL");
				item.price = b.getString("PRICE");
				item.scanCode = b.getString("SCAN_CODE");
				item.numOfSellers = b.getString("NUM_OF_SELLER");
			} else if (type.equalsIgnoreCase("QRCodeHistory")) {
				item = new HistoryItem();
				item.type = "QRCodeHistory";
				item.scanCode = b.getString("SCAN_CODE");
				item.creationDate = b.getString("CREATION_DATE");
			} else if (type.equalsIgnoreCase("WishHistory")) {
			
			}
			// One insert operation is queued and applied as a batch against the provider
			// authority; a failure is only logged, so the caller is not told the entry was not
			// saved.
			HistoryTable.addInsertOperation(HistoryTable.contentUri, operations, item);
			
			try {
				context.getContentResolver().applyBatch("com.renritec.cyber_mondayandroid.rest.data.provider.DatabaseProvider", operations);
			} catch (RemoteException e) {
				AppLog.logErrorWithException("HistoryHelper", "saveHistoryInDB()", e);
			} catch (OperationApplicationException e) {
				AppLog.logErrorWithException("HistoryHelper", "saveHistoryInDB()", e);
			}
		} else {
			uploadHistory(context, b);
		}
	}
	
	/**
	 * Shared formatter behind getCurrentDate, which renders the device's current local date as the
	 * year, two-digit month and two-digit day joined by hyphens.
	 */
	private static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	public static String getCurrentDate() {
		Calendar cal = Calendar.getInstance();
		return (dateFormat.format(cal.getTime()));
	}
}
