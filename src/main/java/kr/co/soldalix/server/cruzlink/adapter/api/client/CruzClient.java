package kr.co.soldalix.server.cruzlink.adapter.api.client;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import kr.co.soldalix.server.cruzlink.adapter.api.exception.AdapterError;
import kr.co.soldalix.server.cruzlink.adapter.api.exception.CruzAPIException;
import kr.co.soldalix.server.cruzlink.adapter.api.logger.LoggerUtils;
import kr.co.soldalix.server.cruzlink.adapter.api.logger.util.Logger;
import kr.co.soldalix.server.cruzlink.adapter.api.util.FsbApiHeader;

/**
 * 대상 시스템 송신 클라이언트 (TCP / HTTP / HTTPS)
 */
public class CruzClient{
    private LoggerUtils logUtil = new LoggerUtils();
	private Logger log = null;				// 로깅객체
	private ExecutorService executor = null;
	private String chid;
	private String url;
	private int threadCnt;
	private int timeout = 30000;
	private boolean headerYN = false;
	private FsbApiHeader header = null;
	
	// 로그 서브 디렉토리
    public void setStLogDir(String stLogDir) {
        logUtil.setStLogDir(stLogDir);
        // Re-fetched so the logger picks up the directory just set; the logger made in the
        // constructor predates it.
        this.log = logUtil.getLoggerForClient(CruzClient.class);
    }
    
    // 로그 레벨
    public void setStLogLvl(String stLogLvl) {
        logUtil.setStLogLvl(stLogLvl);
        // Re-fetched for the same reason, so the new level applies to later log calls.
        this.log = logUtil.getLoggerForClient(CruzClient.class);
    }
    
    public String getStLogDir() {
        return logUtil.getStLogDir();
    }
    
    public String getStLogLvl() {
        return logUtil.getStLogLvl();
    }

	private String ssl = null;
	
	public String getSsl() {
		return ssl;
	}

	public void setSsl(String ssl) {
		this.ssl = ssl;
	}

	/**
	 * @param url 접속 URL
	 * @return 접속 방식(HTTP, HTTPS), 해당 없으면 null
	 */
    public String checkUrlSSL(String url){
    	// The prefix match is case-sensitive, and a null url throws NullPointerException. Any
    	// other scheme gives null, which sendHttp rejects with ERR1102.
    	if(url.startsWith("http://")){
			return "HTTP";
		}else if(url.startsWith("https://")){
			return "HTTPS";
		}else{
			return null;
		}		
	}
	
    /**
     * @param url
     */
    public CruzClient(String url){
        this.log = logUtil.getLoggerForClient(CruzClient.class);
		this.url = url;
		this.threadCnt = 1;
		// executor is always null during construction, so each client gets its own pool.
		if(executor == null){
			if (threadCnt < 1) {
			    threadCnt = 20;
			}
			executor = newPool(threadCnt);
		}
		
    	// The scheme is fixed from the url here, and sendHttp picks the HTTPS or HTTP sender from
    	// it.
    	setSsl(checkUrlSSL(url));
    }

    /**
     * @param url
     * @param threadCnt
     */
    public CruzClient(String url, int threadCnt){
        this.log = logUtil.getLoggerForClient(CruzClient.class);
		this.url = url;
		this.threadCnt = threadCnt;
		if(executor == null){
			// A count below 1 gives a 20-thread pool. Only the parameter is changed, so
			// this.threadCnt and the debug log keep the value passed in.
			if (threadCnt < 1) {
			    threadCnt = 20;
			}
			executor = newPool(threadCnt);
		}
	
    	setSsl(checkUrlSSL(url));
    }

	/**
     * @param chid
	 * @param url
	 * @param threadCnt
	 */
    public CruzClient(String chid, String url, int threadCnt){
        this.log = logUtil.getLoggerForClient(CruzClient.class);
    	this.chid = chid;
		this.url = url;
		this.threadCnt = threadCnt;
		if(executor == null){
			if (threadCnt < 1) {
			    threadCnt = 20;
			}
			executor = newPool(threadCnt);
		}
	
    	setSsl(checkUrlSSL(url));
    }

    /**
     * 송신 Thread 개수
     * @param threadCnt
     */
    public void setThreadCount(int threadCnt) {
    	this.threadCnt = threadCnt;
		// A count below 1 keeps the current executor. Otherwise a new pool is used for later
		// sends, and the old one ends once its running sends are done.
		if (threadCnt < 1) {
		    threadCnt = 20;
		} else {
			executor.shutdown();
			executor = newPool(threadCnt);
		}
		
    }

