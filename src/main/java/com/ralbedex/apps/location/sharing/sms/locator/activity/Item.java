/*
 * Holds one message row for SmsAdapter: an id, a sender name, a location address, body text, a
 * date-time string and a contact bitmap.
 */
package com.ralbedex.apps.location.sharing.sms.locator.activity;

import android.graphics.Bitmap;

public class Item {
    private int id;
    private String msgName;
    private String msgLocationAddress;
    private String msgBody;
    private String msgDateTime;
    private Bitmap contactPic;

    /**
     * Only the id is set here; every other field stays null until its setter runs.
     */
    public Item(int id){
        this.id = id;

        this.msgName = null;
        this.msgLocationAddress = null;
        this.msgBody = null;
        this.msgDateTime = null;
        this.contactPic = null;
    }

    public void setId(int id) {
        this.id = id;
    }
    public void setMsgName(String msgName) {
        this.msgName = msgName;
    }
    public void setMsgLocationAddress(String msgLocAddress) {
        this.msgLocationAddress = msgLocAddress;
    }
    /**
     * The body is expected to carry coordinates as two ": "-labelled parts joined by ", ", which
     * SmsAdapter splits apart.
     */
    public void setMsgBody(String msgLocation) {
        this.msgBody = msgLocation;
    }
    /**
     * SmsAdapter parses this as a 14-digit yyyyMMddHHmmss string.
     */
    public void setMsgDateTime(String msgDateTime) {
        this.msgDateTime = msgDateTime;
    }
    public void setContactPic(Bitmap contactPic){
        this.contactPic = contactPic;
    }

    public String getMsgName() {
        return this.msgName;
    }
    public Bitmap getContactPic() {
        return this.contactPic;
    }
    public String getMsgLocationAddress() {
        return this.msgLocationAddress;
    }
    public String getMsgBody() {
        return this.msgBody;
    }
    public String getMsgDateTime() {
        return this.msgDateTime;
    }
    public int getId() { return this.id; }
}
