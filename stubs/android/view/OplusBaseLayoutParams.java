// Stand-in for the vendor framework's android.view.OplusBaseLayoutParams (vendor ROM class, not in
// android-all): the vendor extension of a window's layout params.
package android.view;

public class OplusBaseLayoutParams {
    /** 1 makes the window ignore the home and menu keys. */
    public int ignoreHomeMenuKey;
}
