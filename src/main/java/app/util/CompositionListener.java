package app.util;

import composition.Composition;

import java.util.ArrayList;

/**
 * Callback for composition content and value changes.
 */
public interface CompositionListener {
    void onContentChanged(DownloadTask newCompositionTask, int loadedVersion, ArrayList loadedCompositions, DownloadTask inProgressCompositionTask);

    void onValueChanged(Composition composition, Object value);
}
