/*
 * Holds one app entry shown as a child row of the expandable list: a package name used to launch
 * or find the app, a drawable resource id for its icon, and its name and description text.
 */
package com.ralbedex.apps.location.sharing.sms.locator.Discover;

public class Child {
    int icon;
    String appname, desc, pkg;

    /**
     * Takes the package first, unlike the field order.
     */
    public Child(String pkg, int icon, String appname, String desc) {
        this.icon = icon;
        this.appname = appname;
        this.desc = desc;
        this.pkg = pkg;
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

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
