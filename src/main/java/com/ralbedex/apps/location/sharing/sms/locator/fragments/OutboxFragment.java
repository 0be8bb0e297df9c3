/*
 * Lists this device's sent text messages that carry a shared location, one grid cell per message.
 * getAllSms walks the sent SMS folder newest first and keeps only bodies that contain all three
 * marker phrases. Each kept message becomes an Item with contact name, photo, timestamp,
 * coordinate line and address, and the address is reverse-geocoded when the body says it was
 * unavailable. AsyncGetSentSMS runs that walk off the UI thread, then add() binds the list to the
 * grid. countOutboxSms counts the matching messages so that onResume can skip a reload when the
 * count equals the number of items last listed. getAllSms leaves its cursor in the field c for
 * doInBackground to close; countOutboxSms, on the UI thread, reads and closes a cursor of its own.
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

public class OutboxFragment extends Fragment {
    private BroadcastReceiver mReceiver;
    /**
     * Static, so add() binds to whichever grid view was inflated most recently by any instance.
     */
    public  static GridView grid;
    /**
     * Cleared in doInBackground and filled by getAllSms on the worker thread; SmsAdapter is given
     * this same list instance.
     */
    public ArrayList<Item> list = new ArrayList<>();
    SmsAdapter adapter;
    /**
     * Only the worker uses it: getAllSms assigns it and leaves it open, and doInBackground closes
     * it straight after the call.
     */
    Cursor c;
    /**
     * outboxSmsCount is set by countOutboxSms and listItemCount by getAllSms; both start at 0, so
     * they compare equal on a fresh instance.
     */
    int outboxSmsCount, listItemCount;
    private static final String TAG = OutboxFragment.class.getSimpleName();

    public OutboxFragment() {
        // Required empty public constructor
    }

    Item msgData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_outbox, container, false);
       grid = (GridView) view.findViewById(R.id.gvOutbox);

        // Permissions are requested only when all three are denied; if any one of them is granted,
        // control takes the else branch.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_SMS)
                != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.READ_SMS, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, 0);
        } else {
            // On a new instance both counters are still 0, so no load happens here; onResume
            // recounts first and starts the load instead.
            if (listItemCount != outboxSmsCount) {
                new AsyncGetSentSMS().execute();
            }
        }
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 0:
                // Only the first result, READ_SMS in the requested array, decides whether loading
                // starts.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new AsyncGetSentSMS().execute();
                } else Toast.makeText(getContext(),"Some Features may not work properly",Toast.LENGTH_LONG).show();
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Same rule as in onCreateView: the request happens only when all three permissions are
        // denied. Counting reads the SMS store, so it waits for READ_SMS.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_SMS)
                != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.READ_SMS, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, 0);
        } else if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED) {
            // Recounting before the comparison means a new location SMS sent while paused makes
            // the counts differ and forces a reload.
            countOutboxSms("sent");
        }
        Log.e(TAG, "onResume() -- ListCount: " + listItemCount + " MsgCount: " + outboxSmsCount);
          // This check also runs after a permission request; the counters then hold whatever the
          // last count and load left.
          if (listItemCount != outboxSmsCount) {
            new AsyncGetSentSMS().execute();
        }
        // Each broadcast of this app-defined action reloads the whole list from the provider.
        IntentFilter intentFilter = new IntentFilter("LOCATION_SMS_SENT");

        //---when the SMS has been sent---
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    new AsyncGetSentSMS().execute();
                } catch (Exception e) {
                    Log.e("SMS SENT", "Exception on Sending SMS: " + e);
                }
            }

        };
        // Registered on the application context at every resume and unregistered in onPause, so
        // one receiver is live while the fragment is resumed.
        getActivity().getApplicationContext().registerReceiver(mReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().getApplicationContext().unregisterReceiver(mReceiver);
    }

    public class AsyncGetSentSMS extends AsyncTask<Void, Void, Void> {
        /**
         * Built when the task object is created, so getActivity() must be non-null then; each task
         * owns its own dialog.
         */
        ProgressDialog pdLoading = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdLoading.setMessage("\tLoading Messages...");
            pdLoading.setCancelable(false);
            pdLoading.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a worker thread; the list is bound to the grid only in onPostExecute.
            // Cleared here, not on the UI thread, so a load started while an earlier one still runs
            // waits for it instead of clearing under it; repeated loads do not duplicate entries.
            list.clear();
            getAllSms("sent");
            c.close();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            pdLoading.dismiss();
            add();
        }

    }

    public void add() {
        // A new adapter on every load, wrapping the same list instance.
        adapter = new SmsAdapter(getContext(), list, "OutBox");
        grid.setAdapter(adapter);

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap toggles that cell's menu row between GONE and VISIBLE; an INVISIBLE row is
                // left as it is.
                LinearLayout layoutSubMenuItems = (LinearLayout) view.findViewById(R.id.lLayoutMenuOptions);
                if (layoutSubMenuItems.getVisibility() == View.GONE) {
                    layoutSubMenuItems.setVisibility(View.VISIBLE);
                } else if (layoutSubMenuItems.getVisibility() == View.VISIBLE) {
                    layoutSubMenuItems.setVisibility(View.GONE);
                }
            }
        });
    }

    public void getAllSms(String folderName) {
        Uri path = Uri.parse("content://sms/" + folderName);
        ContentResolver cr = getActivity().getContentResolver();
        // Reset so that after the walk it equals the number of Items added, which is what onResume
        // compares with countOutboxSms's result.
        listItemCount = 0;
        c = cr.query(path, null, null, null, "date desc");
        if (c.moveToFirst()) {
            do {
                try {
                    msgData = new Item(c.getInt(c.getColumnIndexOrThrow("_id")));
                    msgData.setMsgBody(c.getString(c.getColumnIndexOrThrow("body")));

                    // These three markers must match the filter in countOutboxSms, or the counts
                    // never agree and every resume reloads.
                    if (msgData.getMsgBody().contains("Download app: ") &&
                            msgData.getMsgBody().contains("My Location is") &&
                            msgData.getMsgBody().contains("Address:")) {


                        msgData.setMsgName(c.getString(c.getColumnIndexOrThrow("address")));
                        String msgNum = msgData.getMsgName();
                        msgData.setContactPic(getContactPhoto(msgNum));
                        // getContactName returns the number itself when no contact matches, so the
                        // number is replaced only by a real display name.
                        if (!msgNum.equals(getContactName(getContext(), msgNum))) {
                            msgData.setMsgName(getContactName(getContext(), msgNum));
                        }

                        // Gives a 14-digit stamp from year down to second, in the default locale
                        // and time zone.
                        final DateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
                        final Calendar calendar = Calendar.getInstance();
                        final long smsDateTime = c.getLong(c.getColumnIndexOrThrow("date"));
                        calendar.setTimeInMillis(smsDateTime);
                        msgData.setMsgDateTime(formatter.format(calendar.getTime()));

                        // The body is expected to hold coordinates on its second line and the
                        // address on its third; a shorter body throws, and the catch below then
                        // skips this message.
                        String[] separated = msgData.getMsgBody().split("\n");
                        String cordString = separated[1];
                        msgData.setMsgBody(cordString);
                        String addressString = separated[2];


                        // For a coordinate line such as "Lat: 12.5, Lng: 77.25" this gives "Lat:
                        // 12.5" and "Lng: 77.25", and the splits on ": " below yield 12.5 and
                        // 77.25.
                        separated = cordString.split(", ");
                        String latString = separated[0];
                        String longString = separated[1];

                        // Only messages that carried no address are reverse-geocoded; the network
                        // lookup runs on this worker thread.
                        if (addressString.contains("Address: Address Unavailable")) {
                            String[] latsplit = latString.split(": ");
                            double latitude = Double.parseDouble(latsplit[1]);
                            String[] longsplit = longString.split(": ");
                            double longitude = Double.parseDouble(longsplit[1]);
                            addressString = getAddress(latitude, longitude);
                        }

                        msgData.setMsgLocationAddress(addressString);
                        // Counted only for kept messages, so it tracks list.size() for this load.
                        listItemCount += 1;
                        list.add(msgData);
                    }
                } catch (Exception e) {
                    // A failure skips only this message; the caller still closes the cursor.
                    Log.e(TAG, "While getting Message" + e);
                }
            } while (c.moveToNext());
            Log.e(TAG, "GetAllSMS() ** ListCount: " + listItemCount + " MsgCount: " + outboxSmsCount);
        }
    }

    /**
     * Applies the same filter as getAllSms but reads only the body, which keeps it light enough
     * for onResume on the UI thread.
     */
    public void countOutboxSms(String folderName) { // Counting Outbox
        Uri path = Uri.parse("content://sms/" + folderName);
        ContentResolver cr = getActivity().getContentResolver();
        outboxSmsCount = 0;
        Cursor c = cr.query(path, null, null, null, "date desc");
        if (c.moveToFirst()) {
            try {
                do {
                    c.getInt(c.getColumnIndexOrThrow("_id"));
                    String body = c.getString(c.getColumnIndexOrThrow("body"));

                    if (body.contains("Download app: ") &&
                            body.contains("My Location is") &&
                            body.contains("Address:")) {
                        outboxSmsCount += 1;
                    }
                } while (c.moveToNext());
                Log.e(TAG, "CountOutboxSMS() == ListCount: " + listItemCount + " MsgCount: " + outboxSmsCount);

            } catch (Exception e) {
                Log.e(TAG, "While getting Count of Outbox: " + e);
            }
        }
        c.close();
    }

    /**
     * Returns the first geocoder match as "address line, sub-admin area, admin area"; on
     * IOException it returns text containing the marker that getAllSms tests for.
     */
    public String getAddress(double lat, double lng) {
        String fullAddress = null;
        Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);
            // No match gives null or an empty list; the address then reads as unavailable.
            if (addresses == null || addresses.isEmpty()) {
                return "Address: Address Unavailable…";
            }
            Address obj = addresses.get(0);

            fullAddress = obj.getAddressLine(0) + ", " + obj.getSubAdminArea() + ", " + obj.getAdminArea();
        } catch (IOException e) {
            e.printStackTrace();
            fullAddress = "Address: Address Unavailable…";
        }
        return fullAddress;
    }

    /**
     * Looks the number up through PhoneLookup and returns the first display name, or the number
     * itself when nothing matches; it returns null only when the query yields no cursor.
     */
    public String getContactName(Context context, String phoneNumber) {
        ContentResolver cr = context.getContentResolver();
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        Cursor cursor = cr.query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        if (cursor == null) {
            return null;
        }
        String contactName = null;
        if (cursor.moveToFirst()) {
            contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        // Falling back to the input keeps the equals test in getAllSms true for unknown numbers.
        return contactName != null ? contactName : phoneNumber;
    }

    /**
     * Returns the matched contact's photo, or the bundled contacts drawable when the number has no
     * contact or the contact has no photo; each branch closes the cursor before returning.
     */
    public Bitmap getContactPhoto(String number) {
        Bitmap photo = null;
        // define the columns I want the query to return
        String[] projection = new String[]{
                ContactsContract.CommonDataKinds.Phone._ID};

        Uri contactUri = Uri.withAppendedPath(
                ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(number));
        ContentResolver cr = getActivity().getContentResolver();
        Cursor c = cr.query(contactUri, projection, null, null, null);
        // if the query returns 1 or more results
        // return the first result
        if (c.moveToFirst()) {
            // get the contact id from the Cursor
            long id = c.getLong(
                    c.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
            // build the contact Uri that we use to query
            // for a photo by appending the contact's ID
            Uri photoUri =
                    ContentUris.withAppendedId(
                            ContactsContract.Contacts.CONTENT_URI,
                            id);
            // if we found a Uri
            if (photoUri != null) {
                // query for the photo using openContactPhotoInputStream
                InputStream input =
                        ContactsContract.Contacts.openContactPhotoInputStream(cr, photoUri);
                // if a photo was return
                if (input != null) {
                    // close the cursor
                    c.close();
                    // return the photo
                    photo = BitmapFactory.decodeStream(input);
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    photo = BitmapFactory.decodeResource(this.getResources(), R.drawable.contacts);
                    c.close();

                }
            } else {
                photo = BitmapFactory.decodeResource(this.getResources(), R.drawable.contacts);
                c.close();
            }// end if anything was retrieved
        } else {
            photo = BitmapFactory.decodeResource(this.getResources(), R.drawable.contacts);
            c.close();
        }// end if there were any results
        return photo;

    }
}
