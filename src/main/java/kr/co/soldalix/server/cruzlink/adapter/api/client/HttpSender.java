/*
 * Sends a byte payload as one HTTP POST and returns the whole response body, run as a Callable on
 * the calling client's executor. The constructor normalises the URL into the host list, call wraps
 * send, and send picks a start index from a counter shared by every instance, builds a fresh
 * client per attempt and returns the body. Every failure goes through exceptionFlow, which
 * advances the per-instance index and throws a CruzAPIException with colons swapped for a
 * temporary marker. call then packs the code and message into a plain Exception's text so
 * CruzClient can split them back out.
 */
package kr.co.soldalix.server.cruzlink.adapter.api.client;

import java.io.EOFException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import kr.co.soldalix.server.cruzlink.adapter.api.exception.AdapterError;
import kr.co.soldalix.server.cruzlink.adapter.api.exception.CruzAPIException;
import kr.co.soldalix.server.cruzlink.adapter.api.logger.LoggerUtils;
import kr.co.soldalix.server.cruzlink.adapter.api.logger.util.Logger;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

/**
 * Http 방식으로 데이터 전송 ( Http, Https 가 필요할 경우 상위 Client 클래스에서 처리 )
 */
public final class HttpSender implements Callable<byte[]> {
    private Logger log = null;				// 로깅객체
	/**
	 * Connect timeout in milliseconds, fixed for every request; the read timeout comes from the
	 * constructor instead.
	 */
	private final int CONNECT_TIMEOUT = 2000;  	// 접속시간 설정

	// get,set method가 필요없는 변수선언 (private)
	private String chid;
	private byte data[];
    private int timeout;
    
    /**
     * Candidate URLs tried in turn; the constructor adds exactly one entry, so in that case both
     * indexes stay at 0.
     */
    protected ArrayList<String> hostAll = new ArrayList<String>();
    /**
     * Index of the host used for this sender's current attempt, moved on by exceptionFlow after a
     * failure.
     */
    private AtomicInteger currentIndex = new AtomicInteger(0);
    /**
     * Static, so the round-robin start position is shared by all HttpSender instances in the JVM.
     */
    private static AtomicInteger index = new AtomicInteger(0);
	
    /**
     * HTTP 방식 송신 생성자
     * @param chid 채널 ID
     * @param url 접속 URL 주소
     * @param data Byte Array
     * @param socketTimeout Socket Read Timeout ( Millisecond )
     * @param logUtil 로깅 유틸리티
     */
    public HttpSender(String chid, String url, byte[] data, int socketTimeout, LoggerUtils logUtil) {
        // Logger taken from the caller's LoggerUtils, so it follows the client's log directory and
        // level.
        this.log = logUtil.getLoggerForClient(HttpSender.class);
    	
    	log.debug("======================= HTTP Sender Init =======================");

        this.chid = chid;
		this.data = data;
		this.timeout = socketTimeout;

        url = url.replaceAll("http://", "").replaceAll("https://", "");
        url = "http://"+ url;
		this.hostAll.add(url);
		
	}

	@Override
	public byte[] call() throws Exception {
		byte[] result = null;
		try {
			result = send();
		} catch(CruzAPIException e){
			// Packs the error as "code####message". The executor wraps this Exception, and
			// CruzClient.sendHttp takes the text after the first colon and splits it on "####".
			// This is why colons inside the message were replaced earlier.
			String errMsg = e.getErrCode() + ERR_MSG_SPLIT + e.getErrMsg();
	 		throw new Exception(errMsg);
		}
		return result;
	}
	
