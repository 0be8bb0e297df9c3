/*
 * Hosts the four tab fragments in a ViewPager and keeps this device's GPS position in two static
 * fields that other classes read. onCreate sets up the pager, then starts GPS updates at once if
 * fine location is already granted, or asks for that permission first. The result handler
 * continues that path for its own request code and forwards every other code to the attached
 * fragments. Each fix overwrites both fields, and onDestroy unregisters the listener.
 */
package com.ralbedex.apps.location.sharing.sms.locator.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.ralbedex.apps.location.sharing.sms.locator.R;
import com.ralbedex.apps.location.sharing.sms.locator.fragments.DiscoverFragment;
import com.ralbedex.apps.location.sharing.sms.locator.fragments.InboxFragment;
import com.ralbedex.apps.location.sharing.sms.locator.fragments.OutboxFragment;
import com.ralbedex.apps.location.sharing.sms.locator.fragments.RequestLocationFragment;

/**
 * The launcher activity: pages through the four screens and keeps this device's last location,
 * which SmsAdapter.getRoute reads; 0.0 means no fix yet.
 */
public class LocationSMS extends AppCompatActivity implements LocationListener {

    /**
     * Static so any class can read them without a reference to the activity; they keep the last
     * fix until one overwrites them.
     */
    public static double latitude, longitude;
    /**
     * Separates the activity's own request from fragment requests in onRequestPermissionsResult,
     * so a fragment that asked with this code would never get its result.
     */
    private static final int LOCATION_PERMISSION_REQUEST = 2;
    /**
     * Sets both the page count and the tab titles; getItem maps positions 0 to 2 and sends every
     * other position to the discover page, so a fifth title would show a second discover page.
     */
    private static final String[] TITLES = {"Request Location", "Inbox", "Outbox", "Discover"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_sms);

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new RequestLocationFragment();
                    case 1:
                        return new InboxFragment();
                    case 2:
                        return new OutboxFragment();
                    default:
                        return new DiscoverFragment();
                }
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            requestLocationUpdates();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST);
        }
    }

    /**
     * The fragments ask for their permissions through this activity, so their results reach them
     * only from here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == LOCATION_PERMISSION_REQUEST) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestLocationUpdates();
            }
            // Returning here keeps the location result from reaching the fragments.
            return;
        }
        // Each attached fragment sees every forwarded result and has to check the request code
        // itself.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @SuppressWarnings("MissingPermission")
    private void requestLocationUpdates() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Seeding from the cached GPS fix fills the coordinates before the first live update; with
        // no cached fix they stay 0.0 until one arrives.
        Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (last != null) {
            onLocationChanged(last);
        }
        // The 10000 ms and 10 m values are minimum spacing between updates in time and distance,
        // not a fixed rate.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 10, this);
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops the location manager from calling back into a destroyed activity and
        // rewriting the shared coordinates.
        super.onDestroy();
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Only GPS fixes reach here, since GPS is the only provider this listener is registered
        // with.
        latitude = location.getLatitude();
        longitude = location.getLongitude();
    }

    /**
     * Provider status changes are ignored, so a disabled provider leaves the last stored
     * coordinates in place.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
