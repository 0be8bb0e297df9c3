/*
 * Robolectric tests of what LocationSMS does at start: its pager shows four titled pages, and it
 * works through its permission requests. Once the inbox permissions are held, its first request is
 * for fine location. After that grant (request code 2) and a location fix, the static
 * LocationSMS.latitude and longitude hold the fix. A granted inbox result (request code 1) fills
 * the static InboxFragment.grid from the SMS store.
 */
package com.ralbedex.apps.location.sharing.sms.locator;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import com.ralbedex.apps.location.sharing.sms.locator.activity.LocationSMS;
import com.ralbedex.apps.location.sharing.sms.locator.fragments.InboxFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * INBOX_PERMISSIONS and GRANTED are index-aligned arrays of three, as
     * onRequestPermissionsResult expects.
     */
    private static final String[] INBOX_PERMISSIONS = {Manifest.permission.READ_SMS, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
    private static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};

    @Before
    public void setUp() {
        Device.setUp();
    }

    @Test
    public void showsTheFourScreensInOrder() {
        PagerAdapter pages = ((ViewPager) Device.start().findViewById(R.id.pager)).getAdapter();
        assertEquals(4, pages.getCount());
        String[] titles = new String[4];
        for (int i = 0; i < 4; i++) {
            titles[i] = pages.getPageTitle(i).toString();
        }
        // The order pins each pager index to its title, so Inbox must be page 1.
        assertArrayEquals(new String[]{"Request Location", "Inbox", "Outbox", "Discover"}, titles);
    }

    @Test
    public void keepsTheDeviceLocationOnceLocationIsAllowed() {
        // Granting the inbox permissions first leaves fine location as the only thing the activity
        // asks for.
        Device.grant(INBOX_PERMISSIONS);
        LocationSMS activity = Device.start();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        Device.grant(Manifest.permission.ACCESS_FINE_LOCATION);
        // The test grants the permission itself and calls the callback with request code 2, which
        // stands for the location request here.
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        Device.fix(activity, 31.5204, 74.3587);
        // Idling the main looper delivers work posted by the fix before the static fields are
        // read.
        shadowOf(getMainLooper()).idle();

        assertEquals(31.5204, LocationSMS.latitude, 1e-9);
        assertEquals(74.3587, LocationSMS.longitude, 1e-9);
    }

    @Test
    public void handsAPermissionResultOnToTheInbox() {
        Device.sms("inbox", "+923001234567", MessagesTest.message("31.52", "74.35", "Mall Road, Lahore"), 1000);
        LocationSMS activity = Device.start();
        // Without the inbox permissions the grid stays empty, even though a message is stored.
        assertEquals(0, InboxFragment.grid.getCount());

        Device.grant(INBOX_PERMISSIONS);
        // Request code 1 with all three permissions granted makes the activity hand the result on
        // to the inbox.
        activity.onRequestPermissionsResult(1, INBOX_PERMISSIONS, GRANTED);
        Device.flush();

        assertEquals(1, InboxFragment.grid.getCount());
    }
}
