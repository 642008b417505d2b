/*
 * Backs the navigation drawer's expandable list. Groups come from a list of NavigationItemModel,
 * and each group's children are looked up in a map keyed by the group's item title. Child entries
 * are keys that MenuConstants turns into display text. Group rows show a normal or a selected
 * vector icon depending on whether the group is expanded. Ids are plain positions, and views are
 * inflated from fixed drawer layouts without a parent and reused when the list passes them back.
 */
package com.drarano.dcc.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarano.dcc.R;
import com.drarano.dcc.master.data.NavigationItemModel;
import com.drarano.dcc.utils.MenuConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NavExpandableListAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<NavigationItemModel> drawerListGroupItem;
    private HashMap<String, ArrayList<String>> drawerListChildTitle;
    public LayoutInflater inflater;

    private Resources resources;

    public NavExpandableListAdapter(Context context, List<NavigationItemModel> drawerListGroupItem, HashMap<String, ArrayList<String>> drawerListChildTitle, Resources resources) {
        this.context = context;
        this.drawerListGroupItem = drawerListGroupItem;
        this.drawerListChildTitle = drawerListChildTitle;
        this.resources = resources;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // If a group's title is not a key in the map, get returns null and this call throws
        // NullPointerException, whereas getChildrenCount reports 0 for such a group.
        return this.drawerListChildTitle.get(this.drawerListGroupItem.get(groupPosition).getItemTitle()).get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final String childTextKey = (String) getChild(groupPosition, childPosition);

        if (convertView == null) {
            this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null root, so layout parameters declared on the layout's root
            // element are not applied.
            convertView = inflater.inflate(R.layout.nav_list_child_item, null);
        }

        TextView navChildItemTitleTxt = convertView.findViewById(R.id.nav_child_title);
        ImageView disabledImage = convertView.findViewById(R.id.nav_disabled_icon_child);
        // Every child row gets the same wifi icon, whatever its key.
        disabledImage.setImageDrawable(resources.getDrawable(R.drawable.wifi_vector_normal));

        navChildItemTitleTxt.setText(MenuConstants.getMenuTextByKey(childTextKey));

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPostion) {
        int count = 0;
        // Any exception here, such as a title missing from the map or a group index out of range,
        // leaves the count at 0, so the group shows no children.
        try {
            count = this.drawerListChildTitle.get(this.drawerListGroupItem.get(groupPostion).getItemTitle()).size();
        } catch (Exception e) {
        }
        return count;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.drawerListGroupItem.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.drawerListGroupItem.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        NavigationItemModel currentItemModel = (NavigationItemModel) getGroup(groupPosition);
        String headerTitle = ((NavigationItemModel) getGroup(groupPosition)).getItemTitle();

        if (convertView == null) {
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.nav_list_group_item, null);
        }

        // A new holder is built on every call and never stored, so the two views are looked up
        // again each time.
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.navGroupItemIcon = (ImageView) convertView.findViewById(R.id.nav_group_item_icon);
        viewHolder.navGroupItemTitle = (TextView) convertView.findViewById(R.id.nav_group_item_title);

        //expanded groups show the selected icon, collapsed ones the normal icon
        if(isExpanded){
            viewHolder.navGroupItemIcon.setImageDrawable((VectorDrawableCompat.create(resources, currentItemModel.getItemIconSelectedResourceId(), null ) ));
        } else {
            viewHolder.navGroupItemIcon.setImageDrawable(VectorDrawableCompat.create(resources, currentItemModel.getItemIconResourceId(), null ));
        }

        viewHolder.navGroupItemTitle.setText(headerTitle);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids equal positions, so they do not stay attached to items when the data changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child is selectable, so clicks on child rows are delivered to the list's listener.
        return true;
    }

    static class ViewHolder {
        protected ImageView navGroupItemIcon;
        protected TextView navGroupItemTitle;
    }
}
