/*
 * Empty AlgorithmParameterSpec; loading the class calls p_2.F0 with 5, then 6.
 */
package crypto.spec2;

import java.security.spec.AlgorithmParameterSpec;

import kotlin.reflect.p_2;

public final class AlgorithmSpecInit implements AlgorithmParameterSpec {

    static {
        p_2.F0(5);
        p_2.F0(6);
    }
}
