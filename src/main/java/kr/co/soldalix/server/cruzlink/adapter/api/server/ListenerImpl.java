/*
 * Concrete listener that passes its count and logger to AbstractBaseListenerImpl and lets callers
 * set the inherited isDebug flag.
 */
package kr.co.soldalix.server.cruzlink.adapter.api.server;

import kr.co.soldalix.server.cruzlink.adapter.api.logger.LoggerUtils;

/**
 * @ Desription	: 수신 기본 구현체
 */
public class ListenerImpl extends AbstractBaseListenerImpl{

	public ListenerImpl(int cnt, LoggerUtils logUtil) {
		super(cnt, logUtil);
	}
	
	public void setDebugLog(boolean debug){
		this.isDebug = debug;
	}
	
}
