package kr.co.soldalix.server.cruzlink.adapter.api.client;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.http.DefaultFullHttpRequest;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;
import io.netty.handler.timeout.ReadTimeoutException;

import java.io.EOFException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.Callable;

import kr.co.soldalix.server.cruzlink.adapter.api.client.https.HttpsClientHandlerSet;
import kr.co.soldalix.server.cruzlink.adapter.api.exception.AdapterError;
import kr.co.soldalix.server.cruzlink.adapter.api.exception.CruzAPIException;
import kr.co.soldalix.server.cruzlink.adapter.api.header.DataVO;
import kr.co.soldalix.server.cruzlink.adapter.api.logger.LoggerUtils;
import kr.co.soldalix.server.cruzlink.adapter.api.logger.util.Logger;

import org.apache.http.NoHttpResponseException;
import org.apache.http.conn.ConnectTimeoutException;

/**
 * https 통신 (Event처리)
 */
public class HttpsSender implements Callable<byte[]> {
	
	private Logger log = null;
	private String url = "";
	/**
	 * The constructor always overwrites this default with its argument.
	 */
	private int timeout = 30000;
	private String encoding = "UTF-8";
	private SslContext sslCtx;
	
	private byte[] data = null;

	LoggerUtils logUtil;
	
	String EXCEPTION_SPLIT  = ":"; 		//Exception 메시지에 삽입된 구분자(":")
	/**
	 * Joins error code and message in call(): code E and message M become the text E####M.
	 */
	String ERR_MSG_SPLIT    = "####";
	String SPLIT_TEMP_STR   = "#-";  	//Exception 메시지에 삽입된 구분자(":")를 치환할 문자열(#-)
	
	private String logTitle = "";

	/**
	 * 생성자
	 */
	public HttpsSender(String encoding, String url, byte[] data, int timeout, LoggerUtils logUtil) {
		// hashCode() is not overridden, so this is the identity hash, and each instance gets its
		// own tag such as [tx12345] on every log line, which lets concurrent sends be told apart.
		this.logTitle = "[tx" + hashCode() + "] ";
		this.logUtil = logUtil;
		this.log = logUtil.getLoggerForClient(HttpsSender.class);
		log.debug(logTitle + "======================= HTTPS Sender Init =======================");
		url = url.replaceAll("http://", "");
		url = url.replaceAll("https://", "");
		url = "https://" + url;
		log.debug(logTitle + "url : ["+url+"]");

		this.url = url;
		this.data = data;
		this.timeout = timeout;
		// A null encoding keeps UTF-8, as in HttpsClientHandler.
		if(encoding != null) this.encoding = encoding;
		
	}
	
	/**
	 * Runs send() for an executor; a CruzAPIException becomes a plain Exception whose message is
	 * code####message, which callers of Future.get receive wrapped in an ExecutionException.
	 */
	@Override
	public byte[] call() throws Exception {
		byte[] result = null;
		try {
			result = send();
		} catch (CruzAPIException e) {
			String errMsg = e.getErrCode() + ERR_MSG_SPLIT + e.getErrMsg();
			throw new Exception(errMsg);
		}
		return result;
	}

