/*
 * Sends one length-prefixed byte payload over a plain TCP socket and returns the reply read by
 * TcpProtocol. send() picks a start host round robin and tries each host in hostAll at most once
 * until a socket connects. It then writes a zero-padded decimal length header and the data, reads
 * the response and closes the socket. Connection and I/O failures are not thrown: send() returns
 * null and records an AdapterError code and message, which getErrorCode() and getErrorMessage()
 * expose.
 */
package kr.co.soldalix.server.cruzlink.adapter.api.client;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import kr.co.soldalix.server.cruzlink.adapter.api.exception.AdapterError;
import kr.co.soldalix.server.cruzlink.adapter.api.exception.CruzAPIException;
import kr.co.soldalix.server.cruzlink.adapter.api.header.HeaderConst;
import kr.co.soldalix.server.cruzlink.adapter.api.logger.LoggerUtils;
import kr.co.soldalix.server.cruzlink.adapter.api.logger.util.Logger;
import kr.co.soldalix.server.cruzlink.adapter.api.protocol.TcpProtocol;
import kr.co.soldalix.server.cruzlink.adapter.api.util.ExceptionUtil;

import org.apache.commons.lang.ArrayUtils;

public final class TcpSender implements Callable<byte[]> {
	
	private Logger log = null;
	LoggerUtils logUtil;
	
	/**
	 * Receive buffer size in bytes, applied to each socket before it connects.
	 */
	private final int RCV_BUFFER_SIZE = 8192;
	/**
	 * Connect timeout in milliseconds, fixed. The per-instance timeout is the read timeout, also in
	 * milliseconds.
	 */
	private final int CONNECT_TIMEOUT = 2000;

	/**
	 * Marks firstErrorIndex as holding no error position.
	 */
	private static final int ERR_INIT_VAL = -1;
	private String chid;
	private byte[] data;
	private int timeout;
	
	/**
	 * Entries are host:port strings; the constructor adds only its url, so with one entry every
	 * rotation stays at index 0.
	 */
	protected ArrayList<String> hostAll = new ArrayList<String>();
	private AtomicInteger currentIndex = new AtomicInteger(0); 
	private AtomicInteger firstErrorIndex = new AtomicInteger(ERR_INIT_VAL); 
	/**
	 * Static, so the round-robin start position advances across all TcpSender instances, while
	 * currentIndex is per instance.
	 */
	private static AtomicInteger index = new AtomicInteger(0);

	private String errorMessage;
	private String errorCode;
	
	public TcpSender(String chid, String url, int timeout, byte[] data, LoggerUtils logUtil) {
		this.logUtil = logUtil;
		this.log =  logUtil.getLoggerForClient(TcpSender.class);
		this.chid = chid;
		this.data = data;
		this.timeout = timeout;
		
		this.hostAll.add(url);
	}

	@Override
	public byte[] call() throws Exception {
		// With no hosts there is nothing to try: ERR1001 is recorded and null is returned.
		if (this.hostAll.size() == 0) {
			this.setErrorCode(AdapterError.ERR1001[0]);
			this.setErrorMessage("[" + chid + "] " + AdapterError.ERR1001[1]);
			return null;
		}
		
		byte[] result = null;
		try {
			result = send();
		} catch (CruzAPIException e) {
			e.printStackTrace();
			throw new Exception(e);
		}
		return result;
	}
	
	/**
	 * Synchronized on the class and updated by compare-and-set; returns the value after advancing,
	 * e.g. with 3 hosts and index 2 it stores and returns 0. A modulus of 0 yields -1.
	 */
	private static synchronized int getAndIncrementModuloN(int modulus) {
		if(modulus == 0) {
			return -1;
		}
		
	   while(true){
		   int lastIndex = index.get();
		   int nextIndex = (lastIndex + 1) % modulus;
		   if(index.compareAndSet(lastIndex, nextIndex)) {
			   return nextIndex;
		   }
	   }
	}

