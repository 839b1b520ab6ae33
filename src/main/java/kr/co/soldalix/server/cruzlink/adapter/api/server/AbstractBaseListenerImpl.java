/*
 * Accepts connections on a given server socket and serves each one on a fixed thread pool. run
 * loops on accept and submits a worker per socket. The worker reads the request through
 * ServiceResolver, strips the header with FsbApiHeader when CruzListener.headerYN is false, and
 * passes the request to the ICruzServiceUnit from setClazz. It then writes back the response,
 * rebuilt with ApiHeaderUtil when the header was stripped, and closes the socket. A failure at any
 * stage is turned into an error message from ApiHeaderUtil.makeErrData and sent to the same
 * client. shutdown stops the pool and closes the server socket, which makes the blocked accept
 * throw and run end with ERR2013.
 */
package kr.co.soldalix.server.cruzlink.adapter.api.server;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kr.co.soldalix.server.cruzlink.adapter.api.exception.AdapterError;
import kr.co.soldalix.server.cruzlink.adapter.api.exception.CruzAPIException;
import kr.co.soldalix.server.cruzlink.adapter.api.header.ApiHeaderUtil;
import kr.co.soldalix.server.cruzlink.adapter.api.logger.LoggerUtils;
import kr.co.soldalix.server.cruzlink.adapter.api.logger.util.Logger;
import kr.co.soldalix.server.cruzlink.adapter.api.util.FsbApiData;
import kr.co.soldalix.server.cruzlink.adapter.api.util.FsbApiHeader;

@SuppressWarnings("unused")
public abstract class AbstractBaseListenerImpl {

	private Logger log = null;

	LoggerUtils logUtil;

	/**
	 * Static, so one value is shared by all instances; it is handed to every ServiceResolver.
	 */
	public static boolean isDebug = false;

	/**
	 * Read once when the class loads, with a missing property becoming empty. Matching uses
	 * indexOf, so any address that appears anywhere in this string counts. Such connections get no
	 * log and no error reply when reading the request fails.
	 */
	private static String L4_IP_LIST = System.getProperty("L4_IP_LIST")==null?"":System.getProperty("L4_IP_LIST");

	/* 작업 Thread 개수 (기본 20개) */
	private int threadCount = 20;

	private ICruzServiceUnit clazz;

	private int port;

	private ServerSocket serverSocket;

	private ExecutorService executor;

	private String errorCode;

	private String errorMessage;

	/**
	 * The pool size is fixed here; a later setThreadCount changes only the field.
	 */
	public AbstractBaseListenerImpl(int threadCount, LoggerUtils logUtil) {
		this.logUtil = logUtil;
		this.log = logUtil.getLoggerForListener(AbstractBaseListenerImpl.class);
		this.threadCount = threadCount;
		this.executor = Executors.newFixedThreadPool(threadCount);
	}

	/**
	 * Only records the port; the socket itself is passed to run.
	 */
	public boolean initialize(int port) throws CruzAPIException {
		this.port = port;
		return true;
	}

