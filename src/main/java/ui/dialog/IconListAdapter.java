/*
 * Binds plain text rows of a dialog list, inflating one row layout per new view and caching its
 * text and divider views in a ListItemHolder tag. Each bind sets the text, the optional per-row
 * text appearance, the divider visibility and the padding of the main layout. The padding is
 * recomputed from dimension resources every time, and the two padding setters decide whether the
 * first or the last row gets the extra gap.
 */
package ui.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.support.appcompat.R;

/**
 * Adapter for the text items of a dialog list, with optional extra padding
 * above the first item or below the last item.
 */
public final class IconListAdapter extends BaseAdapter {
    private Context context;
    private CharSequence[] items;
    /**
     * Optional. When non-null it needs an entry for each item position; a positive entry is a
     * style resource, and zero or less selects the default item style.
     */
    private int[] textStyles;
    private final int layoutRes = R.layout.coui_list_dialog_item;
    private boolean firstItemPadding = false;
    private boolean lastItemPadding = false;

    public IconListAdapter(Context context, CharSequence[] mentries, int[] mtextStyles) {
        this.context = context;
        this.items = mentries;
        this.textStyles = mtextStyles;
    }

    /**
     * Like setFirstItemPaddingEnabled, it only affects rows bound afterwards and does not refresh
     * rows already shown.
     */
    public void setLastItemPaddingEnabled(boolean enabled) {
        lastItemPadding = enabled;
    }

    public void setFirstItemPaddingEnabled(boolean enabled) {
        firstItemPadding = enabled;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.length;
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ListItemHolder holder;
        View ret = convertView;
        final Context context = this.context;
        if (convertView == null) {
            ret = LayoutInflater.from(context).inflate(layoutRes, parent, false);
            holder = new ListItemHolder();
            holder.text = ret.findViewById(android.R.id.text1);
            holder.divider = ret.findViewById(R.id.item_divider);
            LinearLayout linearLayout = ret.findViewById(R.id.main_layout);
            ret.setTag(holder);
        } else {
            holder = (ListItemHolder) ret.getTag();
        }
        holder.text.setText(items == null ? null : items[position]);

        if (textStyles != null) {
            // When textStyles is given, every bind sets an appearance, so a recycled row never
            // keeps the style of its previous position.
            if (textStyles[position] > 0) {
                holder.text.setTextAppearance(context, textStyles[position]);
            } else {
                holder.text.setTextAppearance(context, R.style.DefaultDialogItemTextStyle);
            }
        }

        if (null != holder.divider) {
            // The divider is hidden on the last row and on a single item.
            if (getCount() > 1 && position != getCount() - 1) {
                holder.divider.setVisibility(View.VISIBLE);
            } else {
                holder.divider.setVisibility(View.GONE);
            }
        }

      final  View linearLayout = ret.findViewById(R.id.main_layout);
        // bottomButtonPaddingTop and paddingbottom read the same dimension, so ordinary rows get
        // equal top and bottom padding.
        int bottomButtonPaddingBottom =context.getResources().getDimensionPixelSize(
                R.dimen.coui_bottom_alert_dialog_vertical_button_padding_bottom_extra_new);
        int  bottomButtonPaddingTop = context.getResources().getDimensionPixelSize(
                R.dimen.coui_bottom_alert_dialog_vertical_button_padding_vertical_new);
        int paddingLeft = context.getResources().getDimensionPixelSize(
                R.dimen.alert_dialog_list_item_padding_left);
        int paddingbottom = context.getResources().getDimensionPixelSize(
                R.dimen.coui_bottom_alert_dialog_vertical_button_padding_vertical_new);
        int paddingRight = context.getResources().getDimensionPixelSize(
                R.dimen.alert_dialog_list_item_padding_right);
        int paddingMinHeight = context.getResources().getDimensionPixelSize(
                R.dimen.alert_dialog_list_item_min_height);

        // Padding is set in every branch because rows are recycled. The last-row check comes
        // first, so a single row with both flags gets the extra gap only below. With base vertical
        // padding V and extra E, the last row gets V above and V+E below, and the first row gets
        // V+E above and V below.
        if (position == getCount() - 1 && lastItemPadding) {
            linearLayout.setPadding(paddingLeft, bottomButtonPaddingTop,
                    paddingRight, paddingbottom + bottomButtonPaddingBottom);
        } else if (position == 0 && firstItemPadding) {
            linearLayout.setPadding(paddingLeft, bottomButtonPaddingTop + bottomButtonPaddingBottom,
                    paddingRight, paddingbottom);
        } else {
            linearLayout.setPadding(paddingLeft, bottomButtonPaddingTop,
                    paddingRight, paddingbottom);
        }
        return ret;
    }

    public final class ListItemHolder {
        TextView text;
        ImageView divider;
    }
}