	private byte[] send() throws CruzAPIException {
		// One attempt per host; with an empty list the loop does not run and send returns null.
		int try_max_cnt = this.hostAll.size();
		int startIndex = 0;
		try{
			// With one host, (x+1)%1 is 0, so startIndex is always 0; a failure here is reported
			// as ERR1102.
			startIndex = getAndIncrementModuloN(try_max_cnt);
		}catch(Exception e){
			log.error("송신URL인덱스 검색 중 오류["+ e.toString() +"], startIndex["+startIndex+"]");
 			exceptionFlow(e, AdapterError.ERR1102[0], AdapterError.ERR1102[1], "Exception");
		}
		this.currentIndex.set(startIndex);
		
		String reqData = null;
		byte[] bResponse = null;
		ByteArrayEntity bEntity = null;
		String host = "";
		while(try_max_cnt-- >0){
			host = this.hostAll.get(this.currentIndex.get());
			DefaultHttpClient httpclient = null;
			try {
				if (this.log.isDebugEnabled()) {
					this.log.info("보내는주소:["+ host +"]");
				}
				// Decoding and entity creation happen once and are reused on any later pass; the
				// string is only for the log, and the raw bytes are what is sent.
				if(reqData == null){
					try {
						reqData = new String(this.data, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						reqData = new String(this.data);
					}
					this.log.info("SEND (" + this.data.length + ")[" + reqData + "]");
					bEntity = new ByteArrayEntity(this.data);
				}
				httpclient = new DefaultHttpClient();
				// Expect: 100-continue is off, so the body goes out with the headers instead of
				// waiting for an interim reply.
				httpclient.getParams().setParameter("http.protocol.expect-continue", false);
		        httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, this.CONNECT_TIMEOUT); /* 접속 대기시간 */
		        httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, this.timeout);               /* client에서 서버로의 읽기 시간 */

		        HttpPost httpost = new HttpPost(host);
		        httpost.setEntity(bEntity);
		        httpost.addHeader("Accept", "*/*"); 
		        httpost.addHeader("Content-Type", "application/json;charset=UTF-8");		        
		        
		        this.log.debug("=== Request HTTP HEADER Start ========================================");
	            for (Header h : httpost.getAllHeaders()) {
	            	this.log.debug("## " + h.getName() + " [" + h.getValue() + "]");
	            }
	            this.log.debug("=== Request HTTP HEADER End ==========================================");
	            
		        
				// Elapsed time covers execute plus the response header logging, since the end time
				// is taken after that loop.
				long transStartTm =  System.currentTimeMillis();
				HttpResponse response = httpclient.execute(httpost);
				
		        this.log.debug("=== Response HTTP HEADER Start =========================================");
	            for (Header h : response.getAllHeaders()) {
	            	this.log.debug("## " + h.getName() + " [" + h.getValue() + "]");
	            }
	            this.log.debug("=== Response HTTP HEADER End =========================================");
	            
				long transEndTm =  System.currentTimeMillis();
							
				if (this.log.isInfoEnabled()) {
					this.log.info("소요시간["+ (transEndTm-transStartTm) +"]");
				}

				// The status code is not checked, so the body of any response is returned. A
				// response with no entity makes getContent throw a NullPointerException, which the
				// Exception branch reports as ERR1100.
				HttpEntity entity = response.getEntity();
				bResponse = IOUtils.toByteArray(entity.getContent());
				String resData = "";
				
				try {
					resData = new String(bResponse, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					resData = new String(bResponse);
				}
				this.log.info("RECV (" + bResponse.length + ")[" + resData + "]");

				return bResponse;
			} catch (ConnectTimeoutException e) {
		           	log.error("ConnectTimeoutException - "+ e.toString());
				String errMsg = AdapterError.ERR1002[1]+ " "+ 
						"ConnectTimeoutException - "+ e.getMessage()+
						" [host:"+host+"]"+
						"[CONNECT_TIMEOUT:"+ this.CONNECT_TIMEOUT +"]"
				;
	 			exceptionFlow(e, AdapterError.ERR1002[0], errMsg, "");
			} catch (ConnectException e) {
		           	log.error("ConnectException - "+ e.toString());
				String errMsg = AdapterError.ERR1002[1]+ " "+ 
						"ConnectException - "+ e.getMessage()+
						" [host:"+host+"]"+
						"[CONNECT_TIMEOUT:"+ this.CONNECT_TIMEOUT +"]"
				;
	 			exceptionFlow(e, AdapterError.ERR1002[0], errMsg, "");
			} catch (SocketException e) { 
		           	log.error("SocketException - "+ e.toString());
				String errMsg = AdapterError.ERR1003[1]+ " "+ 
						e.getMessage()
				;
	 			exceptionFlow(e, AdapterError.ERR1003[0], errMsg, "");
			} catch (NoHttpResponseException e) {
		           	log.error("NoHttpResponseException - "+ e.toString());
				String errMsg = AdapterError.ERR1101[1]+ " "+ 
						e.getMessage()
				;
	 			exceptionFlow(e, AdapterError.ERR1101[0], errMsg, "");
			} catch (IllegalStateException e){
		           	log.error("IllegalStateException - "+ e.toString());
				String errMsg = AdapterError.ERR1102[1]+ " "+ 
						e.getMessage()+
		              	"["+ host +"] => [http://IP:PORT]"
				;
	 			exceptionFlow(e, AdapterError.ERR1102[0], errMsg, "");
			}catch(IllegalArgumentException e){
		           	log.error("IllegalArgumentException - "+ e.toString());
				String errMsg = AdapterError.ERR1102[1]+ " "+ 
						e.getMessage()+
		              	"["+ host +"] => [http://IP:PORT]"
				;
	 			exceptionFlow(e, AdapterError.ERR1102[0], errMsg, "");
			} catch (SocketTimeoutException e) {
		           	log.error("SocketTimeoutException - "+ e.toString());
				String errMsg = AdapterError.ERR1103[1]+ " "+ 
						e.getMessage() +
		        		"[timeout:"+ this.timeout +"]"
				;
	 			exceptionFlow(e, AdapterError.ERR1103[0], errMsg, "");
			} catch (EOFException e) {
		           	log.error("EOFException - "+ e.toString());
				String errMsg = AdapterError.ERR1098[1] + " EOFException: " + e.getMessage();
	 			exceptionFlow(e, AdapterError.ERR1098[0], errMsg, "Exception");
			} catch(IOException e){
		           	log.error("IOException - "+ e.toString());
				String errMsg = AdapterError.ERR1098[1] + " IOException: " + e.getMessage();
	 			exceptionFlow(e, AdapterError.ERR1098[0], errMsg, "Exception");
			}catch(Exception e) {
		           	log.error("Exception - "+ e.toString());
				String errMsg = AdapterError.ERR1100[1] + " Exception: " + e.getMessage();
	 			exceptionFlow(e, AdapterError.ERR1100[0], errMsg, "Exception");
			}catch(Throwable e){
		           	log.error("Throwable - "+ e.toString());
					StringWriter sw = new StringWriter();
					e.printStackTrace(new PrintWriter(sw));
					this.log.error(sw.toString());

					String errMsg = AdapterError.ERR1099[1] + " Throwable: " + e.getMessage();
	 			exceptionFlow(e, AdapterError.ERR1099[0], errMsg, "Throwable");
			} finally {
				// Also runs after the return, so each attempt's connection manager and socket are
				// shut down.
				if(httpclient != null){
					httpclient.getConnectionManager().shutdown();
					httpclient = null;
				}
			}
		}
		// Reached only when the loop makes no pass, since each pass returns or throws; CruzClient
		// turns this null into ERR1001.
		return bResponse;
	}

