// Stand-in for com.google.android.gms.plus.Plus (play-services-plus, which no registry serves),
// written from its caller SplashscreenFragment: only the members it calls. API is a real Api, so
// GoogleApiClient.Builder.addApi(Plus.API).build() works; its client never connects.
package com.google.android.gms.plus;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;

public final class Plus {

    private static final Api.ClientKey<PlusClient> CLIENT_KEY = new Api.ClientKey<>();

    private static final Api.AbstractClientBuilder<PlusClient, Api.ApiOptions.NoOptions> CLIENT_BUILDER =
            new Api.AbstractClientBuilder<PlusClient, Api.ApiOptions.NoOptions>() {
                @Override
                public PlusClient buildClient(Context context, Looper looper, ClientSettings settings, Api.ApiOptions.NoOptions options,
                                              GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener listener) {
                    return new PlusClient(context, looper, settings, callbacks, listener);
                }
            };

    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("Plus.API", CLIENT_BUILDER, CLIENT_KEY);

    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");

    public static final Account AccountApi = new Account();

    private Plus() {
    }

    public static final class Account {

        /**
         * Empty in this stub; the Google Play services method removes the default account the user
         * chose for the app.
         */
        public void clearDefaultAccount(GoogleApiClient client) {
        }

        /**
         * This stub only disconnects; the Google Play services method also revokes the app's
         * access and returns a PendingResult.
         */
        public void revokeAccessAndDisconnect(GoogleApiClient client) {
            client.disconnect();
        }
    }

    private static final class PlusClient extends GmsClient<IInterface> {

        PlusClient(Context context, Looper looper, ClientSettings settings,
                   GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener listener) {
            super(context, looper, 2, settings, callbacks, listener);
        }

        @Override
        protected IInterface createServiceInterface(IBinder binder) {
            return null;
        }

        @Override
        protected String getServiceDescriptor() {
            return "com.google.android.gms.plus.internal.IPlusService";
        }

        @Override
        protected String getStartServiceAction() {
            return "com.google.android.gms.plus.service.START";
        }
    }
}
