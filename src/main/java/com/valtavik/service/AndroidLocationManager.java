/*
 * Tracks the device position for Unity code through one shared instance. start asks for
 * coarse-location permission on the UI thread, and once it is granted, registers this object as a
 * listener with every provider. It then seeds the position from the most accurate last known fix.
 * The listener callbacks overwrite the stored Location and move the status to Running. Callers
 * poll getStatus, hasLocation and the coordinate getters, and stop clears everything so that start
 * can be called again.
 */
package com.valtavik.service;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.valtavik.activities.MainActivity;
import com.valtavik.utils.Log;
import com.valtavik.utils.PermissionManager;
import com.unity3d.player.UnityPlayer;

import java.util.List;

public class AndroidLocationManager implements LocationListener {
    /**
     * getStatus exposes these states as plain ints from 0 to 3, so reordering or renumbering them
     * changes what callers receive.
     */
    private enum LocationServiceStatus {
        Stopped( 0 ),
        Initializing( 1 ),
        Running( 2 ),
        Failed( 3 );

        private final int value;

        LocationServiceStatus(int value) {
            this.value = value;
        }

        public int toInt() { return value; }
    }

    private LocationManager locationManager;
    private Location location = null;
    private LocationServiceStatus status = LocationServiceStatus.Stopped;

    private static AndroidLocationManager instance;
    /**
     * The instance is created on the first call, and every later call returns that same object
     * with its current state.
     */
    public static AndroidLocationManager getInstance() {
        if (instance == null)
            instance = new AndroidLocationManager();
        return instance;
    }

    /**
     * Simply start location service
     */
    public void start() {
        // start only proceeds from Stopped; after a Failed attempt it refuses until stop() resets
        // the status.
        if (status != LocationServiceStatus.Stopped) {
            Log.e("Location manager already started");
            return;
        }
        status = LocationServiceStatus.Initializing;
        Log("Initializing");

        // The permission request goes through MainActivity's PermissionManager on the UI thread,
        // so everything after it runs later, in the result callback.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // we need to request permissions
                ((MainActivity)UnityPlayer.currentActivity).getPermissionManager().requestPermissions(
                        new String[] { Manifest.permission.ACCESS_COARSE_LOCATION },
                        new PermissionManager.PermissionResult() {
                            @Override
                            public void onResult(String[] ungranted) {
                                // stop() before the answer leaves the service stopped.
                                if (status != LocationServiceStatus.Initializing) return;
                                // A null or empty ungranted array means the permission was
                                // granted; any ungranted entry leads to Failed.
                                if (ungranted == null || ungranted.length < 1) {
                                    locationManager = (LocationManager) UnityPlayer.currentActivity.getSystemService( Context.LOCATION_SERVICE );
                                } else {
                                    locationManager = null;
                                }

                                if (locationManager == null) {
                                    Log.e("Can't get location manager");
                                    status = LocationServiceStatus.Failed;
                                    return;
                                }

                                // Counts only the providers that accepted registration; a provider
                                // that throws is logged and skipped.
                                int providersCount = 0;
                                for (String provider : locationManager.getAllProviders()) {
                                    try {
                                        // A minimum time of 0 and a minimum distance of 0 ask for
                                        // every update the provider produces.
                                        locationManager.requestLocationUpdates(provider, 0, 0, AndroidLocationManager.this);
                                        Log("Request location update for " + provider);
                                        ++providersCount;
                                    } catch (Exception e) {
                                        Log("Cant request location updates for " + provider + ". " + e);
                                    }
                                }

                                // Seeding from a cached fix lets hasLocation and Running hold
                                // right away, without waiting for the first callback.
                                location = getBestLocation();
                                // The attempt fails only when there is no cached fix and no
                                // provider registered. With registrations but no fix, the status
                                // stays Initializing until onLocationChanged runs.
                                if (location == null && providersCount == 0) {
                                    status = LocationServiceStatus.Failed;
                                    stopListening();
                                } else if (location != null) {
                                    onLocationChanged(location);
                                }
                            }
                        });
            }
        });
    }

    /**
     * Resetting to Stopped also makes a permission callback still pending return early, because it
     * checks for Initializing.
     */
    public void stop() {
        stopListening();
        locationManager = null;
        location = null;

        status = LocationServiceStatus.Stopped;
    }

    public double getLatitude() {
        // Returns 0 when there is no fix, which is a valid coordinate, so callers should check
        // hasLocation first.
        return location != null ? location.getLatitude() : 0d;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0d;
    }

    private void stopListening() {
        Log("Stop listening");

        // The null check covers the case where stop or a failed start runs before a
        // LocationManager was obtained.
        if (locationManager != null)
            locationManager.removeUpdates( this );
    }

    public int getStatus() { return status.toInt(); }
    public boolean hasLocation() { return location != null; }


    /**
     * Location listener
     */

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // This only logs; the registration and the service status are left unchanged.
        Log.e("Location of " + provider + " status changed to " + status + ". Disabling.");
    }

    @Override
    public void onProviderEnabled(String provider) {
        Log("Provider " + provider + " available now");
    }

    @Override
    public void onProviderDisabled(String provider) {
        Log.e("Location provider " + provider + " disabled");
    }

    @Override
    public void onLocationChanged(Location location) {
        Log("Changed new location");
        // Each fix replaces the previous one regardless of accuracy, and it sets Running even if
        // the status was Initializing.
        this.location = location;
        status = LocationServiceStatus.Running;
    }

    /**
     * Get the best location among all available providers
     * @return best location or null if not found
     */
    private Location getBestLocation() {
        // Picks the cached fix with the smallest accuracy radius. For example, gps at 20 m beats
        // network at 500 m; on a tie, the provider listed later wins because of the <= comparison.
        List<String> providers = locationManager.getAllProviders();
        if (providers == null || providers.size() == 0)
            return null;

        Location res = null;
        for (String p : providers) {
            Location l = null;

            try {
                // A provider may throw here, for example without permission. It is then treated as
                // having no fix, rather than aborting the search.
                l = locationManager.getLastKnownLocation( p );
                Log("Got last known location for " + p + "? " + (l != null));
            } catch (Exception e) {
                Log("Exception in " + p + " on last known location: " + e);
            }

            if (l != null && (res == null || l.getAccuracy() <= res.getAccuracy()))
                res = l;
        }

        return res;
    }

    /**
     * Prefixes each debug message with the component tag. Error messages call
     * com.valtavik.utils.Log.e directly and carry no prefix.
     */
    private static void Log(String str) {
        com.valtavik.utils.Log.d("[Location] " + str);
    }
}
