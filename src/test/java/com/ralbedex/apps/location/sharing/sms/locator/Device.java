/*
 * Prepares the phone side of a Robolectric run. setUp must come before the other helpers: it
 * registers the content provider, installs a paused queue for AsyncTask work and resets the shared
 * coordinates. The insert helpers write rows through the application's content resolver. start
 * builds LocationSMS and then drains work with flush, so the screens have finished loading when it
 * returns.
 */
package com.ralbedex.apps.location.sharing.sms.locator;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.ralbedex.apps.location.sharing.sms.locator.activity.LocationSMS;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import devicestore.PhoneStoreProvider;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** The phone around the app under Robolectric: its SMS store, contacts and call log, and a start. */
public class Device {
    /**
     * Replaced on each setUp; flush and runNextAside always use the queue installed last.
     */
    private static PausedExecutorService background;

    /** Registers the device stand-in and runs AsyncTasks on a queue that flush() drains. */
    public static void setUp() {
        ProviderInfo info = new ProviderInfo();
        info.authority = PhoneStoreProvider.AUTHORITIES;
        Robolectric.buildContentProvider(PhoneStoreProvider.class).create(info);
        background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        // Reset so a fix simulated by an earlier test does not carry into this one.
        LocationSMS.latitude = 0;
        LocationSMS.longitude = 0;
    }

    public static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    public static void sms(String folder, String address, String body, long date) {
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("body", body);
        values.put("date", date);
        insert(Uri.parse("content://sms/" + folder), values);
    }

    public static void contact(String name, String number) {
        ContentValues values = new ContentValues();
        values.put(Phone.DISPLAY_NAME, name);
        values.put(Phone.NUMBER, number);
        insert(Phone.CONTENT_URI, values);
    }

    public static void call(String number, String name, long date) {
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, number);
        values.put(CallLog.Calls.CACHED_NAME, name);
        values.put(CallLog.Calls.DATE, date);
        insert(CallLog.Calls.CONTENT_URI, values);
    }

    private static void insert(Uri uri, ContentValues values) {
        RuntimeEnvironment.getApplication().getContentResolver().insert(uri, values);
    }

    /** Runs every pending background task and main-looper message until none is left. */
    public static void flush() {
        do {
            // Looper messages can queue background tasks, and finished tasks post results back to
            // the looper, so the loop alternates between the two until runAll finds nothing left
            // to run.
            shadowOf(getMainLooper()).idle();
        } while (background.runAll() > 0);
        shadowOf(getMainLooper()).idle();
    }

    /** Starts the oldest pending background task on a thread of its own, leaving this one free. */
    public static Thread runNextAside() {
        // runNext executes on the worker, so a test can hold the task mid-run and act on the main
        // thread meanwhile; callers join the returned thread before they check results.
        Thread worker = new Thread(background::runNext);
        worker.start();
        return worker;
    }

    /** Hands the activity's location listeners a GPS fix. */
    public static void fix(LocationSMS activity, double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // Delivered through the shadow location manager to the listeners registered with it, which
        // is how LocationSMS.onLocationChanged receives the fix.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    public static LocationSMS start() {
        // setup drives the activity through create, start and resume; the flush afterwards lets
        // the fragments' background loads finish.
        LocationSMS activity = Robolectric.buildActivity(LocationSMS.class).setup().get();
        flush();
        return activity;
    }
}
