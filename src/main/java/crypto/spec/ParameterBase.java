/*
 * Base for BouncyCastle asymmetric key parameters, always flagged as not private.
 */
package crypto.spec;

import org.bouncycastle.crypto.params.AsymmetricKeyParameter;

public class ParameterBase extends AsymmetricKeyParameter {
	protected ParameterBase() {
		super(false);
	}
}
