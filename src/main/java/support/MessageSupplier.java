package support;

/**
 * Supplies a message text on demand.
 */
public interface MessageSupplier {
    /**
     * This is called when the text is needed, so it can reflect the state at that moment.
     */
    String get();
}
