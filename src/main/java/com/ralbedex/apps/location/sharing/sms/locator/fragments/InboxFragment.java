/*
 * Lists location-sharing text messages from the SMS inbox in a grid. onCreateView either asks for
 * SMS and contacts permissions or starts AsyncGetInboxSMS, whose worker thread clears list and
 * runs getAllSms. getAllSms queries the inbox newest first, keeps only messages holding three
 * marker phrases, resolves the sender's contact name and photo, stamps the date, splits the body
 * into coordinates and address, and reverse-geocodes when the address is unavailable.
 * onPostExecute then binds list to the grid through add(). While the fragment is resumed, a
 * receiver reruns the same load when an incoming SMS carries the markers.
 */
package com.ralbedex.apps.location.sharing.sms.locator.fragments;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.telephony.SmsMessage;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ralbedex.apps.location.sharing.sms.locator.R;
import com.ralbedex.apps.location.sharing.sms.locator.activity.Item;
import com.ralbedex.apps.location.sharing.sms.locator.activity.SmsAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class InboxFragment extends Fragment {

    /**
     * Cleared to an empty string each time the receiver fires; nothing in this class reads it
     * back.
     */
    public static String address;
    private static final String TAG = InboxFragment.class.getSimpleName();
    /**
     * Static and reassigned on every onCreateView, so it points at the most recently inflated
     * grid; add() attaches the adapter to it.
     */
    public static GridView grid;
    /**
     * Filled by getAllSms on the task's worker thread, newest message first, then handed to a new
     * SmsAdapter on the UI thread.
     */
    public ArrayList<Item> list = new ArrayList<Item>();
    SmsAdapter adapter;
    Item msgData;
    /**
     * Opened by getAllSms and closed by doInBackground right after it returns, so any other caller
     * of getAllSms must close it as well.
     */
    Cursor c;
    /**
     * A fresh receiver is created in each onResume and unregistered in onPause, so one is
     * registered only while the fragment is resumed.
     */
    private BroadcastReceiver mReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_inbox, container, false);

        grid = (GridView) view.findViewById(R.id.gvInbox);

        // All three permissions are needed; if any one is missing, all three are requested
        // together under code 1 and no load starts here.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_SMS, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, 1);
        } else {
            new AsyncGetInboxSMS().execute();
        }
        return view;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        Toast.makeText(getContext(), "ENTERED TO onRequestPermissionsResult()", Toast.LENGTH_LONG).show();
        switch (requestCode) {
            // Code 1 is the one both permission requests in this class use; the inbox is loaded
            // only when all three results are grants.
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getContext(), "Please REOPEN app", Toast.LENGTH_LONG).show();
                    new AsyncGetInboxSMS().execute();
                } else {
                    Toast.makeText(getContext(), "Some Features may not work properly", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The system broadcast for incoming SMS; each delivery carries the raw message parts.
        final IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        // Reload the inbox whenever a location message arrives
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                Bundle bundle = intent.getExtras();
                address = "";
                if (bundle != null) {
                    try {
                        // Each entry in the pdus extra is one raw part and is parsed and checked
                        // on its own, so both marker phrases must fall within a single part for a
                        // reload to start.
                        Object[] pdusObj = (Object[]) bundle.get("pdus");
                        for (int i = 0; i < pdusObj.length; i++) {

                            SmsMessage currentMessage = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
                            String message = currentMessage.getDisplayMessageBody();
                            // Looser than getAllSms, which also needs "Address:", so a message
                            // passing here can still be left out of the reloaded list.
                            if (message.contains("Download app: ") && message.contains("My Location is")) {
                                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED ||
                                        ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED ||
                                        ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_SMS, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, 1);
                                } else {
                                    // Reloads the whole inbox rather than inserting this message;
                                    // doInBackground clears the list first, so rows are not
                                    // duplicated.
                                    new AsyncGetInboxSMS().execute();
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any failure while parsing, such as a missing pdus extra, is logged and
                        // the broadcast ignored.
                        Log.e("SmsReceiver", "Exception smsReceiver" + e);
                    }
                }
            }
        };
        // Registered on the application context; onPause unregisters on that same context, which
        // the pairing requires.
        getActivity().getApplicationContext().registerReceiver(mReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().getApplicationContext().unregisterReceiver(mReceiver);
    }

    /**
     * Builds a new adapter on every load instead of updating an old one, so the grid shows the
     * list as it stands after each load.
     */
    public void add() {
        adapter = new SmsAdapter(getContext(), list, "InBox");
        grid.setAdapter(adapter);

        // Toggle the item's option menu on click
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Toggles between GONE and VISIBLE; any other visibility is left as it is.
                LinearLayout lLayoutOptions = (LinearLayout) view.findViewById(R.id.lLayoutMenuOptions);
                if (lLayoutOptions.getVisibility() == View.GONE) {
                    lLayoutOptions.setVisibility(View.VISIBLE);
                } else if (lLayoutOptions.getVisibility() == View.VISIBLE) {
                    lLayoutOptions.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Reads the SMS provider folder named by folder, newest first, and appends each matching
     * message to list. Messages lacking any of the three marker phrases are skipped; the body kept
     * is the coordinates line, with the address line stored separately.
     */
    public void getAllSms(String folder) {

        Uri message = Uri.parse("content://sms/" + folder);
        ContentResolver cr = getActivity().getContentResolver();
        c = cr.query(message, null, null, null, "date desc");
        // An empty folder makes moveToFirst false, leaving list as it was.
        boolean hasData = c.moveToFirst();
        if (hasData) {
            do {
                try {
                    msgData = new Item(c.getInt(c.getColumnIndexOrThrow("_id")));

                    msgData.setMsgBody(c.getString(c.getColumnIndexOrThrow("body")));
                    if (msgData.getMsgBody().contains("Download app: ") && msgData.getMsgBody().contains("My Location is") && msgData.getMsgBody().contains("Address:")) {
                        // The address column holds the sender's number; getContactName returns
                        // that number unchanged when no contact matches, so the name is replaced
                        // only by a real contact name.
                        msgData.setMsgName(c.getString(c.getColumnIndexOrThrow("address")));
                        String msgNum = msgData.getMsgName();
                        msgData.setContactPic(getContactPhoto(msgNum));
                        if (!msgNum.equals(getContactName(getContext(), msgNum))) {
                            msgData.setMsgName(getContactName(getContext(), msgNum));
                        }
                        // Gives a 14-digit stamp, year first down to seconds, in the device's
                        // default time zone.
                        String pattern = "yyyyMMddHHmmss";
                        DateFormat formatter = new SimpleDateFormat(pattern, Locale.getDefault());
                        Calendar calendar = Calendar.getInstance();
                        long smsDateTime = c.getLong(c.getColumnIndexOrThrow("date"));
                        calendar.setTimeInMillis(smsDateTime);
                        // full date and time
                        msgData.setMsgDateTime(formatter.format(calendar.getTime()));
                        //Splitting msg body by New Line
                        String[] forSendLoc = msgData.getMsgBody().split("\n");
                        //Coordinates line
                        String coordinates = forSendLoc[1];
                        // The shown body becomes only the coordinates line; the full text is no
                        // longer kept on the item.
                        msgData.setMsgBody(coordinates);
                        //Address line
                        String addressLine = forSendLoc[2];
                        // Expects the body's second line as two "label: value" pairs joined by ",
                        // "; for example "a: 24.86, b: 67.01" gives lat "a: 24.86" and lng "b:
                        // 67.01". Fewer than three body lines or fewer than two pairs throws, and
                        // the catch below drops the message.
                        forSendLoc = coordinates.split(", ");
                        String lat = forSendLoc[0];
                        String lng = forSendLoc[1];
                        // Only when the sender could not resolve an address is it looked up here,
                        // from the number after ": " in each pair; with the example above that is
                        // getAddress(24.86, 67.01).
                        if (addressLine.contains("Address: Address Unavailable")) {
                            String[] latArr = lat.split(": ");
                            String[] lngArr = lng.split(": ");
                            double latVal = Double.parseDouble(latArr[1]);
                            double lngVal = Double.parseDouble(lngArr[1]);
                            // getAddress returns no prefix, so it is added here; a failed lookup
                            // yields "Address: Address Unavailable…".
                            addressLine = "Address: " + getAddress(latVal, lngVal);
                            Log.d(TAG, "Address_BEFORE_SET:" + addressLine);
                        }
                        Log.d(TAG, "Address_AFTER_SET:" + addressLine);
                        msgData.setMsgLocationAddress(addressLine);
                        list.add(msgData);
                    }
                } catch (Exception e) {
                    // Only this message is skipped; the walk goes on with the older ones.
                    Log.e(TAG, "While getting Message " + e);
                }
            } while (c.moveToNext());
        }
    }

    /**
     * Reverse-geocodes to at most one result and joins that result's first address line with its
     * sub-admin and admin areas, comma-separated.
     */
    public String getAddress(double lat, double lng) {
        String add = "";
        Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);
            // No match gives null or an empty list; the address then reads as unavailable.
            if (addresses == null || addresses.isEmpty()) {
                return "Address Unavailable…";
            }
            Address obj = addresses.get(0);
            add = obj.getAddressLine(0);
            add = add + ", " + obj.getSubAdminArea() + ", " + obj.getAdminArea();
        } catch (IOException e) {
            e.printStackTrace();
            // The caller adds the "Address: " prefix.
            add = "Address Unavailable…";
        }
        return add;
    }

    /**
     * Looks the number up through PhoneLookup and returns the first matching display name, or the
     * number itself when none matches; it returns null only if the query gives no cursor.
     */
    public String getContactName(Context context, String phoneNumber) {

        String ret = null;
        ContentResolver cr = context.getContentResolver();
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        Cursor cursor = cr.query(uri, new String[]{ContactsContract.Contacts.DISPLAY_NAME}, null, null, null
        );

        if (cursor != null) {
            String contactName = null;
            if (cursor.moveToFirst()) {
                contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
            }

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            ret = (contactName != null) ? contactName : phoneNumber;
        }
        return ret;
    }

    /**
     * Finds the contact for the number and decodes its photo; with no matching contact or no photo
     * it returns the bundled contacts drawable instead. Each branch closes the lookup cursor
     * itself.
     */
    public Bitmap getContactPhoto(String address) {
        Bitmap img = null;
        Uri phoneUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(address));
        Cursor cursor = getActivity().getContentResolver().query(phoneUri, new String[]{ContactsContract.Data._ID}, null, null, null);

        if (cursor.moveToFirst()) {
            long userId = cursor.getLong(cursor.getColumnIndex(ContactsContract.Data._ID));
            Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, userId);
            if (uri != null) {
                // A null stream means the contact has no photo, which sends control to the
                // fallback drawable below.
                InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(getActivity().getContentResolver(), uri);
                if (input != null) {
                    img = BitmapFactory.decodeStream(input);
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    cursor.close();
                } else {
                    img = BitmapFactory.decodeResource(getResources(), R.drawable.contacts);
                    cursor.close();
                }
            } else {
                img = BitmapFactory.decodeResource(getResources(), R.drawable.contacts);
                cursor.close();
            }
        } else {
            img = BitmapFactory.decodeResource(getResources(), R.drawable.contacts);
            cursor.close();
        }
        return img;
    }

    /**
     * Wraps a load in a modal progress dialog, shown before the background query, then dismissed
     * and followed by add() on the UI thread once the query finishes.
     */
    public class AsyncGetInboxSMS extends AsyncTask<Void, Void, Void> {

        /**
         * Created together with the task, so the task must be constructed while the fragment has
         * an activity.
         */
        ProgressDialog pdLoading = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdLoading.setMessage("\tLoading Messages...");
            // Not cancelable, so the user cannot dismiss it while the inbox is read.
            pdLoading.setCancelable(false);
            pdLoading.show();
        }

        @Override
        protected Void doInBackground(Void... Voids) {
            // Cleared here, not on the UI thread, so a load started while an earlier one still runs
            // waits for it instead of clearing under it; repeated loads do not duplicate rows.
            list.clear();
            getAllSms("inbox");
            // Closes the cursor that getAllSms left open in c.
            c.close();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            pdLoading.dismiss();
            // Runs on the UI thread, where the grid may be touched, and only after list is
            // complete.
            add();

        }

    }
}
