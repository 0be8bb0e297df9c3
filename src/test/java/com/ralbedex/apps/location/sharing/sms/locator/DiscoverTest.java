/*
 * Robolectric checks of the discover page. Before each test the app is opened on page 3 and
 * flushed, and the expandable list is fetched only after that, because the page's view exists only
 * once the page is built. One test checks group titles, child counts and that groups stay expanded
 * across leaving the page, coming back and tapping a header. The other checks that a row tap
 * launches an installed app, or otherwise opens a store view intent.
 */
package com.ralbedex.apps.location.sharing.sms.locator;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.v4.view.ViewPager;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ralbedex.apps.location.sharing.sms.locator.activity.LocationSMS;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {
    private LocationSMS activity;
    private ExpandableListView list;

    @Before
    public void openDiscover() {
        Device.setUp();
        activity = Device.start();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(3);
        Device.flush();
        list = (ExpandableListView) activity.findViewById(R.id.listView);
    }

    @Test
    public void showsFourExpandedGroupsThatStayExpanded() {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // Page 0 is more than one page away from page 3, so the pager drops page 3's view and
        // rebuilds it on return; that is why the list is looked up again.
        pager.setCurrentItem(0);
        Device.flush();
        pager.setCurrentItem(3);
        Device.flush();
        list = (ExpandableListView) activity.findViewById(R.id.listView);

        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        String[] groups = new String[adapter.getGroupCount()];
        int[] children = new int[groups.length];
        for (int g = 0; g < groups.length; g++) {
            groups[g] = ((TextView) adapter.getGroupView(g, true, null, list).findViewById(R.id.appname)).getText().toString();
            children[g] = adapter.getChildrenCount(g);
            assertTrue(list.isGroupExpanded(g));
        }
        assertArrayEquals(new String[]{"Mobile Mirror", "Fake Call GirlFriend", "GPS Route Finder", "Mobile Location Tracker"}, groups);
        // Counts are read through getChildrenCount, the final method that defers to
        // getRealChildrenCount.
        assertArrayEquals(new int[]{4, 4, 5, 5}, children);

        // Position 0 is the first group header; a tap there is expected not to collapse the group.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(list.isGroupExpanded(0));
    }

    @Test
    public void aTapOpensTheAppOrElseItsStorePage() {
        // Flat position 1 is the first app row under the first group, because position 0 is the
        // header; nothing resolves for its package, so a store view intent is expected.
        list.getChildAt(1).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.ralbedex.apps.flashlight.alert.call.sms", store.getDataString());

        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.ralbedex.apps.lie.detector";
        launcher.activityInfo.name = "com.ralbedex.apps.lie.detector.Main";
        // Registering a launcher activity for this package makes the package manager report the
        // app as installed, so the next row tap is expected to start that activity.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.ralbedex.apps.lie.detector"), launcher);
        list.getChildAt(2).performClick();
        Intent app = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.ralbedex.apps.lie.detector.Main", app.getComponent().getClassName());
    }
}
