/* Stand-in for org.eclipse.net4j.channel.IChannelMultiplexer (Net4j): what carries channels (a connector). */
package org.eclipse.net4j.channel;

public interface IChannelMultiplexer {
}