	private byte[] send() throws CruzAPIException {
		if (log.isDebugEnabled()) {
			log.debug("Response timeout [" + timeout + "(ms)]");
		}

		// Also the loop budget: each host gets one attempt per send.
		int try_max_cnt = hostAll.size();
		Socket socket = null;
		int startIndex = 0;
		try {
			startIndex = getAndIncrementModuloN(try_max_cnt); 
		} catch (Exception e) { 
			e.printStackTrace(); return null;
		}
		
		this.currentIndex.set(startIndex);

		// 연결될 때까지 Host 를 차례로 시도
		while (0 < try_max_cnt--) {
			// arrHost[0] is the host and arrHost[1] the port parsed in connect().
			String host = hostAll.get(this.currentIndex.get());
			String[] arrHost = host.split(":");

			try {

				if (log.isDebugEnabled()) {
					log.debug("보내는주소:[" + host + "]");
				}

				socket = this.connect(arrHost, this.timeout);
				
				if (socket.isConnected()) {
					if (log.isDebugEnabled()) {
						log.debug("--> 연결성공: [" + try_max_cnt + "][" + arrHost[0] + ":" + arrHost[1] + "]");
					}
				} else {
					if (log.isDebugEnabled()) {
						log.debug("--> 연결실패: [" + try_max_cnt + "][" + arrHost[0] + ":" + arrHost[1] + "]");
					}
					
					// continue without moving currentIndex, so the same host is tried again while
					// the budget lasts.
					continue;
				}
			} catch (Throwable e) {
				// A failed host moves currentIndex on, wrapping to 0, so the next pass tries the
				// following host.
				this.incrementRoundRobinIndex();
				
				if (log.isInfoEnabled()){
					log.info("계정계 연결중 오류발생 :" + e.getMessage() + ": " + arrHost[0] + ":" + arrHost[1]);
				}
			  	
				continue;
			}
			
			break;
		}

		// No attempt connected: the error is recorded and null is returned instead of throwing.
		if (socket == null || !socket.isConnected()) {
			this.setErrorCode(AdapterError.ERR1002[0]);
			this.setErrorMessage("[" + chid + "] " + AdapterError.ERR1002[1] + "socket: " + socket);
			return null;
		}
		
		try {
			if (socket.isClosed()) {
				throw new CruzAPIException(AdapterError.ERR1003[0], AdapterError.ERR1003[1]);
			}
			
			// 10자리 길이 헤더 + 데이터
			byte[] sendData = ArrayUtils.addAll(String.format("%0" + HeaderConst.LENGTH_SIZE + "d", data.length).getBytes(), data);
			
			TcpProtocol protocol = new TcpProtocol(false, this.log);
			
			protocol.write(socket.getOutputStream(), sendData);
			
			// A completed write clears firstErrorIndex and advances currentIndex before the
			// blocking read; that read is bounded by the SO_TIMEOUT set in connect().
			this.firstErrorIndex.set(ERR_INIT_VAL);
			this.incrementRoundRobinIndex();
			
			return protocol.read(socket.getInputStream());
		} catch (CruzAPIException e) {
			if (log.isInfoEnabled()) {
				log.info(e.getErrMsg());
			}
			this.setErrorCode(e.getErrCode());
			this.setErrorMessage(e.getErrMsg());
			return null;
		} catch (Throwable e) {
			String errMsg = AdapterError.ERR1004[1] + "[" + e.getMessage() + "]";
			if (log.isInfoEnabled()) {
				log.info(errMsg);
			}
			// Any other failure records ERR1099 as the code, while the text is the ERR1004 message
			// plus the cause's message.
			this.setErrorCode(AdapterError.ERR1099[0]);
			this.setErrorMessage(errMsg);
			return null;
		} finally {
			try {
				// Runs whether the read returned or failed, so each socket serves one exchange
				// only.
				this.disconnect(socket);
			} catch (IOException e) {
				String errMsg = "socket close 도중 오류[" + ExceptionUtil.getExceptionStr(e) + "]";
				log.error(errMsg);	

			}
		}
	}
	
	private Socket connect(String[] arrHost, int timeout) throws SocketException, IOException{		
		Socket socket = new Socket();
		socket.setKeepAlive(true);
		socket.setReceiveBufferSize(RCV_BUFFER_SIZE);
		socket.setReuseAddress(true);
		socket.setTcpNoDelay(true);
		// The timeout is in milliseconds, as CruzClient.setTimeout takes it.
		socket.setSoTimeout(timeout);
		
		SocketAddress address = new InetSocketAddress(arrHost[0], Integer.valueOf(arrHost[1]));
		// The connect wait is the fixed 2000 ms, independent of the read timeout.
		socket.connect(address, CONNECT_TIMEOUT);
		
		return socket;
	}

	private void disconnect(Socket socket) throws IOException{
		if (!socket.isClosed()) {
			socket.close();
		}
	}
	
	/**
	 * Wraps past the end back to 0: with 3 hosts, index 2 becomes 3 and is reset to 0.
	 */
	private void incrementRoundRobinIndex() {
		int newIndex = this.currentIndex.incrementAndGet(); 
		
		if (newIndex >= hostAll.size()) {
			newIndex = 0;
		}
		
		this.currentIndex.set(newIndex);
	}
	
    public String getErrorMessage() {
    	// Returns an empty string rather than null when no error was recorded.
    	return this.errorMessage == null ? "" : errorMessage;
    }
    
    public String getErrorCode() {
    	return this.errorCode == null ? "" : errorCode;
    }
    
    public void setErrorMessage(String errorMessage) {
    	this.errorMessage = errorMessage;
    }

    public void setErrorCode(String errorCode) {
    	this.errorCode = errorCode;
    }
}
