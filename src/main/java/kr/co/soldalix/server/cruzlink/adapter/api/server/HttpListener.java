/*
 * Runs a Netty HTTP server on the given port and keeps the constructing thread blocked for as long
 * as the server channel stays open. The constructor does all the work: it builds one NIO event
 * loop group, installs an HttpListenerInitializer with the service unit and logger for each
 * accepted connection, binds, and waits on the close future. The finally block then releases the
 * group.
 */
package kr.co.soldalix.server.cruzlink.adapter.api.server;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.logging.LogLevel;
import io.netty.handler.logging.LoggingHandler;

import kr.co.soldalix.server.cruzlink.adapter.api.header.ApiHeaderUtil;
import kr.co.soldalix.server.cruzlink.adapter.api.logger.LoggerUtils;
import kr.co.soldalix.server.cruzlink.adapter.api.logger.util.Logger;

/**
 * Description : Http Listener
 */
public class HttpListener {
	
	ICruzServiceUnit m_clazz = null;
	private Logger g_log = null;
	LoggerUtils logUtil;
	
	/**
	 * HttpListener Constructor.
	 * @param nport
	 * @param threadCount
	 * @param clazz
	 */
	public HttpListener(int nport,int threadCount,ICruzServiceUnit clazz, LoggerUtils logUtil){
		this.logUtil = logUtil;
		g_log = logUtil.getLoggerForListener(HttpListener.class);
		this.m_clazz = clazz;
		g_log.debug("HttpListener Init.");
		
		// One group is passed to group(), so the same threadCount threads both accept connections
		// and do their I/O.
		EventLoopGroup eventLoopGroup = new NioEventLoopGroup(threadCount);
		try {
			ServerBootstrap bootStrap = new ServerBootstrap();
			bootStrap.group(eventLoopGroup)
			       .handler(new LoggingHandler(LogLevel.INFO))
			       .childHandler(new HttpListenerInitializer(clazz, logUtil))
			       .channel(NioServerSocketChannel.class);
			
			Channel ch = bootStrap.bind(nport).sync().channel();
			g_log.debug("Http Listen ["+nport+"]");
			// Blocks until the server channel closes, so the constructor does not return while the
			// server is listening.
			ch.closeFuture().sync();
		}catch(InterruptedException ex){
			// CruzListener.shutdown() interrupts this thread to stop the listener.
		}catch(Exception ex){
			g_log.error(ApiHeaderUtil.exceptionStackTraceStr(ex));
		}finally{
			g_log.debug("Http shutdown.");
			// Runs on every exit path, including interruption and a failed bind, so the event loop
			// threads are always released.
			eventLoopGroup.shutdownGracefully();
		}
	}
	
	/**
	 * Prints a fixed message and starts no listener.
	 */
	public static void main(String arg[]){
		System.out.println("주석처리함. ");
	}
}
