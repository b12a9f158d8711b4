/* Stand-in for org.eclipse.net4j.connector.IConnector (Net4j): one end of a connection. */
package org.eclipse.net4j.connector;

import org.eclipse.net4j.channel.IChannelMultiplexer;
import org.eclipse.net4j.util.lifecycle.ILifecycle;

public interface IConnector extends IChannelMultiplexer, ILifecycle {
}
