package kr.co.soldalix.server.cruzlink.adapter.api.server;

import java.net.ServerSocket;
import java.util.concurrent.Callable;

import kr.co.soldalix.server.cruzlink.adapter.api.exception.CruzAPIException;

/**
 * Run listener on the server socket [callable class]
 */
public class CallableWorkManager implements Callable<Boolean>{

	/**
	 * Runs the listener's accept loop on an executor thread. A CruzAPIException is wrapped so it
	 * ends up in the Future.
	 */
	ServerSocket m_serverSocket;

	ListenerImpl m_listener;

	/**
	 * Constructor
	 *
	 * @param serverSocket form class ServerSocket
	 * @param listener  from class ListenerImpl
	 */
	public CallableWorkManager(ServerSocket serverSocket,  ListenerImpl listener){
		this.m_serverSocket = serverSocket;
		this.m_listener = listener;
	}

	@Override
	public Boolean call() throws Exception {
		try{
			return m_listener.run(m_serverSocket);
		}catch(CruzAPIException e){
			e.printStackTrace();
			throw new Exception(e);
		}
	}

	/**
	 * Only drops references. It neither closes the socket nor stops the loop.
	 */
	public void shutdown(){
		this.m_listener = null;
		this.m_serverSocket = null;
	}
}