	/**
	 * Returns a non-empty response body or throws CruzAPIException; an empty body is raised as
	 * ERR1104, so null is not returned on the success path.
	 */
	public byte[] send() throws CruzAPIException {
		
		String content_type = "application/json";
		
		// A new group per call, released by shutdownGracefully in finally; nothing is pooled
		// across sends.
		EventLoopGroup group = new NioEventLoopGroup(); 
		Bootstrap bootstrap = new Bootstrap();
		DataVO recvData = null;
		String host = null;
		// Used only in the text of the connect error messages; the bootstrap gets no
		// connect-timeout option from it.
		String CONNECT_TIMEOUT = this.timeout+"";
		byte[] recvByte = null;
		
		try {
			host = url;
			
			URL urlObj = new URL(host);

			log.debug(logTitle+"content_type ["+content_type+"]");
			log.debug(logTitle+"Send URL ["+host+"] timeOut["+this.timeout+"] encodingType ["+encoding+"]");
			// Built with SslContextBuilder client defaults and rebuilt on every send().
			sslCtx = SslContextBuilder.forClient().build();

			recvData = new DataVO();
			// recvData is the hand-off point: the handler set receives it, and this method later
			// reads only its success flag, body and cause.
			HttpsClientHandlerSet httpsClientHandlerSet = new HttpsClientHandlerSet(sslCtx, timeout, this.encoding, recvData, log, logTitle);
			bootstrap
				.group(group)
				.channel(NioSocketChannel.class)
				.handler(httpsClientHandlerSet);
			
			// A null data array throws NullPointerException here, which falls to the Exception
			// catch and becomes ERR1100.
			ByteBuf buf = Unpooled.buffer();
			buf.writeBytes(this.data);
			
			try {
				// If the encoding name is unknown, the log falls back to the platform default
				// charset; only the log text is affected.
				log.info(logTitle+"SEND ("+this.data.length+")[" + new String(this.data, this.encoding) + "]");
			} catch (UnsupportedEncodingException e1) {
				log.info(logTitle+"SEND ("+this.data.length+")[" + new String(this.data) + "]");
			}
			// sync() blocks until the connect finishes and rethrows its failure, so refused or
			// timed-out connects reach the catch ladder below. URL.getPort() is -1 when the URL
			// names no port, and no default port is substituted here.
			Channel channel = bootstrap.connect(urlObj.getHost(), urlObj.getPort()).sync().channel();

			DefaultFullHttpRequest request = new DefaultFullHttpRequest(
					HttpVersion.HTTP_1_1, HttpMethod.POST, urlObj.getFile(), buf);

			// Content-Length equals the whole payload length because nothing has read from buf
			// yet.
			request.headers().set("Content-Length", buf.readableBytes());
			request.headers().set("Accept-Encoding", this.encoding);
			request.headers().set("Content-Type", content_type);
			request.headers().set("Host", urlObj.getHost());

			/* HTTP REQ HEADER 추가부분 */
			request.headers().set("Accept", "*/*");		
			request.headers().set("Access-Control-Allow-Methods", "OPTIONS, POST, GET, PUT, DELETE");
			request.headers().set("Access-Control-Allow-Credentials", "true");			
			/* HTTP REQ HEADER 추가부분 */

			log.debug(logTitle+"=== Request HTTP HEADER Start ========================================");
			for (Map.Entry<String, String> hd : request.headers()) {
				log.debug(logTitle+"## key ["+hd.getKey()+"]"+", val ["+hd.getValue()+"]");
			}
			log.debug(logTitle+"=== Request HTTP HEADER End ==========================================");			
			
						
			/* 해당 payload를 서버 request body에 담습니다. */
			channel.writeAndFlush(request);
			
			log.debug(logTitle+"=== Channel CloserFuture Call ====================================");
			// 채널이 닫힐 때까지 대기
			channel.closeFuture().sync();

			// If the flag is still false once the channel has closed, it is polled up to 15 times
			// 20 ms apart, at most about 300 ms more, before the outcome is judged.
			if(!recvData.isSuccFlag()){
				for (int t = 0; t < 15; t++) {
					log.info(logTitle+"■ 응답 대기. ");
					Thread.sleep(20);
					if(recvData.isSuccFlag()){
						log.info(logTitle+"■ 정상 응답 수신. ");
						break;
					}
				}
			}
			
			log.debug(logTitle+"=== Channel CloserFuture End ======================================");
			log.info(logTitle+"Linked Transmission : ["+recvData.isSuccFlag()+"]");
			
			if(recvData.isSuccFlag()){
				recvByte = recvData.getData();
				// A success flag with a missing or empty body is still treated as a failure
				// (ERR1104).
				if(recvByte == null || recvByte.length == 0){
					String errCode = AdapterError.ERR1104[0];
					String errMsg = AdapterError.ERR1104[1];
					
					log.error(logTitle+"errCode ["+errCode+"] errMsg ["+errMsg+"]");
					throw new CruzAPIException(errCode, replaceTempErrMsg(errMsg));
				}else{
					try {
						log.info(logTitle+"RECV ("+recvByte.length+")[" + new String(recvByte, this.encoding) + "]");
					} catch (UnsupportedEncodingException e1) {
						log.info(logTitle+"RECV ("+recvByte.length+")[" + new String(recvByte) + "]");
					}
				}
			}else{
				if(recvData != null && recvData.getCause() != null){
					// The stored cause is rethrown inside the try, so it goes through the same
					// catch ladder; a ReadTimeoutException, for example, becomes ERR1103.
					throw recvData.getCause(); 
				}else{
					// No success and no stored cause is reported as no response (ERR1101).
					String errCode = AdapterError.ERR1101[0];
					String errMsg = AdapterError.ERR1101[1];

					log.error(logTitle+"errCode ["+errCode+"] errMsg ["+errMsg+"]");
					throw new CruzAPIException(errCode, replaceTempErrMsg(errMsg));
				}
			}
		} catch (CruzAPIException e) {
			// Already mapped errors pass through unchanged instead of being rewrapped by the
			// Exception catch below.
			throw e;
		} catch (ConnectTimeoutException e) {
			// Catch order matters: subclasses come before their parents (ConnectException before
			// SocketException; EOFException and the Apache timeout and no-response exceptions
			// before IOException), or the code would not compile.
			log.error(logTitle+"ConnectTimeoutException - " + e.toString());
			String errMsg = AdapterError.ERR1002[1] + " ConnectTimeoutException - " + e.toString() + " [host:"+host+"][CONNECT_TIMEOUT:"+CONNECT_TIMEOUT+"]";
			exceptionFlow(e, AdapterError.ERR1002[0], errMsg, "ConnectTimeoutException");	
		} catch (ConnectException e) {
			log.error(logTitle+"ConnectException - " + e.toString());
			String errMsg = AdapterError.ERR1002[1] + " ConnectException - " + e.toString() + " [host:"+host+"][CONNECT_TIMEOUT:"+CONNECT_TIMEOUT+"]";
			exceptionFlow(e, AdapterError.ERR1002[0], errMsg, "ConnectException");			
		} catch (SocketException  e) {
			log.error(logTitle+"SocketException - " + e.toString());
			String errMsg = AdapterError.ERR1003[1] + " " + e.toString();
			exceptionFlow(e, AdapterError.ERR1003[0], errMsg, "SocketException");						
		} catch (NoHttpResponseException  e) {
			log.error(logTitle+"NoHttpResponseException - " + e.toString());
			String errMsg = AdapterError.ERR1101[1] + " " + e.toString();
			exceptionFlow(e, AdapterError.ERR1101[0], errMsg, "NoHttpResponseException");						
		} catch (IllegalStateException e){
			log.error(logTitle+"IllegalStateException - " + e.toString());
			// Illegal-state and illegal-argument failures both map to ERR1102, with the host and
			// the expected IP:PORT form appended.
			String errMsg = AdapterError.ERR1102[1] + " " + e.toString() + "["+host+"] => [http://IP:PORT]";
			exceptionFlow(e, AdapterError.ERR1102[0], errMsg, "IllegalStateException");						
		} catch (IllegalArgumentException  e){
			log.error(logTitle+"IllegalArgumentException - " + e.toString());
			String errMsg = AdapterError.ERR1102[1] + " " + e.toString() + "["+host+"] => [http://IP:PORT]";
			exceptionFlow(e, AdapterError.ERR1102[0], errMsg, "IllegalArgumentException");			
		} catch(ReadTimeoutException  e){
			log.error(logTitle+"ReadTimeoutException - " + e.toString());
			String errMsg = AdapterError.ERR1103[1] + " " + e.toString() + "[timeout:"+this.timeout+"]";
			exceptionFlow(e, AdapterError.ERR1103[0], errMsg, "ReadTimeoutException");						
		} catch (EOFException  e){
			log.error(logTitle+"EOFException - "+ e.toString());
			String errMsg = AdapterError.ERR1098[1] + " EOFException: " + e.toString();
			exceptionFlow(e, AdapterError.ERR1098[0], errMsg, "Exception");			
		} catch (IOException e) {
			log.error(logTitle+"IOException - "+ e.toString());
			String errMsg = AdapterError.ERR1098[1] + " IOException: " + e.toString();
			exceptionFlow(e, AdapterError.ERR1098[0], errMsg, "Exception");			
		} catch(Exception e){
			log.error(logTitle+"Exception - "+ e.toString());
			String errMsg = AdapterError.ERR1100[1] + " Exception: " + e.toString();
			exceptionFlow(e, AdapterError.ERR1100[0], errMsg, "Exception");
		} catch(Throwable e){
			// Errors outside Exception, such as OutOfMemoryError, are still converted to
			// CruzAPIException after their stack trace is logged.
			log.error(logTitle+"Throwable - "+ e.toString());
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			log.error(sw.toString());

			String errMsg = AdapterError.ERR1099[1] + " Throwable: " + e.toString();
			exceptionFlow(e, AdapterError.ERR1099[0], errMsg, "Throwable");
		} finally {
			// Runs on success and failure alike; shutdownGracefully is not awaited, so the group's
			// threads may still be stopping when send() returns.
			recvData = null;
			group.shutdownGracefully();
		}
		
		// Reached only on success, because every catch either rethrows or calls exceptionFlow,
		// which always throws.
		return recvByte;
	}


