/*
 * Binds BaseListItem objects to RecyclerView rows, inflating the caller's layout for each holder
 * and filling its title and description views. Holders are created once and rebound as rows
 * scroll, so each bind sets both fields.
 */
package com.drarano.dcc.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarano.dcc.R;
import com.drarano.dcc.data.BaseListItem;

import java.util.List;

/**
 * Rows of the UPnP port mappings: each item's title above its short description. A null list,
 * which the screen keeps until a first successful read, shows no rows.
 */
public class UPnPAdapter extends RecyclerView.Adapter<UPnPAdapter.ViewHolder> {

    /**
     * The caller's own list, not a copy: changes to it appear only after the caller notifies the
     * adapter.
     */
    private List<BaseListItem> items;
    private Context context;
    private int itemLayout;

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView description;

        ViewHolder(View itemView) {
            super(itemView);
            // The layout passed as itemLayout must contain views with these ids, or these fields
            // are null and binding fails.
            title = (TextView) itemView.findViewById(R.id.upnp_item_title);
            description = (TextView) itemView.findViewById(R.id.upnp_item_description);
        }
    }

    public UPnPAdapter(List<BaseListItem> items, Context context, int itemLayout) {
        this.items = items;
        this.context = context;
        this.itemLayout = itemLayout;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent is passed only so
        // the layout's own layout params apply.
        return new ViewHolder(LayoutInflater.from(context).inflate(itemLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.title.setText(items.get(position).getTitle());
        holder.description.setText(items.get(position).getShort_description());
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
