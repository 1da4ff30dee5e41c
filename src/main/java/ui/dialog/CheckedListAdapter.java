/*
 * Binds the rows of a single- or multi-choice dialog list and keeps the selection in its own
 * checked array, which getChecked exposes. getView inflates layoutRes for each new row and caches
 * its views in a ChoiceItemHolder tag. On every bind it copies checked into the row's checkbox or
 * radio button, sets the title and optional summary, and hides the divider on the last row. In
 * multi-choice mode a row's click flips both the checkbox and its checked entry and refuses new
 * checks once selectionLimit is reached; disabled rows swallow all touches through TouchConsumer.
 */
package ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garberex.appcompat.checkbox.COUICheckBox;
import com.support.appcompat.R;

public class CheckedListAdapter extends BaseAdapter {
    /**
     * One flag per item; the click handler in getView writes into it directly.
     */
    private boolean[] checked;
    private boolean[] disabled;
    private Context context;
    private CharSequence[] items;
    private boolean multiChoice;
    private int layoutRes;
    private CharSequence[] summaries;
    /**
     * 0 means no limit; a positive value caps how many rows the click handler lets the user check.
     */
    private int selectionLimit;
    /**
     * items must be non-null because its length sizes both arrays. A longer checked argument is
     * truncated and a shorter one leaves the remaining rows unchecked: 3 items with {true} gives
     * {true, false, false}.
     */
    public CheckedListAdapter(Context context, int layoutRes, CharSequence[] items, CharSequence[] summaries, boolean[] checked, boolean multiChoice) {
        this.context = context;
        this.layoutRes = layoutRes;
        this.items = items;
        this.summaries = summaries;
        this.multiChoice = multiChoice;
        this.checked = new boolean[items.length];
        if (checked != null) {
            for (int i=0; i<checked.length; i++) {
                if (i >= this.checked.length) {
                    break;
                }
                this.checked[i] = checked[i];
            }
        }
        this.disabled = new boolean[items.length];
        this.selectionLimit = 0;
    }

    /**
     * Returns the live array rather than a copy, so callers see later clicks, and their writes
     * show on the next bind.
     */
    public final boolean[] getChecked() {
        return this.checked;
    }

    /**
     * Counts the true entries; the click handler compares the count with selectionLimit before
     * allowing another check.
     */
    static int countChecked(CheckedListAdapter adapter) {
        boolean[] checked = adapter.checked;
        int count = 0;
        int length = checked.length;
        for (int j = 0; j < length; j++) {
            if (checked[j]) {
                count++;
            }
        }
        return count;
    }
    public final int getCount() {
        return items == null ? 0 : items.length;
    }

    public final Object getItem(int position) {
        return items == null ? null : items[position];
    }

    public final long getItemId(int position) {
        return position;
    }

    public final int getItemViewType(int position) {
        return position;
    }

    public View getView(final int position, View view, ViewGroup parent) {
        ChoiceItemHolder holder;
        View ret = view;

        boolean multiChoice = this.multiChoice;
        if (view == null) {
            holder = new ChoiceItemHolder();
            ret = LayoutInflater.from(this.context).inflate(this.layoutRes, parent, false);
            ImageView imageView = ret.findViewById(R.id.alertdialog_choice_icon);
            LinearLayout textLayout = ret.findViewById(R.id.text_layout);
            holder.title = ret.findViewById(android.R.id.text1);
            holder.summary = ret.findViewById(R.id.summary_text2);
            holder.divider = ret.findViewById(R.id.item_divider);
            if (multiChoice) {
                holder.checkBox = ret.findViewById(R.id.checkbox);
            } else {
                FrameLayout frameLayout = ret.findViewById(R.id.radio_layout);
                holder.radioButton = ret.findViewById(R.id.radio_button);
            }

            // Disabled state is applied only when a view is inflated, not when a cached view is
            // rebound.
            if (disabled[position]) {
                holder.title.setEnabled(false);
                holder.summary.setEnabled(false);

                if (multiChoice) {
                    holder.checkBox.setEnabled(false);
                } else {
                    holder.radioButton.setEnabled(false);
                }

                // TouchConsumer returns true for every touch, so the click listener set below
                // never fires on a disabled row.
                ret.setOnTouchListener(new TouchConsumer());
            }

            ret.setTag(holder);

        } else {
            holder = (ChoiceItemHolder) view.getTag();
        }

        boolean[] checkedItems = this.checked;
        if (multiChoice) {
            // State 2 marks a checked box and 0 an unchecked one, the same values the click
            // handler reads and writes.
            holder.checkBox.setState(checkedItems[position] ? 2 : 0);

            // A new listener is set on every bind so it captures the position this view now shows;
            // a recycled view would otherwise update the wrong entry.
            ret.setOnClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(View v) {
                   View view = v.findViewById(R.id.checkbox);

                    if (view instanceof COUICheckBox) {
                        COUICheckBox checkbox = (COUICheckBox) view;
                        if (checkbox.getState() == 2) {
                            checkbox.setState(0);
                            CheckedListAdapter.this.checked[position] = false;
                        } else if (selectionLimit > 0 && selectionLimit <= countChecked(CheckedListAdapter.this)) {

                            // Unchecking always succeeds because that branch comes first. With
                            // limit 2 and two rows already checked, tapping an unchecked row does
                            // nothing.
                            return;
                        } else {

                            checkbox.setState(2);
                            CheckedListAdapter.this.checked[position] = true;
                        }
                    } else if (view instanceof CheckBox) {
                        // This branch only toggles the view; checked is not updated.
                        CheckBox checkbox2 = (CheckBox) view;
                        checkbox2.setChecked(checkbox2.isChecked() ? false : true);
                    }

                }
            });

        } else {
            holder.radioButton.setChecked(checkedItems[position]);

        }

        CharSequence charSequence = items == null ? null : items[position];
        CharSequence summary = null;
        // summaries may be null or shorter than items; a missing or empty summary hides its view
        // instead of leaving a blank line.
        if (summaries != null && position < summaries.length) {
            summary = summaries[position];
        }
        holder.title.setText(charSequence);
        if (TextUtils.isEmpty(summary)) {
            holder.summary.setVisibility(View.GONE);
        } else {
            holder.summary.setVisibility(View.VISIBLE);
            holder.summary.setText(summary);
        }

        // 디바이더 제어
        if (null != holder.divider) {
            // Dividers only separate rows, so the last row, including a lone row, has none.
            if (getCount() == 1 || position == getCount() - 1) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
        }

        return ret;
    }

    static final class ChoiceItemHolder {
        COUICheckBox checkBox;
        RadioButton radioButton;
        TextView title;
        TextView summary;
        ImageView divider;
    }
    static final class TouchConsumer implements View.OnTouchListener {
        public final boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    }
}
