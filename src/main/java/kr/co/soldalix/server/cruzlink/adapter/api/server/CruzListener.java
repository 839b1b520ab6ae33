package kr.co.soldalix.server.cruzlink.adapter.api.server;

import java.net.ServerSocket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kr.co.soldalix.server.cruzlink.adapter.api.exception.AdapterError;
import kr.co.soldalix.server.cruzlink.adapter.api.exception.CruzAPIException;
import kr.co.soldalix.server.cruzlink.adapter.api.logger.LoggerUtils;
import kr.co.soldalix.server.cruzlink.adapter.api.logger.util.Logger;

/**
 * Configure with initialize, setThreadCount and setClazz, then call startup. Shutdown releases the
 * socket, the listener and the executor.
 */
public class CruzListener {

	private LoggerUtils logUtil = new LoggerUtils();

	/** logger instance. */
	private Logger g_log = logUtil.getLoggerForListener(CruzListener.class);

	/** Header Flag : true 헤더를 그대로 서비스에 전달 | false 헤더 제거 후 전달 */
	public static boolean headerYN = false;

	/** client ID(송/수신업체 접속용 ID) */
	public static String chid;

	/** Listener instance. */
	private ListenerImpl m_listener = null;

	/** ExecutorService instance. */
	private ExecutorService m_executor = null;

	/** ExecutorService offer CallableWorkManager instance. */
	private CallableWorkManager wManager = null;

	/** listen port. */
	int m_port = -1;

	/** user clazz defined instance. */
	ICruzServiceUnit m_clazz = null;

	/** thread count. */
	int m_threadCount = 20;

	/**
	 * This and the other static settings are shared by every instance in the JVM, so the last
	 * initialize call wins.
	 */
	public static String ENV_INFO_DVCD = "P"; /* 환경구분코드 (P:::운영, T:::개발) */

	public void initialize(int port) throws CruzAPIException{
		// Uses an empty chid and header stripping (headerYN false).
		initialize("", port, false);
	}

	public void initialize(String chid, int port) throws CruzAPIException{
		initialize(chid, port, false);
	}

	/**
	 * 리스너 설정정보를 세팅한다.<br>
	 *
	 * @param chid String
	 * @param port Integer
	 * @param headerYN boolean
	 * @throws CruzAPIException
	 */
	public void initialize(String chid, int port, boolean headerYN) throws CruzAPIException{
		// The port is checked before any field changes, so a rejected call leaves earlier settings
		// intact.
		if(port <=0) throw new CruzAPIException(AdapterError.ERR2001[0],AdapterError.ERR2001[1]+"["+port+"]");

		/* Chennal id 세팅 */
		CruzListener.chid = chid;

		/* listen port 세팅 */
		m_port = port;

		/* 헤더유무 세팅 */
		CruzListener.headerYN = headerYN;
	}

	/**
	 * 신규 initialize
	 * SOL타입, 환경정보구분코드, 연동서버 NODE_NO 정보를 함께 세팅한다.
	 * @param chid
	 * @param port
	 * @param headerYN
	 * @param SOL_TYPE 
	 * @param ENV_DVCD 
	 * @param NODE_NO 
	 * @throws CruzAPIException
	 */
	public void initialize(String chid, int port, boolean headerYN, String SOL_TYPE, String ENV_DVCD, String NODE_NO) throws CruzAPIException{
		// Same checks as the three-argument form, and it also overwrites the static SOL_TYPE,
		// ENV_INFO_DVCD and CRUZ_NODENO.
		if(port <=0) throw new CruzAPIException(AdapterError.ERR2001[0],AdapterError.ERR2001[1]+"["+port+"]");

		/* Chennal id 세팅 */
		CruzListener.chid = chid;
		/* listen port 세팅 */
		m_port = port;
		/* 헤더유무 세팅 */
		CruzListener.headerYN = headerYN;
		/* SOL 서비스아이디체번구분용 SOL타입 세팅 */
		CruzListener.SOL_TYPE = SOL_TYPE;
		/* 환경구분코드 세팅 */
		CruzListener.ENV_INFO_DVCD = ENV_DVCD;
		/* 연동서버정보 세팅 */
		CruzListener.CRUZ_NODENO = NODE_NO;
	}
	
	/* LOG, SOL, EAI 서버정보 세팅 */
	public static String SOL_TYPE = "EAI"; /* SOL 서비스아이디 채번 구분 */
	/**
	 * These defaults apply until the six-argument initialize replaces them.
	 */
	public static String CRUZ_NODENO = "01"; /* 연동서버 NODE_NO 정보 EAI로 요청전문 타겟서버 구분용 */

	/**
	 * Set log target folder
	 *
	 * @param stLogDir String
	 */
	public void setStLogDir(String stLogDir){
		logUtil.setStLogDir(stLogDir);
	}


	/**
	 * Set log level
	 *
	 * @param stLogLvl String
	 */
	public void setStLogLvl(String stLogLvl){
		logUtil.setStLogLvl(stLogLvl);
	}



	/**
	 * Get log target folder
	 *
	 * @return String
	 */
	public String getStLogDir(){
		return logUtil.getStLogDir();
	}

	/**
	 * Get log level
	 *
	 * @return String
	 */
	public String getStLogLvl(){
		return logUtil.getStLogLvl();
	}

