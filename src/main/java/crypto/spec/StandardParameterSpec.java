/*
 * Final subclass of ParameterBase adding nothing, so also flagged not private.
 */
package crypto.spec;

public final class StandardParameterSpec extends ParameterBase {
}
