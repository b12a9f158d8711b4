/* Stand-in for org.eclipse.net4j.util.factory.Factory (Net4j): IFactory base holding product group and type. */
package org.eclipse.net4j.util.factory;

public abstract class Factory implements IFactory {
	private final String productGroup;

	private final String type;

	protected Factory(String productGroup, String type) {
		this.productGroup = productGroup;
		this.type = type;
	}

	@Override
	public String getProductGroup() {
		return productGroup;
	}

	@Override
	public String getType() {
		return type;
	}
}
