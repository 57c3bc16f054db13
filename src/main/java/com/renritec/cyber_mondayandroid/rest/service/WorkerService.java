/*
 * Runs background requests on the IntentService's single worker thread. Each intent names a worker
 * type, a receiver, a request id and an optional data bundle. runWorker maps the type to one
 * static worker call, and onHandleIntent turns its return value or exception into a result bundle
 * and code. Every reply carries the request id, so RequestManager can match it to its caller.
 * Intents queue and run one after another, which keeps requests from mixing in the workers' shared
 * static form map.
 */
package com.renritec.cyber_mondayandroid.rest.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.renritec.cyber_mondayandroid.rest.action.AlertWorker;
import com.renritec.cyber_mondayandroid.rest.action.AppConfigurationWorker;
import com.renritec.cyber_mondayandroid.rest.action.CategorySync;
import com.renritec.cyber_mondayandroid.rest.action.CategoryWorker;
import com.renritec.cyber_mondayandroid.rest.action.DealsWorker;
import com.renritec.cyber_mondayandroid.rest.action.DeviceRegistrationRequest;
import com.renritec.cyber_mondayandroid.rest.action.EmailChangeWorker;
import com.renritec.cyber_mondayandroid.rest.action.ExpressPreferencesWorker;
import com.renritec.cyber_mondayandroid.rest.action.FeedErrorWorker;
import com.renritec.cyber_mondayandroid.rest.action.FilterRuleWorker;
import com.renritec.cyber_mondayandroid.rest.action.HistoryWorker;
import com.renritec.cyber_mondayandroid.rest.action.JalnozaWorker;
import com.renritec.cyber_mondayandroid.rest.action.LocalDealsWorker;
import com.renritec.cyber_mondayandroid.rest.action.LocalOffersRequest;
import com.renritec.cyber_mondayandroid.rest.action.NewsDetailRequest;
import com.renritec.cyber_mondayandroid.rest.action.ProductDetailRequest;
import com.renritec.cyber_mondayandroid.rest.action.SearchHintRequest;
import com.renritec.cyber_mondayandroid.rest.action.SearchSync;
import com.renritec.cyber_mondayandroid.rest.action.SubscriptionWorker;
import com.renritec.cyber_mondayandroid.rest.core.AppLog;
import com.renritec.cyber_mondayandroid.rest.exception.ConnectionException;

import org.json.JSONException;

/**
 * Runs the worker that RequestManager asked for and sends its result bundle back through the
 * request's ResultReceiver: code 0 on success, -1 on failure with the error extra 1 for a
 * connection error or 2 for a parse error. Jobs run one at a time, since the workers share
 * static state.
 */
public class WorkerService extends IntentService {

    private static final String TAG = WorkerService.class.getSimpleName();

    /**
     * The name is given to the IntentService's worker thread.
     */
    public WorkerService() {
        super("WorkerService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing type reads as -1, which no case matches, so runWorker throws and the caller
        // gets code -1.
        final int workerType = intent.getIntExtra("com.renritec.cyber_mondayandroid.extras.workerType", -1);
        // May be null; the work still runs, but no result is sent.
        final ResultReceiver receiver = intent.getParcelableExtra("com.renritec.cyber_mondayandroid.extras.receiver");
        final int requestId = intent.getIntExtra("com.renritec.cyber_mondayandroid.extras.requestId", 0);
        // Passed on as is. It is null when the intent carries no bundle, so workers that read it
        // must allow for that.
        final Bundle data = intent.getBundleExtra("com.renritec.cyber_mondayandroid.extras.BundleData");
        // The application context outlives this service, which stops once its queue is empty.
        final Context context = getApplicationContext();

        Bundle result;
        int resultCode = 0;
        try {
            result = runWorker(workerType, context, data);
            // A worker may return null; an empty bundle takes its place so the request id can
            // still be added.
            if (result == null) {
                result = new Bundle();
            }
        } catch (Exception e) {
            AppLog.logErrorWithException(TAG, "worker type " + workerType + " failed", e);
            result = new Bundle();
            resultCode = -1;
            if (e instanceof ConnectionException) {
                result.putInt("com.renritec.cyber_mondayandroid.rest.renritec.extras.error", 1);
            } else if (e instanceof JSONException) {
                result.putInt("com.renritec.cyber_mondayandroid.rest.renritec.extras.error", 2);
            }
        }
        // Added on both paths, after any worker data, so it overwrites a requestId key that a
        // worker might have put.
        result.putInt("com.renritec.cyber_mondayandroid.rest.renritec.extras.requestId", requestId);
        if (receiver != null) {
            receiver.send(resultCode, result);
        }
    }

    private static Bundle runWorker(int workerType, Context context, Bundle data) throws Exception {
        // Types 9, 17 and 18, and any value outside 0 to 21, have no case and fall to default.
        // Types 0, 7, 16, 20 and 21 are not passed the data bundle.
        switch (workerType) {
            case 0:
                return DeviceRegistrationRequest.registerDevice(context);
            case 1:
                return FeedErrorWorker.reportFeedError(context, data);
            case 2:
                return SearchSync.search(context, data);
            case 3:
                return ProductDetailRequest.fetchProductDetails(context, data);
            case 4:
                return DealsWorker.fetchDeals(context, data);
            case 5:
                return NewsDetailRequest.fetchNewsDetails(context, data);
            case 6:
                return SearchHintRequest.fetchSearchHints(context, data);
            case 7:
                return CategorySync.syncCategories(context);
            case 8:
                return LocalDealsWorker.fetchLocalDeals(context, data);
            case 10:
                return EmailChangeWorker.changeEmail(context, data);
            case 11:
                return AlertWorker.executeAlertRequest(context, data);
            case 12:
                return LocalOffersRequest.fetchLocalOffers(context, data);
            case 13:
                return HistoryWorker.handleHistory(context, data);
            case 14:
                return JalnozaWorker.handleJalnozaLogin(context, data);
            case 15:
                return SubscriptionWorker.execute(context, data);
            case 16:
                return CategoryWorker.fetchCategories(context);
            case 19:
                return ExpressPreferencesWorker.handleExpressPreferences(context, data);
            case 20:
                return AppConfigurationWorker.fetchConfiguration(context);
            case 21:
                return FilterRuleWorker.fetchFilterRules(context);
            default:
                throw new IllegalArgumentException("Unknown worker type " + workerType);
        }
    }
}
