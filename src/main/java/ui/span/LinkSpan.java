package ui.span;

import android.content.Context;
import android.content.ContextWrapper;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

/**
 * Custom clickable span without underline.
 * <p>Dispatches the click event to the widget's listener or, failing that, to a context implementing {@link ClickFallback}.
 * <p>Resets the text selection when the span is clicked.
 */
public final class LinkSpan extends ClickableSpan {
  /**
   * Clickable span listener interface.
   */
  public interface SpanClickListener {
    /**
     * Clickable span click callback.
     * @param span clickable span
     * @return true if click event is handled, false to be dispatched to the hosting context
     */
    boolean onLinkClick(LinkSpan span);
  }

  /**
   * View hierarchy click fallback.
   * <p>Instead of using listener, a context can implement this interface as a fallback.
   */
  @Deprecated
  public interface ClickFallback {
    /**
     * Callback click event when target view does not handle the event.
     */
    void onLinkClickFallback();
  }

  private static final String TAG = "LinkSpan";

  @Override
  public void onClick(View widget) {
    // Dispatch click event to listener
    boolean eventHandled = widget instanceof SpanClickListener && ((SpanClickListener) widget).onLinkClick(this);
    // A listener that returns false still falls through to the context walk. The walk follows
    // getBaseContext() outward and stops at the first ClickFallback, or at a context that is not a
    // ContextWrapper.
    if (!eventHandled) {
      // Fallback to hosting context if there's no implemented listener.
      for (Context context = widget.getContext(); context != null; context = context instanceof ContextWrapper ? ((ContextWrapper) context).getBaseContext() : null) {
        if (context instanceof ClickFallback) {
          ((ClickFallback) context).onLinkClickFallback();
          eventHandled = true;
          break;
        }
      }
    }
    if (eventHandled) {
      // Cancels the widget's own pending clicks so a handled link tap does not also trigger the
      // view's click.
      widget.cancelPendingInputEvents();
    } else {
      // Event is dropped because no listener or fallback context was found.
      Log.w(TAG, "Dropping click event. No listener attached.");
    }
    // Reset the selection regardless of whether the event is dropped.
    if (widget instanceof TextView) {
      CharSequence text = ((TextView) widget).getText();
      if (text instanceof Spannable) {
        // Collapsing the selection to index 0 clears the highlight a tap can leave. Text that is
        // not Spannable holds no selection.
        Selection.setSelection((Spannable) text, 0);
      }
    }
  }

  @Override
  public void updateDrawState(TextPaint ds) {
    super.updateDrawState(ds);
    // Must follow super, which turns the underline on along with the link color.
    ds.setUnderlineText(false);
  }
}
