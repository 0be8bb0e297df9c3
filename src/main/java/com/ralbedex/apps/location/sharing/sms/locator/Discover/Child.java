package com.ralbedex.apps.location.sharing.sms.locator.Discover;

/**
 * One entry of the discover list, shown as a child row under a Group; icon is a drawable resource
 * id and pkg is the package opened when the row is tapped.
 */
public class Child {
    int icon;
    String appname, decr, pkg;

    public Child(String pkag, int icon, String appname, String decr) {
        this.icon = icon;
        this.appname = appname;
        this.decr = decr;
        this.pkg = pkag;
    }

    public String getPkg() {
        return pkg;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getAppname() {
        return appname;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public String getDecr() {
        return decr;
    }

    public void setDecr(String decr) {
        this.decr = decr;
    }
}
