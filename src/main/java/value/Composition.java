package value;

import java.util.function.Supplier;

/**
 * A fixed value handed to an animation view for one of its properties (for example a colour
 * filter applied to every layer).
 */
public class Composition<T> implements Supplier<T> {
    /**
     * Fixed at construction. get returns this same object every time, null included.
     */
    private final T value;

    public Composition(T value) {
        this.value = value;
    }

    @Override
    public T get() {
        return value;
    }
}
