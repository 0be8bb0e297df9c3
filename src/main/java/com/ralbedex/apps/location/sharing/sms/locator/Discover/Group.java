/*
 * Holds one header entry of the expandable list: a package name, drawable resource ids for a
 * banner and an icon, name and description text, and the Child entries listed beneath it.
 */
package com.ralbedex.apps.location.sharing.sms.locator.Discover;

import java.util.ArrayList;
import java.util.List;

public class Group {
    int banner, icon;
    String appname, desc,pkg;
    /**
     * Starts as an empty list, so a group built without children has zero child rows rather than a
     * null list.
     */
    public List<Child> items = new ArrayList<Child>();

    public Group(String pkg, int banner, int icon, String appname, String desc) {
        this.banner = banner;
        this.icon = icon;
        this.appname = appname;
        this.desc = desc;
        this.pkg = pkg;
    }

    /**
     * Stores the given list itself as items, so later changes to that list show in this group.
     */
    public Group(String pkg, int banner, int icon, String appname, String desc, ArrayList<Child> childs) {
        this.banner = banner;
        this.icon = icon;
        this.appname = appname;
        this.desc = desc;
        this.items = childs;
        this.pkg = pkg;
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

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
