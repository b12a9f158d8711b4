/* Stand-in for org.eclipse.emf.cdo.server.internal.net4j.protocol.CDOServerProtocol (CDO): the server protocol of a session,
   on a channel of the server connector the client came through. */
package org.eclipse.emf.cdo.server.internal.net4j.protocol;

import org.eclipse.emf.cdo.spi.server.ISessionProtocol;
import org.eclipse.net4j.channel.IChannel;
import org.eclipse.net4j.channel.IChannelMultiplexer;

public class CDOServerProtocol implements ISessionProtocol {
	private final IChannel channel;

	public CDOServerProtocol(IChannelMultiplexer multiplexer) {
		channel = () -> multiplexer;
	}

	public IChannel getChannel() {
		return channel;
	}
}
