/*
 * Seeds a contact, one received location message and one sent location message, grants the runtime
 * permissions the screens ask for, and starts the app. It then visits every pager page in order
 * and prints the page title followed by a text dump of that page's view tree. print recurses
 * through view groups but stops at buttons, grids and expandable lists, so it never visits the
 * children of those widgets.
 */
package com.ralbedex.apps.location.sharing.sms.locator;

import android.Manifest;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.ralbedex.apps.location.sharing.sms.locator.activity.Item;
import com.ralbedex.apps.location.sharing.sms.locator.activity.LocationSMS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Not a test: the app's start here (README). It puts the README's example message into the phone
 * stand-in, starts LocationSMS with its permissions granted, and prints what each screen shows.
 * Run: mvn -B -q test -Dtest=LocationSMSStart
 */
@RunWith(RobolectricTestRunner.class)
public class LocationSMSStart {
    @Test
    public void start() {
        Device.setUp();
        Device.grant(Manifest.permission.READ_SMS, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_CALL_LOG, Manifest.permission.ACCESS_FINE_LOCATION);
        // Built with MessagesTest.message so the text has the same layout that those tests assert
        // on.
        String example = MessagesTest.message("31.52", "74.35", "Mall Road, Lahore");
        Device.contact("Ali", "+923001234567");
        Device.sms("inbox", "+923001234567", example, System.currentTimeMillis());
        Device.sms("sent", "+923007654321", example, System.currentTimeMillis());

        LocationSMS activity = Device.start();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page);
            Device.flush();
            System.out.println("== " + pager.getAdapter().getPageTitle(page));
            // FragmentPagerAdapter tags each page fragment "android:switcher:<pager
            // id>:<position>", so this finds the page without relying on any fragment field.
            View screen = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page).getView();
            print(screen);
        }
    }

    private static void print(View view) {
        // Leaf views other than buttons print nothing.
        if (view instanceof Button) {
            System.out.println("  [" + ((Button) view).getText() + "]");
        } else if (view instanceof GridView) {
            GridView grid = (GridView) view;
            for (int i = 0; i < grid.getCount(); i++) {
                // The cast expects every grid on these screens to hold Item rows; a grid holding
                // any other type would throw ClassCastException.
                Item item = (Item) grid.getItemAtPosition(i);
                System.out.println("  " + item.getMsgName() + " | " + item.getMsgBody() + " | " + item.getMsgLocationAddress() + " | " + item.getMsgDateTime());
            }
        } else if (view instanceof ExpandableListView) {
            ExpandableListAdapter adapter = ((ExpandableListView) view).getExpandableListAdapter();
            for (int g = 0; g < adapter.getGroupCount(); g++) {
                // Rows are requested with no view to recycle and are read through their appname
                // text view, so a row layout without that id would throw here.
                System.out.println("  " + ((TextView) adapter.getGroupView(g, true, null, (ViewGroup) view).findViewById(R.id.appname)).getText());
                for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                    System.out.println("    " + ((TextView) adapter.getChildView(g, c, false, null, (ViewGroup) view).findViewById(R.id.appname)).getText());
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
