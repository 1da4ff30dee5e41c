/*
 * Feeds a list of AppEntry rows into an adapter-backed view, one row per entry showing its icon
 * and label. getView inflates a row layout only when no recycled view is offered. It caches the
 * row's icon, title and divider views in a ViewHolder stored as the view's tag, and on reuse reads
 * them back from that tag. The divider is hidden on the final row, judged against getCount.
 */
package compatibility;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public final class AppListAdapter extends BaseAdapter {
    private Context context;
    private List<AppEntry> items;

    /**
     * Stores the list reference as given; a null list makes getCount report zero.
     */
    public AppListAdapter(ContextThemeWrapper contextThemeWrapper, List list) {
        this.context = contextThemeWrapper;
        this.items = list;
    }

    @Override
    public final int getCount() {
        List<AppEntry> list = this.items;
        return list == null ? 0 : list.size();
    }

    @Override
    public final Object getItem(int i) {
        return this.items.get(i);
    }

    @Override
    public final long getItemId(int i) {
        // Row position doubles as the item id.
        return (long) i;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(this.context).inflate(2131492899, viewGroup, false);
            // The int argument is ignored; the holder stays empty until its three views are looked
            // up below.
            viewHolder = new ViewHolder(0);
            viewHolder.iconView = (ImageView) view.findViewById(2131296663);
            viewHolder.titleView = (TextView) view.findViewById(2131297124);
            viewHolder.divider = view.findViewById(2131297170);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        AppEntry appEntry = this.items.get(i);
        viewHolder.iconView.setImageDrawable(appEntry.icon);
        viewHolder.titleView.setText(appEntry.label);
        // the last row has no divider
        if (i == getCount() - 1) {
            viewHolder.divider.setVisibility(8);
        } else {
            viewHolder.divider.setVisibility(0);
        }
        return view;
    }

    private static final class ViewHolder {
        ImageView iconView;
        View divider;
        TextView titleView;

        ViewHolder(int i) {
            this();
        }

        private ViewHolder() {
        }
    }

}
