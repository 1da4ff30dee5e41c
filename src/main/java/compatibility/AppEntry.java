/*
 * Holds one list row's data: an icon drawable and a text label.
 */
package compatibility;

import android.graphics.drawable.Drawable;

public final class AppEntry {
    public Drawable icon;
    public String label;
}
