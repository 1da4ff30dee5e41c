/*
 * Percent-width recycler view for package info, with an adapter that shows each entry as a
 * two-line card with a title and a subtitle. setItems replaces the whole list and refreshes it.
 * Binding picks each card's background from its position so the cards join into one grouped list.
 */
package com.oplus.otaui.view;

import com.oplus.ota.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garberex.appcompat.grid.COUIPercentWidthRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class EnterprisePackageInfoListView extends COUIPercentWidthRecyclerView {
    public EnterprisePackageInfoListView(Context context) {
        super(context);
    }

    public EnterprisePackageInfoListView(Context context,
                                         AttributeSet attrs) {
        super(context, attrs);
    }

    public EnterprisePackageInfoListView(Context context,
                                         AttributeSet attrs,
                                         int defStyle) {
        super(context, attrs, defStyle);
    }

    private static final class PackageInfoViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView subtitleView;

        public PackageInfoViewHolder(View view) {
            super(view);

            titleView = view.findViewById(R.id.package_info_title);
            subtitleView = view.findViewById(R.id.package_info_subtitle);
        }
    }

    public static final class PackageInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Each entry is expected to be a two-element array, title then subtitle; a null list
         * counts as empty.
         */
        private List<String[]> items;

        public final void setItems(ArrayList items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public final int getItemCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PackageInfoViewHolder packageInfoViewHolder = (PackageInfoViewHolder) holder;
            String[] item = items.get(position);
            // Entries that are null or not of length 2 are skipped, which leaves the recycled view
            // as it was.
            if (item != null && item.length == 2) {
                View itemView = packageInfoViewHolder.itemView;
                int size = getItemCount();
                // Background kind is 4 for a single item, 1 for the first item, 3 for the last and
                // 2 for any middle item. With three items, positions 0, 1 and 2 get 1, 2 and 3.
                int k = 2;
                if (size == 1) {
                    k = 4;
                } else if (position == 0) {
                    k = 1;
                } else if (position == size - 1) {
                    k = 3;
                }
                // card background by the item's place in the list
                com.garberex.appcompat.cardlist.CardListHelper.setItemCardBackground(k, itemView);

                String title = item[0];
                String subtitle = item[1];
                // Text is set only when both parts are present, so a null title or subtitle leaves
                // the earlier text in place.
                if (title != null && subtitle != null) {
                    packageInfoViewHolder.titleView.setText(title);
                    packageInfoViewHolder.subtitleView.setText(subtitle);
                }
            }
        }

        /**
         * Each row inflates view_remote_file_item without attaching it, so the RecyclerView adds
         * it to the parent itself.
         */
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_remote_file_item, parent, false);
            return new PackageInfoViewHolder(view);
        }
    }
}