	/**
	 * Replaces every colon with #-, so Connection refused: connect becomes Connection refused#-
	 * connect and the message holds no ':' separator.
	 */
	public String replaceTempErrMsg(String errMsg){
		return errMsg.replaceAll(EXCEPTION_SPLIT, SPLIT_TEMP_STR);
	}
	
	/**
	 * 예외(Exception) 발생 처리
	 * @param e				예외객체
	 * @param errCode		오류코드
	 * @param errMsg		오류메시지
	 * @param catchName		예외구분명
	 * @throws CruzAPIException
	 */
	private void exceptionFlow(Throwable e, String errCode, String errMsg, String catchName) throws CruzAPIException{
		
		log.error(logTitle+"Exception Class ["+catchName+"]");
		// Stack traces are logged only for the names Throwable and Exception; the EOFException and
		// IOException catches pass Exception, so they get one too.
		if("Throwable".equals(catchName)){
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			log.error(catchName+" StackTrace >>>>\n" + sw.toString());			
		}
		if("Exception".equals(catchName)) {
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			log.error(catchName+" StackTrace >>>>\n" + sw.toString());			
		}
		
		log.error(logTitle+"errCode ["+errCode+"] errMsg ["+errMsg+"]");
		log.error(logTitle+"--------- HttpsSender Exception End ----------");
		// Always throws, which is what lets each catch in send() end without a return.
		throw new CruzAPIException(errCode, replaceTempErrMsg(errMsg));
	}

}
