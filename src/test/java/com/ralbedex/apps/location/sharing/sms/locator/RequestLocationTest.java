/*
 * Robolectric tests of asking another phone for its location by SMS, from the main LocationSMS
 * activity to the text that leaves the device. Each of three source buttons starts the
 * Select_Contact picker with a "key" naming the source and a "type" of "request", and the picker
 * lists contacts, call-log numbers or inbox senders. Tapping an entry, or saving a long-enough
 * number typed into the manual dialog, sends REQUEST to that number. The default SmsManager's
 * shadow is the shared state: setUp clears its last-sent record, and lastSms reads it back. The
 * pick, list and entries helpers build a picker and read its rows as strings.
 */
package com.ralbedex.apps.location.sharing.sms.locator;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.ralbedex.apps.location.sharing.sms.locator.Contact.Select_Contact;
import com.ralbedex.apps.location.sharing.sms.locator.activity.LocationSMS;
import com.ralbedex.apps.location.sharing.sms.locator.fragments.RequestLocationFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RequestLocationTest {
    /**
     * Every sent request must match this text exactly, including the newline before the install
     * line.
     */
    private static final String REQUEST = "I am looking for you. Send me your Current Location.\nInstall app in given link:http://download.example/app";

    @Before
    public void setUp() {
        Device.setUp();
        // Clearing the record means a null from lastSms proves nothing was sent in the current
        // test, which the typed-number and no-SIM tests rely on.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
    }

    private static ShadowSmsManager.TextSmsParams lastSms() {
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
    }

    @Test
    public void eachSourceButtonOpensTheMatchingPicker() {
        LocationSMS activity = Device.start();
        // The button and key arrays are index-aligned, so the callLog button at i = 1 must start a
        // picker whose key is "callLog".
        int[] buttons = {R.id.add_from_contacts, R.id.add_from_callLog, R.id.add_from_messages};
        String[] keys = {"contact", "callLog", "messages"};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            // getNextStartedActivity takes each started intent off the queue, so every pass checks
            // the intent from its own click.
            Intent picker = shadowOf(activity).getNextStartedActivity();
            assertEquals(Select_Contact.class.getName(), picker.getComponent().getClassName());
            assertEquals(keys[i], picker.getStringExtra("key"));
            assertEquals("request", picker.getStringExtra("type"));
        }
    }

    private static Select_Contact pick(String key) {
        // setup() drives the picker through create, start and resume, so its list is filled, or
        // its permission asked for, before the test reads it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Select_Contact.class).putExtra("key", key).putExtra("type", "request");
        return Robolectric.buildActivity(Select_Contact.class, intent).setup().get();
    }

    private static ListView list(Select_Contact picker) {
        // The ListView must be the first child of the picker's content root; if the picker's view
        // tree changes, every picker test breaks here.
        return (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static List<String> entries(Select_Contact picker) {
        ListView list = list(picker);
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are compared through toString, so a named row reads as name, newline, number,
            // while a row with no name is just the number.
            entries.add(list.getItemAtPosition(i).toString());
        }
        return entries;
    }

    @Test
    public void pickersListContactsCallsAndSendersAndATapSendsTheRequest() {
        // The permissions are granted before any picker is built, so each picker lists at once
        // instead of asking.
        Device.grant(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_SMS);
        Device.contact("Zara", "+923007654321");
        Device.contact("Ali", "+923001234567");
        Device.call("+923111111111", "Sara", 1000);
        Device.call("+923222222222", null, 2000);
        Device.call("+923111111111", "Sara", 3000);
        Device.sms("inbox", "+923333333333", "Hi", 1000);
        Device.sms("inbox", "+923444444444", "Hello", 2000);
        Device.sms("inbox", "+923333333333", "Where are you?", 3000);
        Device.sms("sent", "+923555555555", "Here", 4000);

        // Ali comes before Zara although Zara was added first, so contacts come out sorted by
        // name.
        assertEquals(Arrays.asList("Ali\n+923001234567", "Zara\n+923007654321"), entries(pick("contact")));
        // Sara's two calls collapse into one row, and the call with a null cached name shows only
        // its number.
        assertEquals(Arrays.asList("Sara\n+923111111111", "+923222222222"), entries(pick("callLog")));
        Select_Contact senders = pick("messages");
        // Only inbox senders appear: the sent-folder number is left out, and the sender of two
        // messages appears once.
        assertEquals(Arrays.asList("+923333333333", "+923444444444"), entries(senders));

        ListView list = list(senders);
        // Position 1 is the second sender, so the request must go to +923444444444 and the picker
        // must finish.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("+923444444444", lastSms().getDestinationAddress());
        assertEquals(REQUEST, lastSms().getText());
        assertTrue(senders.isFinishing());
    }

    @Test
    public void aPickerAsksForItsPermissionAndListsOnceGranted() {
        Device.sms("inbox", "+923333333333", "Hi", 1000);
        Select_Contact picker = pick("messages");
        // Without the grant, the messages picker asks only for READ_SMS and shows an empty list.
        assertArrayEquals(new String[]{Manifest.permission.READ_SMS}, shadowOf(picker).getLastRequestedPermission().requestedPermissions);
        assertTrue(entries(picker).isEmpty());

        Device.grant(Manifest.permission.READ_SMS);
        // Robolectric does not answer the permission dialog, so the test grants the permission and
        // calls the result callback itself with request code 0.
        picker.onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_SMS}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Arrays.asList("+923333333333"), entries(picker));
    }

    /**
     * Opens the manual-entry dialog, types the number and presses save. It returns that dialog so
     * the caller can check whether it stayed open.
     */
    private static Dialog typeNumber(LocationSMS activity, String number) {
        activity.findViewById(R.id.manually_add).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtnumber)).setText(number);
        dialog.findViewById(R.id.btnsave).performClick();
        return dialog;
    }

    @Test
    public void aTypedNumberGetsTheRequestOnlyWhenLongEnough() {
        LocationSMS activity = Device.start();
        // Eight characters are too few: the dialog stays open and nothing is sent. The
        // thirteen-character number below is accepted, so the cut-off lies somewhere between the
        // two.
        Dialog dialog = typeNumber(activity, "12345678");
        assertTrue(dialog.isShowing());
        assertNull(lastSms());

        dialog = typeNumber(activity, "+923001234567");
        assertFalse(dialog.isShowing());
        assertEquals("+923001234567", lastSms().getDestinationAddress());
        assertEquals(REQUEST, lastSms().getText());

        activity.findViewById(R.id.manually_add).performClick();
        dialog = ShadowDialog.getLatestDialog();
        // Cancel closes the dialog without the save path running.
        dialog.findViewById(R.id.btncancel).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void nothingIsSentWithoutASim() {
        LocationSMS activity = Device.start();
        // The SIM is marked absent only after start, so the check happens when sending, not at
        // launch.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        typeNumber(activity, "+923001234567");
        assertNull(lastSms());
        assertEquals("Message not Sent...\nNo Sim Found!", ShadowToast.getTextOfLatestToast());
    }
}
