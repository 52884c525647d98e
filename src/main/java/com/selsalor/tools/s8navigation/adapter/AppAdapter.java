/*
 * Binds AppItem rows (icon, label, package and an on/off switch) to a RecyclerView and filters
 * them by text. Two lists are kept: the full list and the one shown. Filtering replaces only the
 * shown list. Both lists hold the same AppItem objects, so a flag flipped through a filtered view
 * also changes the full list.
 */
package com.selsalor.tools.s8navigation.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selsalor.tools.s8navigation.R;
import com.selsalor.tools.s8navigation.model.AppItem;

import java.util.ArrayList;

public final class AppAdapter
        extends RecyclerView.Adapter<AppAdapter.AppViewHolder> implements Filterable {
    
    private Context context;
    private ArrayList<AppItem> displayedApps;
    private ArrayList<AppItem> allApps;
    
    public AppAdapter(ArrayList<AppItem> apps, Context ctx) {
        // At first both fields point to the caller's own list, not a copy, so the caller's later
        // changes to items appear after notifyDataSetChanged.
        displayedApps = allApps = apps;
        context = ctx;
    }
    
    @Override
    public final int getItemCount() {
        // Counts the shown list, so after filtering the positions refer to filtered entries.
        return displayedApps.size();
    }
    
    @Override
    public final AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so that the RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(context)
            .inflate(R.layout.item_app, parent, false);
        return new AppViewHolder(itemView);
    }
    
    final class AppViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView label;
        TextView packageName;
        LinearLayout clickArea;
        SwitchCompat toggle;
        
        public AppViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.im_item_app);
            label = (TextView) itemView.findViewById(R.id.tv_item_app);
            packageName = (TextView) itemView.findViewById(R.id.tv_item_app_packet);
            clickArea = (LinearLayout) itemView.findViewById(R.id.liner_item_app_click);
            toggle = (SwitchCompat) itemView.findViewById(R.id.switchButton);
        }
    }
    
    /**
     * The position is in the shown list. Callers that index the full list must map it, for example
     * through sortOrder.
     */
    public final AppItem getItem(int position) {
        return displayedApps.get(position);
    }
    
    @Override
    public final void onBindViewHolder(AppViewHolder holder, int position) {
        holder.label.setText(displayedApps.get(position).label);
        holder.packageName.setText(displayedApps.get(position).packageName);
        holder.icon.setImageDrawable(displayedApps.get(position).icon);
        
        // Both states are set because holders are reused, and a recycled switch would otherwise
        // keep an old row's state.
        if (displayedApps.get(position).enabled)
            holder.toggle.setChecked(true);
        else
            holder.toggle.setChecked(false);
        
    }

    @Override
    public final Filter getFilter() {
    
        return new Filter() {
            @Override
            protected final FilterResults performFiltering(CharSequence charSequence) {
                // Both the query and the item texts are lowercased, so matching ignores case. An
                // empty query restores the full list itself, not a copy. This runs on a worker
                // thread, so the shown list is only swapped in publishResults.
                String searchString = charSequence.toString().toLowerCase();
                ArrayList<AppItem> shownApps;
                if (searchString.isEmpty())
                    shownApps = allApps;
                else {
                    ArrayList<AppItem> filteredList = new ArrayList<>();
                    for (AppItem app : allApps) {
                        // keep apps whose texts contain the search string
                        if (app.label.toLowerCase()
                            .contains(searchString) || app.label.toLowerCase()
                            .contains(searchString) || app.packageName.toLowerCase()
                            .contains(searchString)) {
                            filteredList.add(app);
                        }
                    }
                    shownApps = filteredList;
                }
    
                FilterResults filteredResult = new FilterResults();
                filteredResult.values = shownApps;
    
                return filteredResult;
            }
            
            @Override
            protected final void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Swapping the list here and then notifying keeps the change on the UI thread.
                displayedApps = (ArrayList<AppItem>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }
}
