/*
 * Supplies a RecyclerView with one row per navigation style. Each row shows the 1-based style
 * number beside that style's recent, home and back icons. The three icon arrays come from the
 * constructor and are indexed by row position, so each must hold at least as many entries as the
 * fixed item count. Rows are inflated from style_list_item and wrapped in StyleViewHolder, which
 * finds the four views once.
 */
package com.selsalor.tools.s8navigation.util;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsalor.tools.s8navigation.R;

public final class StyleListAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Fixed at 29 to match the style tables in NavigationUtils. A larger count, or a shorter icon
     * array, would throw ArrayIndexOutOfBoundsException in onBindViewHolder.
     */
    private int itemCount = 29;
    private int[] recentIcons;
    private int[] homeIcons;
    private int[] backIcons;
    private LayoutInflater inflater;

    public StyleListAdapter(Context context, int[] recentIcons, int[] homeIcons, int[] backIcons) {
        inflater = LayoutInflater.from(context);
        this.recentIcons = recentIcons;
        this.homeIcons = homeIcons;
        this.backIcons = backIcons;
        this.context = context;
    }

    @Override
    public final int getItemCount() {
        return itemCount;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The parent is passed only for layout params. attachToRoot is false because RecyclerView
        // attaches rows itself.
        View view = inflater.inflate(R.layout.style_list_item, viewGroup, false);
        return new StyleViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only ever returns StyleViewHolder.
        StyleViewHolder holder = (StyleViewHolder) viewHolder;
        // Positions start at 0, so the first row shows "1".
        holder.indexText.setText((position + 1) + "");
        holder.recentIconView.setImageResource(recentIcons[position]);
        holder.homeIconView.setImageResource(homeIcons[position]);
        holder.backIconView.setImageResource(backIcons[position]);
    }

    final class StyleViewHolder extends RecyclerView.ViewHolder {
        protected ImageView recentIconView;
        protected ImageView backIconView;
        protected ImageView homeIconView;
        protected TextView indexText;

        StyleViewHolder(View itemView) {
            super(itemView);
            recentIconView = (ImageView) itemView.findViewById(R.id.recentIcon);
            backIconView = (ImageView) itemView.findViewById(R.id.backIcon);
            homeIconView = (ImageView) itemView.findViewById(R.id.homeIcon);
            indexText = (TextView) itemView.findViewById(R.id.text);
        }
    }
}
