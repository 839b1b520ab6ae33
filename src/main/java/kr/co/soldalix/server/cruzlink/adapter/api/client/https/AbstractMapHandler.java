package kr.co.soldalix.server.cruzlink.adapter.api.client.https;

import io.netty.channel.SimpleChannelInboundHandler;

/**
 * Holds a session key before and after a change; subclasses read and set both fields.
 */
public abstract class AbstractMapHandler extends SimpleChannelInboundHandler<Object> {
	
	// 기존의 sesssion의 key 값
	protected String oriSessionKey;
	// 변경 후의 Session의 key 값
	protected String changedSessionKey;
	
}
