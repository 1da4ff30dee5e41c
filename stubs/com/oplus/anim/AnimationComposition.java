// Stand-in for the vendor animation library's AnimationComposition: one parsed animation, the unit
// that caches keep by name.
package com.oplus.anim;

public class AnimationComposition {
}