	/**
	 * Never returns normally: the loop ends only when an exception is raised, and that exception
	 * is rethrown as ERR2013. Each accepted socket is handed to the pool so accept is not held up
	 * by service work.
	 */
	public boolean run(ServerSocket serverSocket) throws CruzAPIException{

		System.out.println("AbstractBaseListenerImpl - run");

		this.serverSocket = serverSocket;


		try{
			// 소켓이 클라이언트와 연결을 하면 Request받은 클라이언트 Socket에 대해서만 Error response를 보내야한다.
			while(true){
				final Socket sock = serverSocket.accept();

				Callable<Boolean> callableWorker = new Callable<Boolean>(){
					@Override
					public Boolean call(){
						try{
							ServiceResolver resolver = null;
							// The remote port number, passed along to parse and to
							// responseOutputStream.
							int client = sock.getPort();
							try{
								// A new resolver is made per connection, because it holds the
								// request read from this socket for getRequestData below.
								resolver = new ServiceResolver(isDebug,logUtil);
								// A false result is handled like any other failure and answered
								// with ERR2006.
								boolean result = resolver.parse(client, sock.getInputStream());
								if(!result){
									throw new Exception("데이터 수신 중 예외발생");
								}
							}catch(CruzAPIException e){

								/* server socket을 이용해서 연결된 client socket에 대한 정보를 가져온다. */
								String remoteAddr = null;
								// The text before the first colon, with slashes removed, is taken
								// as the client address.
								String[] remoteAddrList = sock.getRemoteSocketAddress().toString().split(":");
								if(remoteAddrList.length > 1)
									remoteAddr = remoteAddrList[0].replaceAll("/", "");

								// L4 장비에서 ping 체크를 위한 연결 인경우 로그를 진행하지않는다.
								if(L4_IP_LIST.indexOf(remoteAddr)==-1){
									String errCode = e.getErrCode();
									String errMsg = e.getErrMsg();

									if(log.isInfoEnabled()) log.info(errCode+" :: "+errMsg);
									byte[] errHeader = retHeader(errCode, errMsg);
									responseOutputStream(client,sock.getOutputStream(),errHeader);
								}
								return false;
							}catch(Exception e){
								/* server socket을 이용해서 연결된 client socket에 대한 정보를 가져온다. */
								String remoteAddr = null;
								String[] remoteAddrList = sock.getRemoteSocketAddress().toString().split(":");
								if(remoteAddrList.length > 1)
									remoteAddr = remoteAddrList[0].replaceAll("/", "");

								// L4 장비에서 ping 체크를 위한 연결 인경우 로그를 진행하지않는다.
								if(L4_IP_LIST.indexOf(remoteAddr)==-1){
									e.printStackTrace();
									String errCode = AdapterError.ERR2006[0];
									String errMsg = AdapterError.ERR2006[1]+" :: "+e.getMessage();

									if(log.isInfoEnabled()) log.info(errCode+" :: "+errMsg);
									byte[] errHeader = retHeader(errCode, errMsg);
									responseOutputStream(client,sock.getOutputStream(),errHeader);
								}
								return false;
							}

							try{
								FsbApiHeader header = null;
								byte[] requestData = resolver.getRequestData();
								if(log.isInfoEnabled()) log.info("--> INBOUND 서비스 호출 (1/3) ");
								byte[] responseNoHeaderData = null;

								// When true, the service receives the full request with its
								// header. Otherwise assignAndRemove fills the header from the
								// request and returns the rest, and that header is reused below to
								// build the response.
								if (CruzListener.headerYN){
									responseNoHeaderData = getClazz().execute(requestData);
								}else{
									header = new FsbApiHeader();
									requestData = header.assignAndRemove(requestData);
									if(log.isInfoEnabled()) log.info("Header 제거");
									responseNoHeaderData = getClazz().execute(requestData);
								}

								if(log.isInfoEnabled()) log.info("--> INBOUND 서비스 실행 (2/3) ");

								// A null result from the service is answered with ERR2010.
								if(responseNoHeaderData == null){
									String errCode = AdapterError.ERR2010[0];
									String errMsg = AdapterError.ERR2010[1];
									if(log.isInfoEnabled()) log.info(errCode+" :: "+errMsg);
									responseOutputStream(client,sock.getOutputStream(),retHeader(errCode, errMsg));
									return false;
								}

								byte[] responseData = null;
								if (CruzListener.headerYN) {
									responseData = responseNoHeaderData;
								} else {
									responseData = ApiHeaderUtil.makeResData(header, responseNoHeaderData);
								}

								if(log.isInfoEnabled()) log.info("Response data ["+ new String(responseData)+"]");
								responseOutputStream(client,sock.getOutputStream(),responseData);

								if(log.isInfoEnabled()) log.info("--> INBOUND 서비스 완료 (3/3) ");

							}catch(CruzAPIException e){
								String errCode = e.getErrCode();
								String errMsg = e.getErrMsg();

								if(log.isInfoEnabled()) log.info(errCode+" :: "+errMsg);
								byte[] errHeader = retHeader(errCode, errMsg);
								responseOutputStream(client,sock.getOutputStream(),errHeader);

								return false;
							}catch(Exception e){
								e.printStackTrace();
								String errCode = AdapterError.ERR2011[0];
								String errMsg = AdapterError.ERR2011[1]+" :: "+e.getMessage();

								if(log.isInfoEnabled()) log.info(errCode+" :: "+errMsg);
								responseOutputStream(client,sock.getOutputStream(),retHeader(errCode, errMsg));
								return false;
							}
						}catch(Throwable e){
							e.printStackTrace();
							String errCode = AdapterError.ERR2012[0];
							String errMsg = AdapterError.ERR2012[1]+" :: "+e.getMessage();
							if(log.isInfoEnabled()) log.info(errCode+" :: "+errMsg);
							try {
								responseOutputStream(sock.getPort(),sock.getOutputStream(),retHeader(errCode, errMsg));
							} catch (Throwable e1) {
								e1.printStackTrace();
							}
							return false;
						}finally{
							// A connection that got no reply, or whose reply failed, is closed here too.
							try { sock.close(); } catch (IOException e) {}
						}
						// The Future from submit is not kept, so this Boolean is never read by
						// this class.
						return true;
					} //call();
				}; //Callable

				// Returns without waiting; when all threads are busy, new workers wait in the
				// pool's queue.
				executor.submit(callableWorker);
			} //while
		} catch(Exception e){
			if(log.isInfoEnabled()) log.info("<<<<<<<<<<< Listener Accept interrupted!!!! Thread stop!!");
			throw new CruzAPIException(AdapterError.ERR2013[0],AdapterError.ERR2013[1]);
		}
	}//run

