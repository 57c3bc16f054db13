// Stand-in for Google Play services' GoogleApiClient: logs the APIs it is built with and its
// connects and disconnects.
package com.google.android.gms.common.api;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class GoogleApiClient {
    private final List<Api> apis;

    GoogleApiClient(List<Api> apis) {
        this.apis = apis;
    }

    /**
     * No connection is made or reported here; the real connect works asynchronously and calls its
     * connection listeners.
     */
    public void connect() {
        for (Api api : apis) {
            Log.d("GoogleApiClient", "connect " + api.name);
        }
    }

    public void disconnect() {
        Log.d("GoogleApiClient", "disconnect");
    }

    public static final class Builder {
        private final List<Api> apis = new ArrayList<Api>();

        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(apis);
        }
    }
}
