/*
 * Lets the user pick a phone number from one of three sources and texts that number the location
 * request. onCreate builds a bare ListView, wires its tap handler, then loads at once or first
 * asks for the one permission the chosen source needs, so load runs only once that permission is
 * held. read fills numbers and entries in step, so a row's position indexes both lists, and load
 * then hands entries to the adapter.
 */
package com.ralbedex.apps.location.sharing.sms.locator.Contact;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralbedex.apps.location.sharing.sms.locator.fragments.RequestLocationFragment;

import java.util.ArrayList;

/**
 * Lists the phone's contacts, its call log or the senders of its inbox messages, as the extra
 * "key" says (contact, callLog or messages); a tap sends the location request to that number and
 * closes.
 */
public class Select_Contact extends AppCompatActivity {

    /**
     * Runs parallel to entries: index i holds the number that row i shows, which onItemClick looks
     * up by position.
     */
    private final ArrayList<String> numbers = new ArrayList<>();
    private final ArrayList<String> entries = new ArrayList<>();
    private ListView listView;
    private String key;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = new ListView(this);
        setContentView(listView);
        // Any value other than callLog or messages, including a missing extra (null), falls
        // through to the contacts source in both requiredPermission and load.
        key = getIntent().getStringExtra("key");

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without a SIM the send is skipped but the activity still finishes, so the tap
                // just closes the screen.
                if (RequestLocationFragment.isSimExists(Select_Contact.this)) {
                    SmsManager.getDefault().sendTextMessage(numbers.get(position), null, RequestLocationFragment.requestLocationSMS, null, null);
                }
                finish();
            }
        });

        String permission = requiredPermission();
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            load();
        } else {
            // onRequestPermissionsResult ignores the request code and reads only the first result,
            // which fits the single permission asked for here.
            ActivityCompat.requestPermissions(this, new String[]{permission}, 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial, or an empty result when the request is cancelled, leaves the list with no
        // adapter, so the screen stays blank.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            load();
        }
    }

    private String requiredPermission() {
        if ("callLog".equals(key)) {
            return Manifest.permission.READ_CALL_LOG;
        } else if ("messages".equals(key)) {
            return Manifest.permission.READ_SMS;
        }
        return Manifest.permission.READ_CONTACTS;
    }

    private void load() {
        if ("callLog".equals(key)) {
            // Newest calls come first, and read keeps only the first row for each number, so a
            // number called several times shows the name from its latest call.
            read(CallLog.Calls.CONTENT_URI, CallLog.Calls.CACHED_NAME, CallLog.Calls.NUMBER, CallLog.Calls.DATE + " DESC");
        } else if ("messages".equals(key)) {
            // With no name column, every inbox entry shows the sender address alone.
            read(Uri.parse("content://sms/inbox"), null, "address", "date desc");
        } else {
            // Sorted by display name, so the list reads alphabetically; a contact with two
            // different numbers gives two rows under the same name.
            read(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, entries));
    }

    /**
     * Adds each number once, shown under its name when nameColumn is given and the name is known.
     */
    private void read(Uri uri, String nameColumn, String numberColumn, String sortOrder) {
        // The projection holds exactly the columns read below, which getColumnIndexOrThrow needs
        // to find.
        String[] projection = nameColumn == null ? new String[]{numberColumn} : new String[]{nameColumn, numberColumn};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, sortOrder);
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            String number = cursor.getString(cursor.getColumnIndexOrThrow(numberColumn));
            // The duplicate check is an exact text match on the whole list, so the same number
            // written with and without a country code shows twice.
            if (number == null || numbers.contains(number)) {
                continue;
            }
            String name = nameColumn == null ? null : cursor.getString(cursor.getColumnIndexOrThrow(nameColumn));
            numbers.add(number);
            // For example, name "Home" and number 555 give the two-line row "Home\n555", while a
            // null or empty name gives just "555".
            entries.add(name == null || name.isEmpty() ? number : name + "\n" + number);
        }
        cursor.close();
    }
}
