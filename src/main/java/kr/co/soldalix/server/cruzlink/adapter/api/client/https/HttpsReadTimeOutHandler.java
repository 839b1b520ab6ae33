/*
 * A read timeout handler that records whether a timeout fired in a flag. Callers read the flag
 * with isTimeOutCheck and reset it with setTimeOutCheck.
 */
package kr.co.soldalix.server.cruzlink.adapter.api.client.https;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.timeout.ReadTimeoutHandler;

import java.util.concurrent.TimeUnit;

import kr.co.soldalix.server.cruzlink.adapter.api.logger.util.Logger;

public class HttpsReadTimeOutHandler extends ReadTimeoutHandler {

	private Logger log = null;
	private boolean timeOutCheck;
	private String logTitle = "";

	public HttpsReadTimeOutHandler(int timeout, TimeUnit timeUnit , Logger log,String logTitle) {
		super(timeout, timeUnit);
		this.log = log;
		this.timeOutCheck = false;
		this.logTitle = logTitle;
	}

    @Override
    protected void readTimedOut(ChannelHandlerContext ctx) throws Exception {
    	// The flag is set before super runs, because the Netty read timeout handling fires a
    	// ReadTimeoutException and closes the channel.
    	timeOutCheck = true;
    	log.error(logTitle+"Sync TimeOut 발생 :[" + ctx.channel().remoteAddress() + "]");
	    super.readTimedOut(ctx);
	    log.error(logTitle + "세션 해지");
    }

	public boolean isTimeOutCheck() {
		return timeOutCheck;
	}

	public void setTimeOutCheck(boolean timeOutCheck) {
		this.timeOutCheck = timeOutCheck;
	}
}
