/* Stand-in for org.eclipse.net4j.acceptor.IAcceptor (Net4j): accepts connections and makes server connectors. */
package org.eclipse.net4j.acceptor;

import org.eclipse.net4j.util.lifecycle.ILifecycle;

public interface IAcceptor extends ILifecycle {
}
