/*
 * Callback pair for content updates that carry download tasks with a loaded version and list, and
 * for single value changes on a composition.
 */
package app.util;

import app.download2.DownloadTask;
import value.Composition;

import java.util.ArrayList;

public interface CompositionListener {
    void onContentChanged(DownloadTask newCompositionTask, int loadedVersion, ArrayList loadedCompositions, DownloadTask inProgressCompositionTask);

    void onValueChanged(Composition composition, Object value);
}
