/*
 * Stand-in for Google Play services' fused location provider, the on-device service that is absent
 * under Robolectric (there play-services-location's callbacks never fire and its tasks never finish).
 * A Robolectric shadow of FusedLocationProviderClient: the calls the screens make hand on to
 * Android's LocationManager GPS provider, which Robolectric hosts, so a location set there (as the
 * device's GPS would, with ShadowLocationManager.simulateLocation) reaches the app.
 * Registered for every Robolectric run in src/test/resources/robolectric.properties.
 */
package com.demo.gpi.stubs;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FusedLocationProviderClient.class)
public class ShadowFusedLocationProviderClient {

    private static LocationManager gps() {
        return (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
    }

    // The GPS listener that stands for each callback, shared by every client as the service is
    private static final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    @Implementation
    protected Task<Void> requestLocationUpdates(
            LocationRequest request, LocationCallback callback, Looper looper) {
        // A callback requested again replaces its earlier request
        removeLocationUpdates(callback);
        LocationListener listener = location -> callback.onLocationResult(
                LocationResult.create(Collections.singletonList(location)));
        listeners.put(callback, listener);
        gps().requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getFastestInterval(), 0f,
                listener, looper);
        return Tasks.forResult(null);
    }

    @Implementation
    protected Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null) {
            gps().removeUpdates(listener);
        }
        return Tasks.forResult(null);
    }

    @Implementation
    protected Task<Location> getLastLocation() {
        return Tasks.forResult(gps().getLastKnownLocation(LocationManager.GPS_PROVIDER));
    }
}
