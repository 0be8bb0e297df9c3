/*
 * Binds message items to list rows that show the sender, the address, the coordinate text, a
 * formatted date and a rounded contact picture, with three actions per row: share, view the
 * location and get a route. Every action first parses latitude and longitude out of the message
 * body. When the adapter was built for the "InBox" fragment and an interstitial ad has loaded,
 * viewing or routing shows the ad first, and the ad's close callback runs the pending action using
 * coordinates and an action name kept in adapter fields. After each close a new ad is requested,
 * so a later tap can show one.
 */
package com.ralbedex.apps.location.sharing.sms.locator.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ralbedex.apps.location.sharing.sms.locator.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class SmsAdapter extends BaseAdapter {

    /**
     * Only "InBox" puts the ad in front of the view and route actions.
     */
    String fragmentName = "";
    int smsID;
    /**
     * msgLatitude and msgLongitude are shared by all rows; each view or route tap overwrites them,
     * so they hold the coordinates of the latest tap.
     */
    double msgLatitude;
    double msgLongitude;
    /**
     * Names the action waiting behind an ad, "smsViewLocation" or "smsGetRoute"; it keeps the last
     * tapped action.
     */
    String itemName = "";

    private Context context;
    private ArrayList<Item> items;

    ImageView smsShare, smsViewLocation, smsGetRoute;
    RoundImage roundedImage;

    InterstitialAd mInterstitialAd;

    public SmsAdapter(Context context, ArrayList<Item> items, String fragmentName) {
        this.context = context;
        this.items = items;
        this.fragmentName = fragmentName;

        // The ad unit id comes from a string resource, and the first load starts at once so an ad
        // may be ready by the first tap.
        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId(context.getResources().getString(R.string.admob_interstitial_id));
        requestInterstitial();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item, parent, false);
        }

        final Item currentItem = (Item) getItem(position);

        smsShare = (ImageView) convertView.findViewById(R.id.ivMenuShare);
        smsViewLocation = (ImageView) convertView.findViewById(R.id.ivMenuViewUserLocation);
        smsGetRoute = (ImageView) convertView.findViewById(R.id.ivMenuGetRoute);

        TextView senderName = (TextView) convertView.findViewById(R.id.tvSenderName);
        TextView locAddress = (TextView) convertView.findViewById(R.id.tvLocAddress);
        TextView locCoordinates = (TextView) convertView.findViewById(R.id.tvLocCordinates);
        TextView msgDateTime = (TextView) convertView.findViewById(R.id.tvDateTime);

        ImageView contactPic = (ImageView) convertView.findViewById(R.id.ivContactPic);

        smsID = currentItem.getId();
        senderName.setText(currentItem.getMsgName());

        // Any exception from building the rounded image is printed, and the image view keeps
        // whatever it showed before.
        try {
            roundedImage = new RoundImage(currentItem.getContactPic());
            contactPic.setImageDrawable(roundedImage);
        } catch (Exception e) {
            e.printStackTrace();
        }

        locAddress.setText(currentItem.getMsgLocationAddress());
        locCoordinates.setText(currentItem.getMsgBody());

        String myDateStr = currentItem.getMsgDateTime();

        // The stored time is a 14-digit yyyyMMddHHmmss string, shown again in the device's default
        // date and time formats.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat curFormater = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        Date dateObj;

            try {
                dateObj = curFormater.parse(myDateStr);

                msgDateTime.setText("Dated: " +  DateFormat.getDateInstance().format(dateObj) + "\t\tTime: " +  DateFormat.getTimeInstance().format(dateObj));
            } catch (ParseException pe) {
                Log.e("DATE EXCEPTION:",pe.toString());
                pe.printStackTrace();
            }

        //After the ad is closed, load the next one and run the pending action
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Reloads first, so another ad can load while the pending action runs.
                requestInterstitial();

                // The ad has one listener, which each bind replaces; it reads itemName and the
                // coordinate fields rather than this row's item, so it runs whatever was tapped
                // last.
                if (itemName.equals("smsViewLocation")) {
                    viewLocation(msgLatitude, msgLongitude);

                } else if (itemName.equals("smsGetRoute")) {
                    getRoute(msgLatitude, msgLongitude);
                }
            }
        });


        smsShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With a body like "a: 1.5, b: 2.5", splitting on ", " gives "a: 1.5" and "b:
                // 2.5", and the text after ": " parses to 1.5 and 2.5. A body with fewer parts
                // throws ArrayIndexOutOfBoundsException and non-numeric text throws
                // NumberFormatException, inside the click handler.
                String[] separated = currentItem.getMsgBody().split(", ");
                String latString = separated[0];
                String longString = separated[1];
                double latitude = Double.parseDouble(latString.split(": ")[1]);
                double longitude = Double.parseDouble(longString.split(": ")[1]);

                //Run share intent here

                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // The shared text embeds the parsed coordinates as a maps destination, plus a
                // store link for this app.
                String shareBody = "Check Location on Google maps"+"\n" + "http://maps.google.com/maps?daddr="+latitude+","+longitude+"\n\n" + "Share your location with your friends. Download this app today from:\n\n" +"https://play.google.com/store/apps/details?id=com.ralbedex.apps.location.sharing.sms.locator";
                String shareSub = "Check Location on Google Maps";
                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareSub);
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                context.startActivity(Intent.createChooser(sharingIntent, "Share Via"));


            }
        });

        smsViewLocation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String[] separated = currentItem.getMsgBody().split(", ");
                String latString = separated[0];
                String longString = separated[1];

                final double latitude = Double.parseDouble(latString.split(": ")[1]);
                final double longitude = Double.parseDouble(longString.split(": ")[1]);

                // Saved for onAdClosed, which runs after this handler returns if the ad is shown.
                msgLatitude = latitude;
                msgLongitude = longitude;

                itemName = "smsViewLocation";
                Log.d("SmsAdapter", itemName);

                // Outside the inbox, or when no ad has loaded yet, the map opens straight away.
                if(fragmentName.equals("InBox")) {

                    Log.d("SmsAdapter", fragmentName);

                    //Check if Interstitial Ad Loaded?
                    if (mInterstitialAd.isLoaded()) {
                        //Yes, show the ad
                        mInterstitialAd.show();
                    } else {
                        //No, run our intent
                        viewLocation(latitude, longitude);
                    }
                } else {
                    Log.d("SmsAdapter", fragmentName);
                    viewLocation(latitude, longitude);
                }
            }
        });

        smsGetRoute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] separated = currentItem.getMsgBody().split(", ");
                String latString = separated[0];
                String longString = separated[1];

                final double latitude = Double.parseDouble(latString.split(": ")[1]);
                final double longitude = Double.parseDouble(longString.split(": ")[1]);

                // Same parse and ad flow as viewing, but the route runs from the message's point
                // to the device's position.
                msgLatitude = latitude;
                msgLongitude = longitude;

                itemName = "smsGetRoute";

                if(fragmentName.equals("InBox")) {
                    //Check if Interstitial Ad Loaded?
                    if (mInterstitialAd.isLoaded()) {
                        //Yes, show the ad
                        mInterstitialAd.show();
                    } else {
                        //No, run our intent
                        getRoute(latitude, longitude);
                    }
                } else {
                    getRoute(latitude, longitude);
                }



            }
        });
        return convertView;
    }



    /**
     * Builds a default request; an ad is shown only once isLoaded reports true.
     */
    private void requestInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }




    /**
     * Tries the maps app by explicit class first. If that activity is not found, it retries with
     * an implicit view intent, and if nothing handles that either it shows a toast and opens the
     * maps app's store page. The stack trace of the first failure is printed after the fallbacks
     * run.
     */
    public void viewLocation(double sLat, double sLong){

        // The coordinates are concatenated into the format string, so format gets no arguments
        // here and only returns the built text.
        String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?q="+sLat+","+sLong+"(Your Friend is Here)&iwloc=A&hl=es");
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse(uri));
        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        Log.d("LOCATION IS: ", "Source Location:"+sLat+" , "+sLong);
        try {
            context.startActivity(intent);
        }
        catch (ActivityNotFoundException ex) {
            try
            {
                Intent unrestrictedIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                context.startActivity(unrestrictedIntent);
            }
            catch(ActivityNotFoundException innerEx)
            {
                Toast.makeText(context, "Please install a google maps application", Toast.LENGTH_LONG).show();
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=com.google.android.apps.maps")));
            }
            ex.printStackTrace();
        }
    }

    public void getRoute(double sLat, double sLong){

        // The device position comes from static fields in LocationSMS; 0.0 in either field is
        // taken as no fix yet.
        double dLat = LocationSMS.latitude;
        double dLong = LocationSMS.longitude;
        if(dLat != 0.0 && dLong!= 0.0){

            // The message point is the start and the device position the end; %f under
            // Locale.ENGLISH writes six decimals with a dot, so 1.5 becomes 1.500000.
            String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?saddr=%f,%f&daddr=%f,%f&iwloc=A&hl=es", sLat, sLong, dLat, dLong);
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse(uri));
            intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
            Log.d("LOCATION IS: ", "Source Location:"+sLat+" , "+sLong+"Destination Location:"+dLat+" , "+dLong);
            try {
                context.startActivity(intent);
            }
            catch (ActivityNotFoundException ex) {
                // Same fallback chain as viewLocation.
                try
                {
                    Intent unrestrictedIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                    context.startActivity(unrestrictedIntent);
                }
                catch(ActivityNotFoundException innerEx)
                {
                    Toast.makeText(context, "Please install a google maps application", Toast.LENGTH_LONG).show();
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=com.google.android.apps.maps")));
                }
                ex.printStackTrace();
            }
        } else {
            // Shown when the static position is still 0.0 in latitude or longitude; no map opens.
            Toast.makeText(context, "Your Location Not Found Currently!!\nTry Again Later", Toast.LENGTH_SHORT).show();
        }
    }
}
