/*
 * Base type whose reset does nothing unless a subclass overrides it.
 */
package app.drawables;

public abstract class ActionBase {
    public void reset() {}
}
