/*
 * Sets up the handler pipeline for each new connection, giving every channel its own
 * HttpListenerHandler with the shared service unit and logger. Inbound data passes the handlers in
 * the order they are added. The handler sits ahead of HttpObjectAggregator, so it sees the request
 * as separate parts rather than one aggregated request, which is why it joins body chunks itself.
 */
package kr.co.soldalix.server.cruzlink.adapter.api.server;

import io.netty.channel.Channel;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpRequestDecoder;
import io.netty.handler.codec.http.HttpResponseEncoder;
import io.netty.handler.codec.http.HttpServerCodec;

import kr.co.soldalix.server.cruzlink.adapter.api.logger.LoggerUtils;

/**
 * Description : HTTP Listener 이니셜라이져
 */
public class HttpListenerInitializer extends ChannelInitializer<Channel> {

    LoggerUtils logUtil;
    ICruzServiceUnit m_clazz = null;

    public HttpListenerInitializer(ICruzServiceUnit clazz, LoggerUtils logUtil) {
        this.logUtil = logUtil;
        this.m_clazz = clazz;
    }

    @Override
    protected void initChannel(Channel channel) throws Exception {
        //Pipeline에서 사용 될 Handler 등록.
        ChannelPipeline pipeLine = channel.pipeline();
        pipeLine.addLast(new HttpServerCodec());
        pipeLine.addLast(new HttpRequestDecoder());
        // A new handler is created for each channel, so its chunk map is never shared between
        // connections.
        pipeLine.addLast(new HttpListenerHandler(m_clazz, logUtil));
        pipeLine.addLast(new HttpObjectAggregator(99999999));
        pipeLine.addLast(new HttpResponseEncoder());
    }
}
