/* Stand-in for org.eclipse.net4j.channel.IChannel (Net4j): a channel of a connector. */
package org.eclipse.net4j.channel;

public interface IChannel {
	IChannelMultiplexer getMultiplexer();
}
