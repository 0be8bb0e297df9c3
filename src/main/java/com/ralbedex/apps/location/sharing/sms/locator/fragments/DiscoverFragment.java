/*
 * Builds a discovery screen: it inflates a layout, requests a native express ad whose container is
 * revealed only when an ad loads, and fills an animated expandable list with four fixed groups.
 * Each group is a featured entry carrying its own list of child entries. setGroupParents fills
 * parentItems before the adapter is created from that same list. All four groups are then expanded
 * and header clicks are consumed, so the user cannot collapse them by tapping.
 */
package com.ralbedex.apps.location.sharing.sms.locator.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.ralbedex.apps.location.sharing.sms.locator.Discover.AnimatedExpandableListView;
import com.ralbedex.apps.location.sharing.sms.locator.Discover.Child;
import com.ralbedex.apps.location.sharing.sms.locator.Discover.ExpandableInAdapter;
import com.ralbedex.apps.location.sharing.sms.locator.Discover.Group;
import com.ralbedex.apps.location.sharing.sms.locator.R;

import java.util.ArrayList;

public class DiscoverFragment extends Fragment {

    /**
     * Refilled by setGroupParents on every onCreateView; the field outlives the view, so it is
     * cleared first.
     */
    private ArrayList<Group> parentItems = new ArrayList<Group>();
    private ArrayList<Object> childItems = new ArrayList<Object>();
    /**
     * Assigned in onCreateView; the group expansion and click handling below all act on this
     * instance.
     */
    private AnimatedExpandableListView listView;
    /**
     * Loaded once per onCreateView with a default request; mAdLayout is its container, and only
     * the ad listener changes that container's visibility.
     */
    NativeExpressAdView adView;
    LinearLayout mAdLayout;

    public DiscoverFragment() {
        // Required empty public constructor
    }