    /**
     * A fixed pool whose idle threads end after a second, so a client that is dropped leaves no
     * threads behind.
     */
    private static ExecutorService newPool(int threadCnt) {
    	ThreadPoolExecutor pool = (ThreadPoolExecutor) Executors.newFixedThreadPool(threadCnt);
    	pool.setKeepAliveTime(1, TimeUnit.SECONDS);
    	pool.allowCoreThreadTimeOut(true);
    	return pool;
    }

    /**
     * 송신 대기시간 Timeout 대기시간
     * @param timeout 대기시간
     */
    public void setTimeout(int timeout) {
    	// In milliseconds. It is the TCP sender timeout and the HTTP read timeout used by
    	// sendHttp(byte[]).
    	this.timeout = timeout;
    }

    /**
     * TCP 방식 송신
     * @param data Byte Array
     * @return byte[] Response Data
     * @throws CruzAPIException 
     */ 
	public byte[] sendTcp(byte[] data) throws CruzAPIException{
		if (this.log.isDebugEnabled()) {
			this.log.debug("--------- Target Adapter ----------");
			this.log.debug("Client thread count : [" + this.threadCnt + "]");
		}

		// 0. FSB Tcp 응답헤더 (each call parses into its own header; getHeader gives the latest)
		FsbApiHeader header = new FsbApiHeader();
		this.header = header;

		// 2. 지정된 TCP 접속을 위해 Call() 메소드를 호출
		TcpSender adapter = new TcpSender(this.chid, url, timeout, data, logUtil);
		// The task is submitted to the pool but awaited at once, so the caller blocks until the
		// sender finishes.
		Future<byte[]> future = executor.submit(adapter);
		if (this.log.isDebugEnabled()) {
			this.log.debug("2. Execute [" + this.chid+"] Send to target system >>>>>>>>");
		}

		// 3. 요청을 처리하고 그 결과를 반환 ( OK & NG )
		byte[] responseData = null;
		try {
			// Interruption or a sender exception is only printed. responseData stays null, and the
			// adapter's stored error decides the outcome below.
			responseData = future.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}

		// 4. FSB 기 정의된 ERROR 처리를 위한 예외처리를 수행함
		if (responseData == null) {
			if (this.log.isInfoEnabled()) {
				this.log.info("responseData is null <<<<<<<<<<<<<<<<");
			}

			// If the adapter recorded no error message, a null response is returned without an
			// exception.
			String errorMessage = adapter.getErrorMessage();
			String errorCode = adapter.getErrorCode();
			
			// 송신 오류가 있으면 예외 발생
			if (errorMessage != null) {
				CruzAPIException cruzException = new CruzAPIException(errorCode, errorMessage);
				if (this.log.isDebugEnabled()) {
					this.log.debug("-----------------------------------");
				}
				throw cruzException;
			}
		}else{	
			this.log.debug("=========================");
			this.log.info("RECV(" + responseData.length + ")[" + (new String(responseData)) + "]");
			this.log.debug("=========================");

			if (!this.headerYN) {
				// The header is parsed into this call's header, readable through getHeader, and only
				// the body is kept.
				responseData = header.assignAndRemove(responseData);
				
				// 헤더만 있을 경우에 null 처리
				if(responseData == null || responseData.length == 0){
					if (this.log.isDebugEnabled()) {
						this.log.debug("실데이터가 없습니다. null 을 리턴합니다.");
					}
					// A response holding only the header returns null, not an empty array.
					return null;
				}
				
				if (this.log.isDebugEnabled()) {
					this.log.debug("=========================");
					this.log.info("Response Data without header [" + (new String(responseData)) + "]");
					this.log.debug("=========================");
				}
			}
		}

		if (this.log.isDebugEnabled()) {
			this.log.debug("------- Target Adapter END --------");
		}
		return responseData;
	}
	
	/**
	 * Returns the header from the most recent sendTcp call, since each call creates a new one.
	 */
	public FsbApiHeader getHeader() {
		return this.header;
	}

	public byte[] sendHttp(byte[] data) throws CruzAPIException {
		return sendHttp(data, this.timeout);
	}
	
