/*
 * Stand-in for the phone's own SMS store, contacts and call log (the providers behind
 * content://sms, content://com.android.contacts and content://call_log), which Robolectric lacks.
 * One in-memory SQLite database: what is inserted through ContentResolver.insert is what queries
 * return. The start host and the tests register it for the three authorities.
 */
package devicestore;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.List;

public class PhoneStoreProvider extends ContentProvider {
    public static final String AUTHORITIES = "sms;com.android.contacts;call_log";

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, folder TEXT, address TEXT, body TEXT, date INTEGER)");
                db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, " + Phone.DISPLAY_NAME + " TEXT, " + Phone.NUMBER + " TEXT)");
                db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, " + CallLog.Calls.NUMBER + " TEXT, "
                        + CallLog.Calls.CACHED_NAME + " TEXT, " + CallLog.Calls.DATE + " INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /**
     * sms/<folder> (inbox, sent), com.android.contacts/data/phones and call_log/calls hold rows;
     * phone_lookup/<number> finds the contact with that number; contacts/<id>/photo has no photo.
     * As on a phone, reading needs READ_SMS, READ_CALL_LOG or READ_CONTACTS.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        SQLiteDatabase db = helper.getReadableDatabase();
        switch (uri.getAuthority()) {
            case "sms":
                getContext().enforceCallingOrSelfPermission(Manifest.permission.READ_SMS, null);
                // Only the folder filters rows here; the caller's selection and selectionArgs are
                // ignored, unlike the phone's SMS provider, which applies them.
                return db.query("sms", projection, "folder = ?", new String[]{path.get(0)}, null, null, sortOrder);
            case "call_log":
                getContext().enforceCallingOrSelfPermission(Manifest.permission.READ_CALL_LOG, null);
                return db.query("calls", projection, selection, selectionArgs, null, null, sortOrder);
            default:
                getContext().enforceCallingOrSelfPermission(Manifest.permission.READ_CONTACTS, null);
                if (path.get(0).equals("phone_lookup")) {
                    // Matches the number as exact text, while the platform's PhoneLookup matches
                    // numbers loosely, so a differently formatted number finds no contact here.
                    return db.query("contacts", projection, Phone.NUMBER + " = ?", new String[]{path.get(1)}, null, null, null);
                } else if (path.get(0).equals("data")) {
                    return db.query("contacts", projection, selection, selectionArgs, null, null, sortOrder);
                }
                return new MatrixCursor(projection == null ? new String[0] : projection);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        String table;
        switch (uri.getAuthority()) {
            case "sms":
                table = "sms";
                row.put("folder", uri.getLastPathSegment());
                break;
            case "call_log":
                table = "calls";
                break;
            default:
                table = "contacts";
        }
        return ContentUris.withAppendedId(uri, helper.getWritableDatabase().insertOrThrow(table, null, row));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
