package com.ralbedex.apps.location.sharing.sms.locator.Discover;

import java.util.ArrayList;
import java.util.List;

/**
 * Top-level entry of the discover list; items holds its child rows and defaults to an empty list
 * so a group may have no children.
 */
public class Group {
    int banner, icon;
    String appname, decr,pkg;
    public List<Child> items = new ArrayList<Child>();

    public Group(String pkag, int banner, int icon, String appname, String decr) {
        this.banner = banner;
        this.icon = icon;
        this.appname = appname;
        this.decr = decr;
        this.pkg = pkag;
    }

    /**
     * Keeps the given list itself, so later changes to childs show in this group; passing null
     * makes the adapter's child count throw.
     */
    public Group(String pkag, int banner, int icon, String appname, String decr, ArrayList<Child> childs) {
        this.banner = banner;
        this.icon = icon;
        this.appname = appname;
        this.decr = decr;
        this.items = childs;
        this.pkg = pkag;
    }
    public String getPkg() {
        return pkg;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public int getBanner() {
        return banner;
    }

    public void setBanner(int banner) {
        this.banner = banner;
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
