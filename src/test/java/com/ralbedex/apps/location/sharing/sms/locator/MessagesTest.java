/*
 * Robolectric tests for the inbox and outbox grids and their row menu. Each test resets the
 * geocoder shadow, sets up the device with SMS, contacts and location access, and seeds messages
 * built by message. It then starts LocationSMS and flushes so background loads finish before the
 * grids are read through the fragments' static fields. The shadow can return a fixed address,
 * return none, or hold a lookup, which lets the tests cover fallback text and a pause and resume
 * that lands mid-load. Incoming texts are simulated as broadcasts carrying raw PDUs.
 */
package com.ralbedex.apps.location.sharing.sms.locator;

import android.Manifest;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.ralbedex.apps.location.sharing.sms.locator.activity.LocationSMS;
import com.ralbedex.apps.location.sharing.sms.locator.fragments.InboxFragment;
import com.ralbedex.apps.location.sharing.sms.locator.fragments.OutboxFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MessagesTest.ShadowGeocoderWithResult.class)
public class MessagesTest {
    /**
     * Timestamps are whole multiples of this value, for example 10 * DAY is 864000000 ms.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /**
     * Answers every reverse-geocoding with one Karachi address, or with none when noMatch is set.
     * A lookup that finds held set opens lookingUp and waits until held opens.
     */
    @Implements(Geocoder.class)
    public static class ShadowGeocoderWithResult {
        /**
         * Static so a test can set them without a shadow instance; the latches are volatile
         * because the test thread sets them while a worker thread reads them.
         */
        static boolean noMatch;
        static volatile CountDownLatch lookingUp, held;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // held is cleared after one wait, so only the first lookup pauses and later ones
            // answer at once; held has to be set before the task starts running.
            if (held != null) {
                lookingUp.countDown();
                try {
                    // The ten-second cap keeps a test that never opens held from hanging; on
                    // timeout the lookup just carries on.
                    held.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                held = null;
            }
            if (noMatch) {
                return Collections.emptyList();
            }
            Address address = new Address(Locale.getDefault());
            // The inbox test expects these three parts joined with commas after "Address: ".
            address.setAddressLine(0, "Clifton Block 5");
            address.setSubAdminArea("Karachi South");
            address.setAdminArea("Sindh");
            return Collections.singletonList(address);
        }
    }

    static String message(String latitude, String longitude, String address) {
        // When a body passes "Address Unavailable…", the grid is expected to show the geocoder's
        // answer instead, and to keep that text only when the geocoder finds nothing.
        return "My Location is\nLat: " + latitude + ", Long: " + longitude + "\nAddress: " + address + "\nDownload app: http://download.example/app";
    }

