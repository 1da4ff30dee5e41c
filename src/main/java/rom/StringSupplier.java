/*
 * Functional interface for a no-argument lambda returning a String.
 */
package rom;

@FunctionalInterface
public interface StringSupplier<T> {
	String get();
}
