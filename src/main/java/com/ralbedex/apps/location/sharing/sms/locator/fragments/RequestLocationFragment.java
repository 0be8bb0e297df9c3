/*
 * Offers four ways to choose whom to ask for their location. Contacts, call log and messages each
 * open Select_Contact with a key naming the source and type "request", while manual entry sends
 * the request text straight away by SMS. Before any of the first three, a loaded interstitial ad
 * is shown and btnName records the pressed button, so the ad's close callback opens that same
 * picker; with no ad loaded, the picker opens at once. A native ad is loaded into a layout that
 * becomes visible only when the ad arrives. Sending first checks the SIM state and shows a toast
 * instead when the SIM is not ready.
 */
package com.ralbedex.apps.location.sharing.sms.locator.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.ralbedex.apps.location.sharing.sms.locator.Contact.Select_Contact;
import com.ralbedex.apps.location.sharing.sms.locator.R;

public class RequestLocationFragment extends Fragment {

    /**
     * Fixed request text sent by manual entry and by Select_Contact.
     */
    public static final String requestLocationSMS = "I am looking for you. Send me your Current Location.\nInstall app in given link:http://download.example/app";
    Button select_from_contacts, select_from_callLog, select_from_messages, select_manually;
    AlertDialog alertdialog;

    InterstitialAd mInterstitialAdRequest;
    NativeExpressAdView adViewRequest;
    LinearLayout mAdLayoutRequest;
    /**
     * Holds the last pressed source button so onAdClosed can start the matching picker; an empty
     * value means no picker opens after the ad closes.
     */
    String btnName = "";

    public RequestLocationFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_request_location, container, false);

        mAdLayoutRequest = (LinearLayout) view.findViewById(R.id.adlayoutRequest);
        adViewRequest = (NativeExpressAdView) view.findViewById(R.id.adViewRequest);

        mInterstitialAdRequest = new InterstitialAd(getContext());
        mInterstitialAdRequest.setAdUnitId(getString(R.string.admob_interstitial_id));
        requestInterstitial();
        mInterstitialAdRequest.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Reloads at once so the next press can show a fresh ad, since each loaded
                // interstitial is shown once.
                requestInterstitial();
                // These keys must match those in the direct-open branches below: contact, callLog
                // and messages.
                if (btnName.equals("Contacts")) {
                    Intent i = new Intent(getContext(), Select_Contact.class);
                    i.putExtra("key", "contact");
                    i.putExtra("type", "request");
                    startActivity(i);
                } else if (btnName.equals("CallLogs")) {
                    Intent i = new Intent(getContext(), Select_Contact.class);
                    i.putExtra("key", "callLog");
                    i.putExtra("type", "request");
                    startActivity(i);
                } else if (btnName.equals("Messages")) {
                    Intent i = new Intent(getContext(), Select_Contact.class);
                    i.putExtra("key", "messages");
                    i.putExtra("type", "request");
                    startActivity(i);
                }
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        adViewRequest.loadAd(adRequest);
        adViewRequest.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The ad container stays hidden unless an ad actually loads.
                mAdLayoutRequest.setVisibility(View.VISIBLE);
            }
        });


        select_from_contacts = (Button) view.findViewById(R.id.add_from_contacts);
        select_from_callLog = (Button) view.findViewById(R.id.add_from_callLog);
        select_from_messages = (Button) view.findViewById(R.id.add_from_messages);
        select_manually = (Button) view.findViewById(R.id.manually_add);

        select_from_contacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnName = "Contacts";
                // When an ad is ready, the picker opens later from onAdClosed; otherwise it opens
                // here straight away.
                if (mInterstitialAdRequest.isLoaded()) {
                    mInterstitialAdRequest.show();
                } else {
                    Intent i = new Intent(getContext(), Select_Contact.class);
                    i.putExtra("key", "contact");
                    i.putExtra("type", "request");
                    startActivity(i);
                }
            }
        });
        select_from_callLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnName = "CallLogs";
                if (mInterstitialAdRequest.isLoaded()) {
                    mInterstitialAdRequest.show();
                } else {
                    Intent i = new Intent(getContext(), Select_Contact.class);
                    i.putExtra("key", "callLog");
                    i.putExtra("type", "request");
                    startActivity(i);
                }
            }
        });
        select_from_messages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnName = "Messages";
                if (mInterstitialAdRequest.isLoaded()) {
                    mInterstitialAdRequest.show();
                } else {
                    Intent i = new Intent(getContext(), Select_Contact.class);
                    i.putExtra("key", "messages");
                    i.putExtra("type", "request");
                    startActivity(i);
                }
            }
        });
        select_manually.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manually_send_SMS();
            }
        });
        return view;
    }

    private void requestInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAdRequest.loadAd(adRequest);
    }

    void manually_send_SMS() {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        // Inflated without a parent because the dialog supplies the window.
        View view = getLayoutInflater(Bundle.EMPTY).inflate(R.layout.manually_add_contacts, null);
        dialogBuilder.setView(view);
        final EditText edtnumber = (EditText) view.findViewById(R.id.edtnumber);
        final Button btnCancel = (Button) view.findViewById(R.id.btncancel);
        final Button btnSend = (Button) view.findViewById(R.id.btnsave);

        // show() returns the dialog so both buttons below can dismiss it.
        alertdialog = dialogBuilder.show();

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertdialog.dismiss();
            }
        });

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String numberSMS = edtnumber.getText().toString();
                // Input of 8 characters or fewer only refocuses the field: "12345678" stays in the
                // dialog, "123456789" sends. No other format check is made.
                if (numberSMS.length() <= 8) {
                    edtnumber.requestFocus();
                } else {
                    alertdialog.dismiss();
                    sendSms(requestLocationSMS, numberSMS);
                }
            }
        });
    }

    /**
     * Sends the text as one SMS with no sent or delivery intents, so nothing reports the result
     * back; failures are only logged.
     */
    public void sendSms(String smsText, String smsNumber) {
        SmsManager smsManager = SmsManager.getDefault();
        try {
            if (isSimExists(getContext())) {
                smsManager.sendTextMessage(smsNumber, null, smsText, null, null);
            }
        } catch (Exception e) {
            Log.e("MessageSending", "While Sending Message: " + e.toString());
        }
    }

    /**
     * Returns true only for SIM_STATE_READY. For the five named states the toast gives the reason,
     * while any other non-ready state shows the toast with an empty reason.
     */
    public static boolean isSimExists(Context c) {
        boolean simReady = true;
        TelephonyManager telMgr = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telMgr.getSimState();

        String reason = "";

        switch (simState) {
            case TelephonyManager.SIM_STATE_ABSENT:
                simReady = false;
                reason = "No Sim Found!";
                break;
            case TelephonyManager.SIM_STATE_UNKNOWN:
                simReady = false;
                reason = "Unknown SIM State!";
                break;
            case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                simReady = false;
                reason = "Network Locked!";
                break;
            case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                simReady = false;
                reason = "PIN Required to access SIM!";
                break;
            case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                simReady = false;

                reason = "PUK Required to access SIM!"; // Personal Unblocking Code
                break;
            default:
                // any state other than ready blocks sending
                simReady = simState == TelephonyManager.SIM_STATE_READY;
                break;
        }
        // The toast is shown here, so every caller gets the message without handling it itself.
        if (!simReady) {
            Toast.makeText(c, "Message not Sent...\n" + reason, Toast.LENGTH_LONG).show();
        }
        return simReady;
    }

}
