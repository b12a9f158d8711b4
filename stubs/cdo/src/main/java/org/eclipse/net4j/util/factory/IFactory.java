/* Stand-in for org.eclipse.net4j.util.factory.IFactory (Net4j): creates products of one product group and type from a description. */
package org.eclipse.net4j.util.factory;

public interface IFactory {
	String getProductGroup();

	String getType();

	Object create(String description) throws ProductCreationException;
}