	private void exceptionFlow(Throwable e, String errCode, String errMsg, String catchName) throws CruzAPIException {
		this.log.error("Exception Class ["+catchName+"]" );
		// Only the "Exception" and "Throwable" paths log a stack trace; connection and timeout
		// paths log just the code and message.
		if("Throwable".equals(catchName)){
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			this.log.error(catchName+" StackTrace >>>>\n"+sw.toString());
		}
		if("Exception".equals(catchName)){
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			this.log.error(catchName+" StackTrace >>>>\n"+sw.toString());
		}
		this.log.error("errCode ["+errCode+"] errMsg ["+errMsg+"]" );
		log.error("--------- HttpSender Exception End ----------");
		
		// Advances this instance's host index before the error leaves send.
		incrementRoundRobinIndex();
		
		// Colons become "#-" so the message survives the colon split in CruzClient.sendHttp, whose
		// replaceErrMsg turns them back.
		throw new CruzAPIException(errCode, replaceTempErrMsg(errMsg));
	}
	
	/**
	 * Static and synchronized, so all instances share one counter; the compare-and-set loop
	 * retries until it replaces the value it read. It returns the value after the step, e.g.
	 * stored 2 with modulus 3 gives 0.
	 */
	private static synchronized int getAndIncrementModuloN(int modulus) {
		if (modulus == 0) {
			// -1 is never used as an index, because with zero hosts the send loop makes no pass.
			return -1; // 송신 대상이 없음
		}
		
		int lastIndex = 0;	// 이전 사용값
		int nextIndex = 0;	// 다음 사용값
		do {
			lastIndex = index.get();
			nextIndex = (lastIndex + 1) % modulus;
		} while(!index.compareAndSet(lastIndex, nextIndex)); // 값 교체에 성공할 때까지 반복
		
		return nextIndex;
	} 
	
	private void incrementRoundRobinIndex() {
		// currentIndex+1
		int newIndex = this.currentIndex.incrementAndGet();

		// 배열접근 가능여부(배열인덱스 오버시: 0- 배열.size()-1 까지 가능)
		if (newIndex >= this.hostAll.size()) {
			// Wraps past the end: with two hosts, index 1 becomes 2 and is reset to 0.
			newIndex = 0;
		}
		this.currentIndex.set(newIndex);
	}
    /**
     * These separators must equal CruzClient's copies, or the code and message cannot be split
     * apart and restored there.
     */
    String EXCEPTION_SPLIT = ":";
    String ERR_MSG_SPLIT = "####";
    String SPLIT_TEMP_STR = "#-";
	
    /**
     * 에러메시지의 구분자(:)를 임시 문자열로 치환
     * @param errMsg 에러메시지
     * @return 치환된 에러메시지
     */
    public String replaceTempErrMsg(String errMsg){
    	// replaceAll reads both arguments as regular expressions; ":" and "#-" have no special
    	// meaning, so the swap is literal.
    	return errMsg.replaceAll(EXCEPTION_SPLIT, SPLIT_TEMP_STR);
    }
}
