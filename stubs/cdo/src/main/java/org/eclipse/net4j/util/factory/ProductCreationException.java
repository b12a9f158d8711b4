/* Stand-in for org.eclipse.net4j.util.factory.ProductCreationException (Net4j): a factory could not create its product. */
package org.eclipse.net4j.util.factory;

public class ProductCreationException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public ProductCreationException(String message) {
		super(message);
	}

	public ProductCreationException(String message, Throwable cause) {
		super(message, cause);
	}

	public ProductCreationException(Throwable cause) {
		super(cause);
	}
}
