// Stand-in for the vendor responsive-UI library's WindowFeature (not served by a registry): the
// state of a window's folding feature at one moment, which the app only passes on.
package com.garberex.component.responsiveui.status;

public class WindowFeature {
}
