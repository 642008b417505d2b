package com.drarano.dcc.stub;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stands in for Google Play services' location on the phone (part of the host, which these
 * machines lack): the availability check (GooglePlayServicesUtil), the GoogleApiClient that
 * GoogleApiClient.Builder builds for LocationServices.API, and LocationServices.FusedLocationApi
 * .getLastLocation, as ScanLocationFragment uses them. Play services are present and the client
 * connects at once; the phone's last known position is a setting: the system property
 * dcc.phone.location ("lat,lon"; empty = no fix yet) or setPosition(). Its three shadows are
 * registered by shadows= in src/test/resources/robolectric.properties.
 */
public final class PhoneLocation {
    private static String position = System.getProperty("dcc.phone.location", "");

    private PhoneLocation() {
    }

    /** The phone's last known position as "lat,lon"; null or "" for none. */
    public static synchronized void setPosition(String latLon) {
        position = latLon == null ? "" : latLon;
    }

    private static synchronized Location lastLocation() {
        if (position.isEmpty()) {
            return null;
        }
        String[] latLon = position.split(",");
        // The Location carries only latitude and longitude, with no accuracy and a time of 0,
        // unlike a real fused fix.
        Location location = new Location("fused");
        location.setLatitude(Double.parseDouble(latLon[0].trim()));
        location.setLongitude(Double.parseDouble(latLon[1].trim()));
        return location;
    }

    /** Play services are installed and up to date. */
    @Implements(GooglePlayServicesUtil.class)
    public static class ShadowPlayServicesUtil {
        @Implementation
        protected static int isGooglePlayServicesAvailable(Context context) {
            // Always SUCCESS here; the real GooglePlayServicesUtil checks the device and can also
            // answer codes such as SERVICE_MISSING or SERVICE_VERSION_UPDATE_REQUIRED.
            return ConnectionResult.SUCCESS;
        }
    }

    /** The builder keeps the connection callbacks and builds the stand-in client. */
    @Implements(GoogleApiClient.Builder.class)
    public static class ShadowClientBuilder {
        @RealObject
        private GoogleApiClient.Builder builder;
        private final List<GoogleApiClient.ConnectionCallbacks> callbacks = new ArrayList<>();

        @Implementation
        protected GoogleApiClient.Builder addConnectionCallbacks(GoogleApiClient.ConnectionCallbacks callback) {
            callbacks.add(callback);
            return builder;
        }

        @Implementation
        protected GoogleApiClient build() {
            // This build never checks that an API was added, where the real builder throws without
            // addApi; failure listeners given to the builder are never called.
            return new Client(callbacks);
        }
    }

    /**
     * The fused location provider answers the position setting (zzq is the class of
     * LocationServices.FusedLocationApi in play-services-location 16.0.0).
     */
    @Implements(className = "com.google.android.gms.internal.location.zzq")
    public static class ShadowFusedLocationApi {
        @Implementation
        protected Location getLastLocation(GoogleApiClient client) {
            // The client argument is ignored, so a fix comes back even before connect, where Play
            // services throw for a client that is not connected yet.
            return lastLocation();
        }
    }

    /** A client that connects at once: onConnected follows on the main thread, as on a phone. */
    static class Client extends GoogleApiClient {
        private final List<ConnectionCallbacks> callbacks;
        private volatile boolean connected;

        Client(List<ConnectionCallbacks> callbacks) {
            this.callbacks = callbacks;
        }

        @Override
        public void connect() {
            // Each call posts onConnected again, while a real GoogleApiClient that is already
            // connected or connecting does nothing on connect.
            new Handler(Looper.getMainLooper()).post(() -> {
                connected = true;
                for (ConnectionCallbacks callback : callbacks) {
                    callback.onConnected(null);
                }
            });
        }

        @Override
        public void disconnect() {
            connected = false;
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        // The app uses none of the rest.

        @Override
        public boolean isConnecting() {
            throw unused();
        }

        @Override
        public void reconnect() {
            throw unused();
        }

        @Override
        public boolean hasConnectedApi(Api<?> api) {
            throw unused();
        }

        @Override
        public ConnectionResult getConnectionResult(Api<?> api) {
            throw unused();
        }

        @Override
        public ConnectionResult blockingConnect() {
            throw unused();
        }

        @Override
        public ConnectionResult blockingConnect(long timeout, TimeUnit unit) {
            throw unused();
        }

        @Override
        public PendingResult<Status> clearDefaultAccountAndReconnect() {
            throw unused();
        }

        @Override
        public void stopAutoManage(FragmentActivity activity) {
            throw unused();
        }

        @Override
        public void registerConnectionCallbacks(ConnectionCallbacks callback) {
            throw unused();
        }

        @Override
        public boolean isConnectionCallbacksRegistered(ConnectionCallbacks callback) {
            throw unused();
        }

        @Override
        public void unregisterConnectionCallbacks(ConnectionCallbacks callback) {
            throw unused();
        }

        @Override
        public void registerConnectionFailedListener(OnConnectionFailedListener listener) {
            throw unused();
        }

        @Override
        public boolean isConnectionFailedListenerRegistered(OnConnectionFailedListener listener) {
            throw unused();
        }

        @Override
        public void unregisterConnectionFailedListener(OnConnectionFailedListener listener) {
            throw unused();
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
            throw unused();
        }

        private static UnsupportedOperationException unused() {
            return new UnsupportedOperationException("the app does not use it");
        }
    }
}
