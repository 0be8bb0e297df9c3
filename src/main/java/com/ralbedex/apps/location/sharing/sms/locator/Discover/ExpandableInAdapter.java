/*
 * Feeds a list of Group entries, each with its own Child list, to an animated expandable list
 * view, inflating header and child rows and recycling them through holder objects stored as view
 * tags. Both kinds of row show text from the model and icons loaded from drawable resource ids
 * through Glide. Tapping any header or child row passes that entry's package name to
 * startotherApp, which opens the app if it is installed and otherwise its store page. The Context
 * must be an Activity, because every row bind casts it for Glide.
 */
package com.ralbedex.apps.location.sharing.sms.locator.Discover;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralbedex.apps.location.sharing.sms.locator.R;

import java.util.List;

public class ExpandableInAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
    /**
     * Used for resources, for Glide and for starting activities; see the Activity cast in the row
     * binders.
     */
    Context mContext;
    private LayoutInflater inflater;
    private List<Group> items;
    private int state;
    /**
     * Store URI prefixes; startotherApp appends the package name to one of them.
     */
    String MarketLink ="market://details?id=";
    String browserLink="https://play.google.com/store/apps/details?id=";

    /**
     * Falls back to LayoutInflater.from if getting the system service throws.
     */
    public ExpandableInAdapter(Context context, List<Group> items) {
        try {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        } catch (Exception e) {
            inflater = LayoutInflater.from(context);
        }
        mContext = context;
        this.items = items;
    }

    /**
     * Only swaps the list reference; rows already drawn are not rebound here.
     */
    public void setData(List<Group> items) {
        this.items = items;
    }

    public ExpandableInAdapter(FragmentActivity context, List<Group> items, int state) {
        try {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        } catch (Exception e) {
            inflater = LayoutInflater.from(context);
        }
        mContext = context;
        this.state = state;
        this.items = items;
    }


    @Override
    public Child getChild(int groupPosition, int childPosition) {
        // Positions index first into the group list, then into that group's child list;
        // out-of-range values throw IndexOutOfBoundsException.
        return items.get(groupPosition).items.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Reuses convertView when one is given, reading its ChildHolder from the tag, so views are
     * looked up by id only on first inflation.
     */
    @Override
    public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup viewGroup) {
        ChildHolder holder;
        final Child item = getChild(groupPosition, childPosition);
        if (convertView == null) {
            holder = new ChildHolder();
            convertView = inflater.inflate(R.layout.child_view, viewGroup, false);
            holder.appname = (TextView) convertView.findViewById(R.id.appname);
            holder.appdesc = (TextView) convertView.findViewById(R.id.appdesc);
            holder.appicon = (ImageView) convertView.findViewById(R.id.appicon);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }
        holder.appname.setText(item.getAppname());
        holder.appdesc.setText(item.getDesc());
        // The resource must decode to a bitmap drawable, or the cast below throws
        // ClassCastException.
        Drawable APKicon = mContext.getResources().getDrawable(item.getIcon());
        Glide.with((Activity) mContext)
                .load("")
                .placeholder((BitmapDrawable) APKicon)
                .into(holder.appicon);

        // A fresh listener is set on each bind, so a recycled row launches the package of the
        // child it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               startotherApp(mContext,item.getPkg());
            }
        });
        return convertView;
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        return items.get(groupPosition).items.size();
    }

    @Override
    public Group getGroup(int groupPosition) {
        return items.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions serve as ids for both groups and children.
        return groupPosition;
    }

    /**
     * Header rows are built like child rows but also fill a banner image from the group's banner
     * resource id.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup viewGroup) {
        GroupHolder holder;
        final Group item = getGroup(groupPosition);
        if (convertView == null) {
            holder = new GroupHolder();
            convertView = inflater.inflate(R.layout.parent_view, viewGroup, false);
            holder.appname = (TextView) convertView.findViewById(R.id.appname);
            holder.appdesc = (TextView) convertView.findViewById(R.id.appdesc);
            holder.appicon = (ImageView) convertView.findViewById(R.id.appicon);
            holder.banner = (ImageView) convertView.findViewById(R.id.banner);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        holder.appname.setText(item.getAppname());
        holder.appdesc.setText(item.getDesc());

        Drawable APKicon = mContext.getResources().getDrawable(item.getIcon());
        // Both the banner and the icon go through the same BitmapDrawable cast, so each must be a
        // bitmap resource.
        Drawable banner = mContext.getResources().getDrawable(item.getBanner());
        Glide.with((Activity) mContext)
                .load("")
                .placeholder((BitmapDrawable) banner)
                .into(holder.banner);
        Glide.with((Activity) mContext)
                .load("")
                .placeholder((BitmapDrawable) APKicon)
                .into(holder.appicon);

        // Tapping a header opens the group's own package, the same path a child tap takes.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startotherApp(mContext,item.getPkg());

            }
        });
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }


    public boolean isChildSelectable(int arg0, int arg1) {
        return true;
    }

    /**
     * Caches a row's views so rebinding skips findViewById.
     */
    static class ChildHolder {
        private TextView appname, appdesc;
        private ImageView banner, appicon;

    }

    static class GroupHolder {
        private TextView appname, appdesc;
        private ImageView banner, appicon;
    }
    /**
     * Tries the launch intent of the installed package first; FLAG_ACTIVITY_NEW_TASK lets it start
     * from a non-Activity context. When the package has no launch intent, it opens the store URI,
     * and if no app handles that scheme the ActivityNotFoundException falls through to the web
     * store address. A failure there too propagates to the caller.
     */
    public void startotherApp(Context con,String pkg){
        Intent i = con.getPackageManager().getLaunchIntentForPackage(pkg);
        if(i != null)
        {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            con.startActivity(i);
        }

        else {
            try {
                mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(MarketLink+pkg)));
            } catch (android.content.ActivityNotFoundException anfe) {
                mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(browserLink+pkg)));
            }
        }

    }
}