    /**
     * These three values must match HttpSender's, which encodes the messages decoded here.
     */
    String EXCEPTION_SPLIT = ":";
    String ERR_MSG_SPLIT = "####";
    String SPLIT_TEMP_STR = "#-";
	/**
	 * HTTP / HTTPS 방식 송신
	 * @param data Byte Array
	 * @param timeout Socket Read Timeout ( Millisecond )
	 * @return byte[] Response Data
	 * @throws CruzAPIException 
	 */
	public byte[] sendHttp(byte[] data, int timeout) throws CruzAPIException {
		if (this.log.isDebugEnabled()) {
			this.log.debug("------- Target Adapter Start --------");
			this.log.debug("Client thread count : [" + this.threadCnt + "]");
		}

		Future<byte[]> future = null;
		
		if ("HTTPS".equals(getSsl())) {
			future = executor.submit(new HttpsSender(null, url, data, timeout, logUtil));
		} else if ("HTTP".equals(getSsl())) {
			future = executor.submit(new HttpSender(this.chid, url, data, timeout, logUtil));
		} else {
			String errCode = AdapterError.ERR1102[0];
			String errMsg  = AdapterError.ERR1102[1] + " URL [" + url +"]";				
			throw new CruzAPIException(errCode, errMsg);
		}

		// 요청을 처리하고 그 결과를 반환 ( OK & NG )
		byte[] responseData = null;
		try {
			// There is no limit on this wait; the sender's connect and read timeouts bound the
			// call.
			responseData = future.get();
		} catch (Throwable e) {
        	// 예외 메시지에서 에러코드####메시지 분리
			String errCode, errMsg;
			String[] errArray = null;
			try {
				this.log.error("## Exception [" + e.getLocalizedMessage() + "]");
				// Sender errors arrive as ExecutionException whose message is the cause's
				// toString, e.g. "java.lang.Exception: CODE####host#-80 refused". Splitting on ":"
				// takes " CODE####host#-80 refused", then "####" gives [" CODE", "host#-80
				// refused"].
				errArray = e.getLocalizedMessage().split(EXCEPTION_SPLIT)[1].split(ERR_MSG_SPLIT);
		        errCode = ""; errMsg  = "";
			}catch (Exception e1) {
	           	// A null message, or one without ':', lands here and is reported as ERR1100.
	           	this.log.error("--------- 예외처리오류 ----------");
	    		StringWriter sw = new StringWriter();
	    		e.printStackTrace(new PrintWriter(sw));
	    		this.log.error(sw.toString());
	           	this.log.error("----------------------------");

	           	// 메시지 형식을 해석할 수 없으면 ERR1100 으로 처리
	        	errCode = AdapterError.ERR1100[0];
	        	errMsg  = AdapterError.ERR1100[1] + " CruzClient-sendHttp Excetpion.";				

	           	this.log.error("e.getLocalizedMessage() : [" + e.getLocalizedMessage() + "]");
	           	this.log.error("errCode [" + errCode + "] errMsg [" + errMsg + "]");
	           	this.log.error("--------- CruzClient Exception End ----------");

		        throw new CruzAPIException(errCode, errMsg);
			}
			
			try {
				// Spaces are removed because the code follows ": " in the wrapped message.
				errCode = errArray[0].replace(" ","");
        		// Restores the ':' that HttpSender turned into "#-"; e.g. "host#-80" becomes
        		// "host:80".
        		errMsg  = replaceErrMsg(errArray[1]);
			}
			catch (Exception e2) {
	           	// A message without "####" has no second part and ends here as ERR1100 with the
	           	// raw message.
	           	StringWriter sw = new StringWriter();
	    		e2.printStackTrace(new PrintWriter(sw));
	    		this.log.error(sw.toString());
	          			
	          	errCode = AdapterError.ERR1100[0];
	          	
	          	if(e.getMessage() != null && e.getMessage().indexOf("ClassCastException")>-1){
	          		errMsg  = AdapterError.ERR1100[1] + " errMsg : 라이브러리 참조오류";
	          	}else{
	          		errMsg  = AdapterError.ERR1100[1] + " errMsg : " + e.getLocalizedMessage();
	          	}
	
	          	throw new CruzAPIException(errCode, errMsg);
    		}
	
	        // Reached only when parsing succeeded; it rethrows the sender's own code and message.
	        throw new CruzAPIException(errCode, errMsg);
		}
		
		// Null means the sender tried no host, reported as ERR1001.
		if (responseData == null){
			throw new CruzAPIException(AdapterError.ERR1001[0], AdapterError.ERR1001[1]);
		}
		// 빈 응답은 null 반환
		try{
			// An empty body is returned as null, like sendTcp's header-only case.
			if(responseData.length == 0){
				return null;
			}	
		}catch(Exception e){
			String errCode = AdapterError.ERR1100[0];
			String errMsg  = AdapterError.ERR1100[1] + " CruzClient-sendHttp-responseData Excetpion.";				
	        throw new CruzAPIException(errCode, errMsg);				
		}

		if (this.log.isDebugEnabled()) {
			this.log.debug("------- Target Adapter End --------");
		}
		
		return responseData;
	}

    public String replaceErrMsg(String errMsg){
    	// '#-' has no regex meaning, so it matches literally. Any "#-" already in the original
    	// text also becomes ':'.
    	return errMsg.replaceAll(SPLIT_TEMP_STR, EXCEPTION_SPLIT);
    }

	
}