    @Before
    public void setUp() {
        // Cleared before Device.setUp so a held latch or noMatch left by an earlier test cannot
        // affect this one.
        ShadowGeocoderWithResult.noMatch = false;
        ShadowGeocoderWithResult.held = null;
        Device.setUp();
        Device.grant(Manifest.permission.READ_SMS, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void inboxListsReceivedLocationMessagesNewestFirst() {
        // The contact maps the first sender's number to a name, which the older row is expected to
        // show; the unknown sender shows its raw number.
        Device.contact("Ali", "+923001234567");
        Device.sms("inbox", "+923001234567", message("31.52", "74.35", "Mall Road, Lahore"), 10 * DAY);
        Device.sms("inbox", "+923009999999", message("24.81", "67.03", "Address Unavailable…"), 20 * DAY);
        // A plain text and a sent-folder message are also seeded, so a count of 2 shows that both
        // are left out of the inbox.
        Device.sms("inbox", "+923001234567", "See you at 5", 30 * DAY);
        Device.sms("sent", "+923001234567", message("33.68", "73.04", "Blue Area, Islamabad"), 40 * DAY);
        Device.start();

        GridView grid = InboxFragment.grid;
        assertEquals(2, grid.getCount());
        // Index 0 holds the 20-day message, which is newer than the 10-day one, so rows run newest
        // first.
        View newest = grid.getAdapter().getView(0, null, grid);
        assertEquals("+923009999999", text(newest, R.id.tvSenderName));
        assertEquals("Lat: 24.81, Long: 67.03", text(newest, R.id.tvLocCordinates));
        assertEquals("Address: Clifton Block 5, Karachi South, Sindh", text(newest, R.id.tvLocAddress));
        View older = grid.getAdapter().getView(1, null, grid);
        assertEquals("Ali", text(older, R.id.tvSenderName));
        assertEquals("Address: Mall Road, Lahore", text(older, R.id.tvLocAddress));
        // The date is formatted with the default date format on both sides, so the check holds in
        // any locale or time zone of the test JVM.
        assertTrue(text(older, R.id.tvDateTime).contains(DateFormat.getDateInstance().format(new Date(10 * DAY))));
    }

    /** A GSM SMS-DELIVER PDU from +92301234567 whose text is UCS-2. */
    private static byte[] pdu(String text) {
        // Each char becomes two bytes, so "See you at 5" (12 chars) gives 24 bytes; the length is
        // cast to a byte at the end of the header, which wraps for texts longer than 127
        // characters.
        byte[] userData = text.getBytes(StandardCharsets.UTF_16BE);
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(new byte[]{0x00, 0x04, 0x0B, (byte) 0x91, 0x29, 0x03, 0x21, 0x43, 0x65, (byte) 0xF7,
                0x00, 0x08, 0x62, 0x21, (byte) 0x81, 0x21, 0x00, 0x00, 0x00, (byte) userData.length}, 0, 20);
        pdu.write(userData, 0, userData.length);
        return pdu.toByteArray();
    }

    /** Each text arrives as its own SMS before any load runs. */
    private static void receive(String... texts) {
        for (String text : texts) {
            Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
            intent.putExtra("pdus", new Object[]{pdu(text)});
            intent.putExtra("format", "3gpp");
            // sendBroadcast only queues the delivery; the flush after the loop delivers every
            // queued broadcast and then runs the loads they start.
            RuntimeEnvironment.getApplication().sendBroadcast(intent);
        }
        Device.flush();
    }

    @Test
    public void inboxReloadsWhenALocationSmsArrives() {
        Device.start();
        // Stored after start, so the grid stays empty until a received text triggers a reload.
        Device.sms("inbox", "+92301234567", message("31.52", "74.35", "Mall Road, Lahore"), DAY);

        // A text without the location markers is expected not to trigger a reload, so the stored
        // message stays unlisted.
        receive("See you at 5");
        assertEquals(0, InboxFragment.grid.getCount());
        receive("My Location is\nDownload app: x");
        assertEquals(1, InboxFragment.grid.getCount());
        // Two matching texts in one flush are expected to give one row, not a list doubled by
        // overlapping loads.
        receive("My Location is\nDownload app: x", "My Location is\nDownload app: y");
        assertEquals(1, InboxFragment.grid.getCount());
    }

    @Test
    public void outboxListsSentLocationMessagesAndReloads() {
        Device.sms("sent", "+923001234567", message("31.52", "74.35", "Mall Road, Lahore"), DAY);
        // The plain text is expected to be filtered out, leaving one row.
        Device.sms("sent", "+923001234567", "See you at 5", 2 * DAY);
        ActivityController<LocationSMS> app = Robolectric.buildActivity(LocationSMS.class).setup();
        ((ViewPager) app.get().findViewById(R.id.pager)).setCurrentItem(2);
        Device.flush();
        assertEquals(1, OutboxFragment.grid.getCount());
        assertEquals("Lat: 31.52, Long: 74.35", text(OutboxFragment.grid.getAdapter().getView(0, null, OutboxFragment.grid), R.id.tvLocCordinates));

        Device.sms("sent", "+923001234567", message("24.81", "67.03", "Clifton, Karachi"), 3 * DAY);
        // Pausing and resuming is expected to reload the grid, which picks up the 3-day message.
        app.pause().resume();
        Device.flush();
        assertEquals(2, OutboxFragment.grid.getCount());

        Device.sms("sent", "+923001234567", message("33.68", "73.04", "Blue Area, Islamabad"), 4 * DAY);
        // Each LOCATION_SMS_SENT broadcast is expected to trigger a reload; the two that follow
        // add nothing new, so the count must stay at three rather than doubling.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("LOCATION_SMS_SENT"));
        Device.flush();
        assertEquals(3, OutboxFragment.grid.getCount());

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("LOCATION_SMS_SENT"));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("LOCATION_SMS_SENT"));
        Device.flush();
        assertEquals(3, OutboxFragment.grid.getCount());
    }

