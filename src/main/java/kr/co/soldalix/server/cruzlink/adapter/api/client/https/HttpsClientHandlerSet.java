/*
 * Builds the pipeline for each new client socket channel, so that responses flow inbound from TLS
 * decryption through HTTP decoding and aggregation into the response handler. Each channel gets
 * its own handler instances. All of them share the same data object and logger passed to the
 * constructor.
 */
package kr.co.soldalix.server.cruzlink.adapter.api.client.https;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.http.HttpClientCodec;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.ssl.SslContext;

import java.util.concurrent.TimeUnit;

import kr.co.soldalix.server.cruzlink.adapter.api.header.DataVO;
import kr.co.soldalix.server.cruzlink.adapter.api.logger.util.Logger;

/**
 * HTTPS 클라이언트 채널 파이프라인 : TLS, HTTP 코덱, 응답 통합, 읽기 타임아웃(밀리초), 응답 처리 핸들러 순.
 */
public class HttpsClientHandlerSet extends ChannelInitializer<SocketChannel> {

	private SslContext sslCtx;
	private int timeout;
	private String encoding;
	private DataVO data;
	private Logger log;
	private String logTitle;

	public HttpsClientHandlerSet(SslContext sslCtx, int timeout, String encoding, DataVO data, Logger log, String logTitle) {
		this.sslCtx = sslCtx;
		this.timeout = timeout;
		this.encoding = encoding;
		this.data = data;
		this.log = log;
		this.logTitle = logTitle;
	}

	@Override
	protected void initChannel(SocketChannel ch) throws Exception {
		ChannelPipeline pipeLine = ch.pipeline();
		// A fresh TLS handler is made per channel and placed first, so every handler after it sees
		// plaintext HTTP.
		pipeLine.addLast(sslCtx.newHandler(ch.alloc()));
		pipeLine.addLast(new HttpClientCodec());
		// 응답 전체를 하나의 FullHttpResponse 로 HttpsClientHandler 에 넘긴다.
		pipeLine.addLast(new HttpObjectAggregator(99999999));
		// The timeout is read as milliseconds.
		pipeLine.addLast(new HttpsReadTimeOutHandler(timeout, TimeUnit.MILLISECONDS, log, logTitle));
		pipeLine.addLast(new HttpsClientHandler(encoding, data, log, logTitle));
	}
}