	/**
	 * Closing a socket's output stream also closes the socket, so each connection gets exactly one
	 * reply. An IOException is logged and yields false.
	 */
	private boolean responseOutputStream(int client, OutputStream os,byte responseData[]){
		try{
			System.out.println(">>>>>>>>>>>>>>>>>"+responseData);
			os.write(responseData);
			os.flush();
			os.close();
			return true;
		}catch(IOException e){
			if(log.isInfoEnabled()) log.info("응답 송신 중 오류발생....");
			return false;
		}
	}

	/**
	 * Produces a 17-character timestamp: year, month, day, hour, minute, second and milliseconds.
	 */
	public static String timeDate(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS",Locale.KOREA);
		return sdf.format(new Date());
	}

	private byte[] retHeader(String err_cd, String err_msg, FsbApiData header){
		return ApiHeaderUtil.makeErrData(err_cd, err_msg, header);
	}

	/**
	 * Passes a null header, so the error message is built without request header data.
	 */
	private byte[] retHeader(String err_cd, String err_msg){
		return retHeader(err_cd,err_msg,null);
	}

	/**
	 * The Thread is kept in a field because removeShutdownHook needs the same object to unregister
	 * it.
	 */
	private void addShutdownHook() {
		shutdownThread = new Thread (new Runnable() {
			public void run() {
				shutdown();
			}
		});
		Runtime.getRuntime().addShutdownHook(shutdownThread);
	}

	private Thread shutdownThread = null;
	private void removeShutdownHook() {
		Runtime.getRuntime().removeShutdownHook(shutdownThread);
		shutdownThread = null;
	}

	/**
	 * Clears the calling thread's interrupt flag first. executor.shutdown lets queued and running
	 * workers finish but accepts no new ones. The first failing step returns false and skips the
	 * steps after it, so a failed executor shutdown leaves the server socket open.
	 */
	public boolean shutdown() {
		Thread.interrupted();

		try {
			if ( executor != null ) {
				executor.shutdown();
				if(log.isInfoEnabled()) log.info("listener executor.shutdown() ok.. ");
			}
			executor = null;
		} catch (Exception e) {
			if(log.isInfoEnabled()) log.info("executor.shutdown() Exceptioned: " + e.getMessage());
			return false;
		}

		try {
			if ( serverSocket != null ) {
				serverSocket.close();
				if(log.isInfoEnabled()) log.info("serverSocket.close() ok.. ");
			}
		} catch (Exception e) {
			if(log.isInfoEnabled()) log.info("serverSocket.close() Exceptioned: " + e.getMessage());
			return false;
		}

		// A worker that reaches getClazz().execute after this point gets a NullPointerException
		// and replies ERR2011.
		clazz = null;
		return true;
	}

	public int getPort() {
		return port;
	}

	public ICruzServiceUnit getClazz() {
		return clazz;
	}

	public void setClazz(ICruzServiceUnit clazz) {
		this.clazz = clazz;
	}

	public int getThreadCount() {
		return threadCount;
	}

	/**
	 * Changes only the reported value; the pool keeps the size set in the constructor.
	 */
	public void setThreadCount(int threadCount) {
		this.threadCount = threadCount;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
