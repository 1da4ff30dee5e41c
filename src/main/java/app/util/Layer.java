package app.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Path of layer names inside an animation; "**" matches every layer.
 */
public class Layer {
    private final List<String> keys;

    public Layer(String... keys) {
        // An unmodifiable view; the names keep the order given.
        this.keys = Collections.unmodifiableList(Arrays.asList(keys));
    }
}
