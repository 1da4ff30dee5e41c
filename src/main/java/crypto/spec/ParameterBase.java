package crypto.spec;

import params.BaseParameters;

/**
 * Base for the parameter classes here; always passes false to the parent constructor.
 */
public class ParameterBase extends BaseParameters {
	protected ParameterBase() {
		super(false);
	}
}
