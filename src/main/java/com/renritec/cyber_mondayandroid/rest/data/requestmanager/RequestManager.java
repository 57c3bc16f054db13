/*
 * Process-wide entry point for background requests. Each public request method picks a worker type
 * code and a return format and calls startWorker. startWorker sends WorkerService an intent that
 * carries those codes, the parameter bundle, a random request id and a result receiver bound to
 * this manager. Started intents are kept by request id, so a matching request that is still
 * pending returns the existing id instead of starting another. Results arrive through
 * dispatchResult, which drops the pending entry and passes the id, code and data to each live
 * listener, held weakly so listeners can be garbage collected unremoved.
 */
package com.renritec.cyber_mondayandroid.rest.data.requestmanager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;

import com.renritec.cyber_mondayandroid.rest.service.WorkerService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public class RequestManager extends BaseRequestManager {
    /**
     * Created lazily by getInstance and reused for the life of the process.
     */
    private static RequestManager instance;
    private static Random random;
    private static final String TAG = RequestManager.class.getSimpleName();
    /**
     * Application context, so the singleton does not keep the caller's activity alive.
     */
    private Context context;
    /**
     * Intents started and not yet answered, keyed by request id; startWorker searches it for
     * duplicates and dispatchResult removes entries.
     */
    private SparseArray<Intent> pendingIntents;
    /**
     * Created on the thread that first calls getInstance, which must have a Looper; it is handed
     * to the receiver.
     */
    private Handler handler;
    private RequestResultReceiver receiver;
    private ArrayList<WeakReference<RequestListener>> listeners;

    static {
        RequestManager.random = new Random();
    }

    private RequestManager(final Context context) {
        this.handler = new Handler();
        this.receiver = new RequestResultReceiver(this, this.handler);
        this.context = context.getApplicationContext();
        this.pendingIntents = new SparseArray<>();
        this.listeners = new ArrayList<>();
    }

    /**
     * Adds the listener once: an existing entry whose referent equals it makes the call return,
     * and null is ignored. Cleared references are passed over here and pruned only in
     * dispatchResult.
     */
    public final void addListener(final RequestListener listener) {
        synchronized (this.listeners) {
            if (!this.listeners.isEmpty()) {
                final Iterator<WeakReference<RequestListener>> iterator = this.listeners
                        .iterator();
                while (iterator.hasNext()) {
                    final WeakReference<RequestListener> reference = iterator.next();
                    if (reference != null && reference.get() != null && listener != null && reference.get().equals(listener)) {
                        return;
                    }
                }
            }
            if (listener != null) {
                this.listeners.add(new WeakReference<>(listener));
            }
        }
    }

    /**
     * Removes only the first live entry equal to the listener; addListener keeps at most one such
     * entry.
     */
    public final void removeListener(final RequestListener listener) {
        synchronized (this.listeners) {
            for (int size = this.listeners.size(), i = 0; i < size; ++i) {
                final RequestListener current = this.listeners.get(i).get();
                if (current != null && current.equals(listener)) {
                    this.listeners.remove(i);
                    break;
                }
            }
        }
    }

    protected final void dispatchResult(final int resultCode, final Bundle results) {
        final int requestId = results.getInt("com.renritec.cyber_mondayandroid.rest.renritec.extras.requestId");
        // The pending entry is removed before listeners run, so a listener that repeats the same
        // request starts a new worker rather than getting this finished id back.
        this.pendingIntents.remove(requestId);
        synchronized (this.listeners) {
            for (int i = 0; i < this.listeners.size(); ++i) {
                final RequestListener callback = this.listeners.get(i).get();
                // a listener that has been garbage collected is dropped from the list
                if (callback != null) {
                    callback.onRequestResult(requestId, resultCode, results);
                }
                else {
                    this.listeners.remove(i);
                    // Steps back after a removal so the entry that shifted into slot i is not
                    // skipped: with listeners A, cleared, B, slot 1 is removed and B, now in slot
                    // 1, is still called.
                    --i;
                }
            }
        }
    }

    /**
     * Each request method maps to a worker type and a return format of 1 or 0. Several share a
     * type, such as 11 for alert list, create, delete and update, and 13 for history list, delete
     * and send, so only the params bundle and format tell them apart.
     */
    public final int getCategoryUpdates() {
        return this.startWorker(16, 1, null);
    }

    public final int registerUser() {
        return this.startWorker(0, 1, null);
    }

    public final int requestAppConfiguration() {
        return this.startWorker(20, 1, null);
    }

    public final int sendFeedError(final Bundle params) {
        return this.startWorker(1, 0, params);
    }

    public final int requestSearch(final Bundle params) {
        return this.startWorker(2, 1, params);
    }

    public final int requestProductDetails(final Bundle params) {
        return this.startWorker(3, 1, params);
    }

    public final int getDealList(final Bundle params) {
        return this.startWorker(4, 1, params);
    }

    public final int getNewsDetails(final Bundle params) {
        return this.startWorker(5, 1, params);
    }

    public final int requestSearchHints(final Bundle params) {
        return this.startWorker(6, 1, params);
    }

    public final int requestCategorySync(final Bundle params) {
        return this.startWorker(7, 0, params);
    }

    public final int requestType17(final Bundle params) {
        return this.startWorker(17, 0, params);
    }

    public final int requestLocalDeals(final Bundle params) {
        return this.startWorker(8, 1, params);
    }

    public final int requestAlertList(final Bundle params) {
        return this.startWorker(11, 1, params);
    }

    public final int changeEmail(final Bundle params) {
        return this.startWorker(10, 0, params);
    }

    public final int requestCreateAlert(final Bundle params) {
        return this.startWorker(11, 1, params);
    }

    public final int requestType18(final Bundle params) {
        return this.startWorker(18, 1, params);
    }

    public final int requestExpressPreferences(final Bundle params) {
        return this.startWorker(19, 1, params);
    }

    public final int requestDeleteAlerts(final Bundle params) {
        return this.startWorker(11, 1, params);
    }

    public final int requestUpdateAlert(final Bundle params) {
        return this.startWorker(11, 0, params);
    }

    public final int requestLocalOffers(final Bundle params) {
        return this.startWorker(12, 1, params);
    }

    public final int requestHistoryList(final Bundle params) {
        return this.startWorker(13, 1, params);
    }

    public final int requestDeleteHistory(final Bundle params) {
        return this.startWorker(13, 1, params);
    }

    public final int requestSendHistory(final Bundle params) {
        return this.startWorker(13, 1, params);
    }

    public final int requestJalnozaLogin(final Bundle params) {
        return this.startWorker(14, 1, params);
    }

    public final int requestSubscription(final Bundle params) {
        return this.startWorker(15, 1, params);
    }

    public final int getFilterRule() {
        return this.startWorker(21, 0, null);
    }

    private int startWorker(final int workerType, final int returnFormat, Bundle bundleData) {
        int requestId = 0;
        int i = 0;
        final int size = this.pendingIntents.size();
        if (bundleData == null) {
            bundleData = new Bundle();
        }
        // Bundle does not override equals, so a pending intent matches only when the caller passes
        // the same Bundle object with the same type and format. A null bundle is replaced by a new
        // one on each call and so always starts a new worker.
        for (; i < size; ++i) {
            final Intent preparedIntent = this.pendingIntents.valueAt(i);
            if (preparedIntent.getIntExtra("com.renritec.cyber_mondayandroid.extras.workerType", -1) == workerType
                    && preparedIntent.getIntExtra("com.renritec.cyber_mondayandroid.extras.ReturnFormat", -1) == returnFormat
                    && preparedIntent.getBundleExtra("com.renritec.cyber_mondayandroid.extras.BundleData").equals(bundleData)) {
                return this.pendingIntents.keyAt(i);
            }
        }
        // Ids are drawn from 0 to 999999.
        requestId = RequestManager.random.nextInt(1000000);
        final Intent serviceIntent = new Intent(this.context, WorkerService.class);
        serviceIntent.putExtra("com.renritec.cyber_mondayandroid.extras.workerType", workerType);
        serviceIntent.putExtra("com.renritec.cyber_mondayandroid.extras.receiver", this.receiver);
        serviceIntent.putExtra("com.renritec.cyber_mondayandroid.extras.requestId", requestId);
        serviceIntent.putExtra("com.renritec.cyber_mondayandroid.extras.ReturnFormat", returnFormat);
        serviceIntent.putExtra("com.renritec.cyber_mondayandroid.extras.BundleData", bundleData);
        Log.d(TAG, "before SkeletonService start service");
        this.context.startService(serviceIntent);
        // Recorded after the service is started so that dispatchResult can clear it by this id.
        this.pendingIntents.append(requestId, serviceIntent);
        return requestId;
    }

    /**
     * Only the first caller's context is used; later calls return the same instance and ignore
     * their context.
     */
    public static RequestManager getInstance(final Context context) {
        if (RequestManager.instance == null) {
            RequestManager.instance = new RequestManager(context);
        }
        return RequestManager.instance;
    }
}