    @Test
    public void outboxResumedWhileLoadingStillListsEveryMessage() throws InterruptedException {
        for (int i = 1; i <= 3; i++) {
            Device.sms("sent", "+923001234567", message("24.81", "67.03", "Address Unavailable…"), i * DAY);
        }
        ActivityController<LocationSMS> app = Robolectric.buildActivity(LocationSMS.class).setup();
        // Flushing first empties the queue, so the next background task is the one the page switch
        // below starts.
        Device.flush();
        ((ViewPager) app.get().findViewById(R.id.pager)).setCurrentItem(2);
        ShadowGeocoderWithResult.lookingUp = new CountDownLatch(1);
        ShadowGeocoderWithResult.held = new CountDownLatch(1);
        Thread load = Device.runNextAside();
        // Waits until the worker is inside the held lookup, so the pause and resume below happen
        // while that load is still running.
        assertTrue(ShadowGeocoderWithResult.lookingUp.await(10, TimeUnit.SECONDS));
        app.pause().resume();
        // Releasing the latch lets the first load finish after the resume has started another; the
        // join and the idle then deliver its result to the main thread.
        ShadowGeocoderWithResult.held.countDown();
        load.join();
        shadowOf(getMainLooper()).idle();
        // Exactly three rows are expected: the overlapping loads must neither drop nor duplicate
        // entries.
        assertEquals(3, OutboxFragment.grid.getCount());
    }

    @Test
    public void outboxWithoutSmsAccessStaysEmpty() {
        // Denied after setUp's grant, so SMS access is the only permission missing.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_SMS);
        Device.sms("sent", "+923001234567", message("31.52", "74.35", "Mall Road, Lahore"), DAY);
        ((ViewPager) Device.start().findViewById(R.id.pager)).setCurrentItem(2);
        Device.flush();
        assertEquals(0, OutboxFragment.grid.getCount());
    }

    @Test
    public void aCoordinateWithNoGeocoderMatchReadsUnavailable() {
        // Every lookup returns an empty list, so the unavailable text has to stay as sent.
        ShadowGeocoderWithResult.noMatch = true;
        for (String folder : new String[]{"inbox", "sent"}) {
            // Both folders get the same two messages, so the inbox and the outbox are checked the
            // same way.
            Device.sms(folder, "+923001234567", message("31.52", "74.35", "Address Unavailable…"), DAY);
            Device.sms(folder, "+923001234567", message("24.81", "67.03", "Address Unavailable…"), 2 * DAY);
        }
        ((ViewPager) Device.start().findViewById(R.id.pager)).setCurrentItem(2);
        Device.flush();

        for (GridView grid : new GridView[]{InboxFragment.grid, OutboxFragment.grid}) {
            assertEquals(2, grid.getCount());
            // Index 1 is the older, 1-day message.
            assertEquals("Address: Address Unavailable…", text(grid.getAdapter().getView(1, null, grid), R.id.tvLocAddress));
        }
    }

    @Test
    public void rowMenuSharesViewsAndRoutes() {
        Device.sms("inbox", "+923001234567", message("31.52", "74.35", "Mall Road, Lahore"), DAY);
        LocationSMS activity = Device.start();
        GridView grid = InboxFragment.grid;
        // getChildAt returns the row that is actually laid out, so the menu toggling and clicks
        // act on views the grid shows.
        View row = grid.getChildAt(0);
        View menu = row.findViewById(R.id.lLayoutMenuOptions);
        assertEquals(View.GONE, menu.getVisibility());
        // Each item click is expected to switch the row's menu between gone and visible.
        grid.performItemClick(row, 0, 0);
        assertEquals(View.VISIBLE, menu.getVisibility());
        grid.performItemClick(row, 0, 0);
        assertEquals(View.GONE, menu.getVisibility());

        row.findViewById(R.id.ivMenuShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Sharing is expected to go through a chooser wrapping a send intent whose text carries a
        // map link with the message's coordinates.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http://maps.google.com/maps?daddr=31.52,74.35"));

        row.findViewById(R.id.ivMenuViewUserLocation).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().contains("q=31.52,74.35"));

        row.findViewById(R.id.ivMenuGetRoute).performClick();
        // The device coordinates are still 0.0 from setUp, so no route is expected to start, only
        // a toast.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Your Location Not Found Currently!!\nTry Again Later", ShadowToast.getTextOfLatestToast());

        // Once the fix is in place, the route is expected to start at the message's 31.52, 74.35
        // and end at this fix, each written with six decimals, so 31.5204 becomes 31.520400.
        Device.fix(activity, 31.5204, 74.3587);
        // Flushing delivers any pending location callback before the tap reads the coordinates.
        Device.flush();
        row.findViewById(R.id.ivMenuGetRoute).performClick();
        Intent route = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, route.getAction());
        assertTrue(route.getDataString().contains("saddr=31.520000,74.350000&daddr=31.520400,74.358700"));
    }
}