	/**
	 * Set thread count
	 *
	 * @param threadCount int
	 * @throws CruzAPIException
	 */
	public void setThreadCount(int threadCount) throws CruzAPIException
	{
		// Rejects zero or negative values because this count sizes a fixed thread pool.
		if(threadCount <=0) throw new CruzAPIException(AdapterError.ERR2002[0],AdapterError.ERR2002[1]+"["+String.valueOf(threadCount)+"]");
		this.m_threadCount = threadCount;
	}

	/**
	 * Set service class instance
	 *
	 * @param clazz ICruzServiceUnit
	 * @throws CruzAPIException
	 */
	public void setClazz(ICruzServiceUnit clazz) throws CruzAPIException
	{
		// If setClazz is never called, the listener gets null and every request ends in the
		// ERR2011 reply.
		if(clazz==null) throw new CruzAPIException(AdapterError.ERR2003[0],AdapterError.ERR2003[1]);
		this.m_clazz = clazz;
	}

	/** ServerSocket instance. */
	ServerSocket m_serverSocket = null;

	/** The thread that serves startup("HTTP"). */
	private volatile Thread m_httpThread = null;

	/**
	 * start listener service
	 *
	 * @param protocolType
	 * @return boolean
	 * @throws CruzAPIException
	 */
	public boolean startup(String protocolType) throws CruzAPIException {

		// The HttpListener serves on the calling thread until shutdown interrupts it. An unknown
		// protocol returns false without an exception.
		if("HTTP".equalsIgnoreCase(protocolType)) {
			m_httpThread = Thread.currentThread();
			new HttpListener(m_port, m_threadCount, m_clazz, logUtil);
			m_httpThread = null;
			return true;
		}
		else if("TCP".equalsIgnoreCase(protocolType)) {
			return this.startup();
		}
		else{
			return false;
		}
	}

	/**
	 * create listener start listener
	 *
	 * @return boolean
	 * @throws CruzAPIException
	 */
	public boolean startup() throws CruzAPIException{
		try{
			// create listener
			this.m_listener = new ListenerImpl(this.m_threadCount, this.logUtil);
			this.m_listener.initialize(this.m_port);
			this.m_listener.setClazz(this.m_clazz);

			// create work
			this.m_executor = Executors.newSingleThreadExecutor();

			//create socket
			this.m_serverSocket = null;

			try {
				m_serverSocket = new ServerSocket(m_port);
				// The requested size is only a hint; the operating system limits the actual
				// buffer.
				m_serverSocket.setReceiveBufferSize (Integer.MAX_VALUE);
				m_serverSocket.setReuseAddress(true);
			} catch (Exception e1) {
				// A bind failure, such as a port already in use, is reported as ERR2004 with the
				// port and the cause.
				throw new CruzAPIException(AdapterError.ERR2004[0],AdapterError.ERR2004[1]+"["+String.valueOf(m_port)+"]["+e1.getMessage()+"]");
			}

			//add socket to worker
			wManager = new CallableWorkManager(m_serverSocket, m_listener);
			//accept socket
			m_executor.submit(wManager);

			if(g_log.isInfoEnabled()) g_log.info("server port["+m_port+"]");
			if(g_log.isInfoEnabled()) g_log.info("startup ok ");
			return true;
		}catch(CruzAPIException e){
			// Rethrown as is so its code is not replaced by ERR2005.
			throw e;
		}catch(Throwable e){
			throw new CruzAPIException(AdapterError.ERR2005[0],AdapterError.ERR2005[1]+"["+e.getMessage()+"]");
		}

	}

	/**
	 * shutdown listener service
	 */
	public void shutdown(){
		// The socket is closed first so the blocked accept throws and the loop exits. The listener
		// pool is stopped next, then the accept executor.
		m_clazz = null;
		//shutdown socket
		try{
			if(m_serverSocket != null)m_serverSocket.close();
			m_serverSocket = null;
			if(g_log.isInfoEnabled()) g_log.info("m_serverSocket.close() ok..");
		}catch(Throwable e){
			e.printStackTrace();
			if(g_log.isInfoEnabled()) g_log.info("m_serverSocket.close() Throwabled: "+ e.getMessage());
		}

		//shutdown listener
		try{
			if(m_listener != null)m_listener.shutdown();
			m_listener = null;
			if(g_log.isInfoEnabled()) g_log.info("m_listener.shutdown() ok..");
		}catch(Throwable e){
			e.printStackTrace();
			if(g_log.isInfoEnabled()) g_log.info("m_listener.shutdown() Throwabled: "+ e.getMessage());
		}

		try{
			if(m_executor != null)m_executor.shutdownNow();
			m_executor = null;
			if(g_log.isInfoEnabled()) g_log.info("m_executor.shutdownNow() ok..");
		}catch(Throwable e){
			e.printStackTrace();
			if(g_log.isInfoEnabled()) g_log.info("m_executor.shutdownNow() Throwabled: "+ e.getMessage());
		}

		//shutdown HTTP listener: startup("HTTP") waits on its thread until interrupted
		Thread httpThread = m_httpThread;
		if(httpThread != null) httpThread.interrupt();

		System.gc();
	}
}
