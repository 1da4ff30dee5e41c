/*
 * Keeps a stack of drawable layers in step with a host view's enabled, pressed and activated
 * state. Press and activation requests go to every layer that implements Toggleable, while start
 * and visibility calls go to Stateful layers. Two flags decide whether activation reaches the
 * ViewStateHelper: enabled, tracked from state_enabled in onStateChange, and active, set by
 * attachView and cleared by detachView. Losing the enabled state clears the helper's activation
 * and restarts the layers.
 */
package app.layer;

import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import viewstate.ViewStateHelper;

/**
 * Layer drawable that forwards state changes to its layers and to an attached view helper.
 */
public final class StepperCallback extends LayerDrawable implements Stateful {
  /**
   * Created on the first attachView and reused after that; detachView only clears its view and
   * keeps the helper.
   */
  private ViewStateHelper viewHelper;

  private boolean enabled;
  private boolean active;

  public StepperCallback(final Drawable[] layers) {
    super(layers);
    // Starts as true so activation can reach the helper before any state change arrives, because
    // onStateChange only acts when the flag flips.
    enabled = true;
    active = false;
  }

  @Override
  public void startLayers() {
    for (int i = 0; i < getNumberOfLayers(); i++) {
      final Drawable drawable = getDrawable(i);
      if (drawable instanceof Stateful) {
        ((Stateful) drawable).startLayers();
      }
    }
  }

  
  public void detachView() {
    active = false;

    if (viewHelper != null) {
      viewHelper.setView(null);
    }
  }

  public void attachView(final int container, final View view) {
    active = true;

    if (viewHelper == null) {
      viewHelper = new ViewStateHelper(view);
    } else {
      viewHelper.setView(view);
    }
  }

  public void setLayersPressed(final boolean pressed) {
    for (int i = 0; i < getNumberOfLayers(); i++) {
      final Drawable drawable = getDrawable(i);
      if (drawable instanceof Toggleable) {
        if (pressed) {
          ((Toggleable) drawable).press();
        } else {
          ((Toggleable) drawable).release();
        }
      }
    }
  }

  public void setLayersActivated(final boolean activated) {
    for (int i = 0; i < getNumberOfLayers(); i++) {
      final Drawable drawable = getDrawable(i);
      if (drawable instanceof Toggleable) {
        if (activated) {
          ((Toggleable) drawable).activate();
        } else {
          ((Toggleable) drawable).deactivate();
        }
      }
    }

    // The layers are toggled even while the drawable is disabled or detached; this check gates
    // only the helper update.
    if (enabled && active && (viewHelper != null)) {
      viewHelper.setActivated(activated);
    }
  }

  @Override
  public void setAllLayers(final boolean visible) {
    for (int i = 0; i < getNumberOfLayers(); i++) {
      final Drawable drawable = getDrawable(i);
      if (drawable instanceof Stateful) {
        ((Stateful) drawable).setAllLayers(visible);
      }
    }
  }

  public void setBaseDrawable(final Drawable drawable) {
    // Swaps the drawable of the layer whose id matches the id of layer 0.
    setDrawableByLayerId(getId(0), drawable);
  }

  @Override
  public boolean isStateful() {
    return true;
  }

  @Override
  public int getOpacity() {
    return PixelFormat.UNKNOWN;
  }

  @Override
  protected boolean onStateChange(int[] states) {
    // For example, states {state_pressed} contain no state_enabled, so this stays false; if the
    // previous value was true, the helper's activation is cleared and the layers restart.
    boolean enabled = false;

    for (final int state : states) {
      if (state == android.R.attr.state_enabled) {
        enabled = true;
        break;
      }
    }

    if (enabled != this.enabled) {
      this.enabled = enabled;
      if (!enabled) {
        if (viewHelper != null) {
          viewHelper.setActivated(false);
        }
        startLayers();
      }
    }

    return super.onStateChange(states);
  }

}
