package status;

/**
 * A screen part that follows the stored update state ("update_state"): the main screen's busy and
 * local-update pages update their buttons, the enterprise download page its whole view.
 */
public interface StatusListener {
    /** Shows the given update state on the buttons and progress of this page. */
    default void updateButtonState(int state) {
    }

    /** The update state changed; by default the buttons follow it. */
    default void onStateChanged(int state) {
        updateButtonState(state);
    }

    /** Same as onStateChanged. */
    default void onStatusChanged(int state) {
        // onStatusChanged forwards here, so overriding onStateChanged changes both entry points.
        onStateChanged(state);
    }
}