    /**
     * Does nothing beyond the superclass; all setup happens in onCreateView, which runs again
     * whenever the view is recreated.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_discover, container, false);

        // Both ad views come from the inflated layout, so they must exist in fragment_discover for
        // the casts and calls below to work.
        mAdLayout = (LinearLayout) view.findViewById(R.id.adlayout);
        adView = (NativeExpressAdView) view.findViewById(R.id.adView);
        // An AdRequest with no targeting set; the load is asynchronous and its outcome arrives
        // through the listener.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Visibility is only ever set to VISIBLE here, on a successful load; the slot's
                // starting visibility comes from the layout, and a failed load leaves it
                // unchanged.
                mAdLayout.setVisibility(View.VISIBLE);
            }
        });

        listView = (AnimatedExpandableListView) view.findViewById(R.id.listView);
        listView.setClickable(true);
        // Must run before the adapter is built, because the adapter receives parentItems itself,
        // which this call fills.
        setGroupParents();
        ExpandableInAdapter adapter = new ExpandableInAdapter(getContext(), parentItems);
        listView.setAdapter(adapter);

        // Indices 0 to 3 are the four groups added by setGroupParents, in that order; changing how
        // many groups it adds means changing these calls to match.
        listView.expandGroup(0);
        listView.expandGroup(1);
        listView.expandGroup(2);
        listView.expandGroup(3);

        // Groups stay expanded; clicks on group headers are consumed
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView adapterView, View view, int i, long l) {
                // Returning true reports the click as handled, so the list's default expand and
                // collapse does not run and the groups expanded above stay open.
                return true;
            }
        });

        return view;

    }

    /**
     * Rebuilds the four groups and their children from fixed data. Without the clear, a second
     * onCreateView on the same fragment would leave eight groups in the list, with only the first
     * four expanded.
     */
    public void setGroupParents() {
        parentItems.clear();
        // One list per group; the numbering of these lists does not follow group order, as the
        // group additions below show.
        ArrayList<Child> child = new ArrayList<>();
        ArrayList<Child> child1 = new ArrayList<>();
        ArrayList<Child> child2 = new ArrayList<>();
        ArrayList<Child> child3 = new ArrayList<>();

        // Each Child is built from a package-style identifier, a drawable resource, a title and a
        // description, all fixed here.
        child.add(new Child("com.ralbedex.apps.gps.location.alarm", R.drawable.sinkgpslocationalarm, "GPS Location Alarmr", "While travelling add your location and enable alarm, GPS Location Alarm will alert you."));
        child.add(new Child("com.ralbedex.apps.around.me.places.gps", R.drawable.sinkaroundmeplaces, "Around Me Places GPS", "Around Me Places GPS help you to find the nearby places around you within seconds."));
        child.add(new Child("com.ralbedex.apps.call.sms.blocker", R.drawable.sinkcallsmsblocker, "Call And SMS Blocker", "Call and SMS Blocker App is very efficient blocking app to block disturbing calls & SMS."));
        child.add(new Child("com.ralbedex.apps.flash.on.clap", R.drawable.sinkflashonclap, "Flash On Clap", "You need torch in dark night and you have misplaced your phone just clap and torch will turn ON."));
        child.add(new Child("com.ralbedex.apps.app.sharer", R.drawable.sinkappsharer, "App Sharer", "App Sharer allows you to easy share multiple apps at one time to your friends."));

        child1.add(new Child("com.ralbedex.apps.qibla.direction", R.drawable.sinkqibladirection, "Qibla Direction", "Qibla Direction App helps you in finding exact direction of Qibla anywhere in the world."));
        child1.add(new Child("com.ralbedex.apps.ramdan.calendar", R.drawable.sinkramadanalarmcalander, "Ramadan Alarm Calendar 2016", "It’s a complete Ramadan Package App, it includes Prayer Times, Ramadan Sahri and Iftar Times."));
        child1.add(new Child("com.ralbedex.apps.solar.battery.charger", R.drawable.sinksolarbatterycharger, "Solar Battery Charger Prank", "Solar Battery Charger is just simulating and shows that your battery is increasing."));
        child1.add(new Child("com.ralbedex.apps.finger.slasher", R.drawable.sinkfingerslashergame, "Finger Slasher Game", "You can test your skills how quick and predictable you are by using Finger Slasher Game."));
        child1.add(new Child("com.ralbedex.apps.music.equalizer", R.drawable.sinkmusicequilizer, "Music Equalizer", "Music Equalizer improve your smartphone sound quality, it is also an audio player."));

        child2.add(new Child("com.ralbedex.apps.flashlight.torch", R.drawable.sinkflashlight, "FlashLight Torch", "Flashlight torch is an amazing app to turn your device into a torch light."));
        child2.add(new Child("com.ralbedex.apps.caller.name.announcer", R.drawable.sinkcallernameannouncer, "Caller Name Announcer", "Caller Name Announcer will announce the name who is calling/messaging you."));
        child2.add(new Child("com.ralbedex.app.spy.pigeon.wallpaper", R.drawable.sinkbirdswallpaper, "Birds Wallpaper HD", "HD Birds Wallpaper is Lifestyle App contain Birds wallpaper, beautiful and creative Images."));
        child2.add(new Child("com.ralbedex.apps.electric.screen.prank", R.drawable.sinkelectricscreenprank, "Electric Screen Prank", "Electric screen create an electric current on phone screen and will appear in the form of lightning."));

        child3.add(new Child("com.ralbedex.apps.flashlight.alert.call.sms", R.drawable.sinkflashoncallsms, "Flash On Call/SMS", "Flash ON Call/SMS app will blink Flashlight on receiving Call and SMS."));
        child3.add(new Child("com.ralbedex.apps.lie.detector", R.drawable.sinkliedetectorprank, "Lie Detector Prank", "Lie Detector Prank app will tell you, Is he/she is telling you right or wrong."));
        child3.add(new Child("com.ralbedex.apps.fire.screen.prank", R.drawable.sinkfirescreenprank, "Fire Screen Prank", "Simply run Fire Screen Prank and touch the screen, fire flames will burn your phones."));
        child3.add(new Child("com.ralbedex.apps.easy.uninstaller", R.drawable.sinkeasyuninstaller, "Easy Uninstaller", "Easy Uninstaller is very easy to use; you can select multiple apps that you want to uninstall."));

        // Group order here is display order and the index used by expandGroup: child3 goes to
        // group 0, child2 to 1, child to 2 and child1 to 3. Each Group also takes two drawables, a
        // banner-named one before an icon-named one.
        parentItems.add(new Group("com.ralbedex.apps.mobile.mirror", R.drawable.sinkmobilemirrorbanner, R.drawable.sinkmobilemirror, "Mobile Mirror", "Mobile Mirror will turn your smartphone into mirror on your device.", child3));
        parentItems.add(new Group("com.ralbedex.apps.fake.call.girl", R.drawable.sinkfakecallbanner, R.drawable.sinkfakecall, "Fake Call GirlFriend", "You can generate fake incoming calls from Girlfriend, Boss, Mom by using Fake Call app.", child2));
        parentItems.add(new Group("com.ralbedex.apps.gps.route.finder.map", R.drawable.sinkgpsroutefinderbanner, R.drawable.sinkgpsroutefinder, "GPS Route Finder", "GPS route finder allows users to navigate destinations via directions and search maps.", child));
        parentItems.add(new Group("com.ralbedex.apps.mobile.location.tracker", R.drawable.sinkmobilelocationtrackerbanner, R.drawable.sinkmobilelocationtracker, "Mobile Location Tracker", "Mobile Location Tracker uses GPS to track mobile location that is accurate and reliable.", child1));

    }


}
