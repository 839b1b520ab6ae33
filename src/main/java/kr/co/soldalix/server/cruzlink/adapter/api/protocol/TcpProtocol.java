/*
 * Reads one length-prefixed message from a socket stream and writes raw bytes back to a socket.
 * read first reads a fixed-size prefix, parses it as decimal text to get the body length, reads
 * exactly that many more bytes, and returns the prefix and body joined. write sends its bytes
 * unchanged and flushes. Each instance keeps the logger and the two prefix-size fields that every
 * read call uses.
 */
package kr.co.soldalix.server.cruzlink.adapter.api.protocol;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import kr.co.soldalix.server.cruzlink.adapter.api.exception.AdapterError;
import kr.co.soldalix.server.cruzlink.adapter.api.exception.CruzAPIException;
import kr.co.soldalix.server.cruzlink.adapter.api.header.HeaderConst;
import kr.co.soldalix.server.cruzlink.adapter.api.logger.util.Logger;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

public class TcpProtocol {

	private Logger log = null;

	private boolean isServer = false;

	/**
	 * Width of the decimal length prefix at the front of each inbound message.
	 */
	private int inboundLength = HeaderConst.LENGTH_SIZE;

	/**
	 * Added to inboundLength to give the number of prefix bytes read. It stays 0 here, so the
	 * prefix is exactly HeaderConst.LENGTH_SIZE bytes.
	 */
	private int inboundLengthIndex = 0;

	/**
	 * TCP Protocol 생성자<br>
	 *
	 * @param isServer boolean [서버사이드=true|클라이언트 사이드=false]
	 * @param log Logger
	 */
	public TcpProtocol(boolean isServer, Logger log){
		this.isServer = isServer;
		this.log = log;
	}

	/**
	 * Tcp Stream Read<br>
	 *
	 * @param is InputStream [Socket으로 부터 전달받은 InboundStream]
	 * @throws CruzAPIException
	 * @return 수신 데이터 [길이부 + 본문]
	 */
	public byte[] read(InputStream is) throws CruzAPIException{
		if(log.isDebugEnabled()) log.debug("-------------- Read ----------------");
		String result = null;
		byte[] bResult = null;
		byte[] secondReadByte = null;
		DataInputStream dis = new DataInputStream(is);

		//데이터 길이
		int firstReadByteSize = this.inboundLength + this.inboundLengthIndex;
		byte[] firstReadByte = new byte[firstReadByteSize];

		try {
			// readFully blocks until the whole prefix has arrived. If the stream ends first, it
			// throws EOFException, which is reported as ERR1003.
			dis.readFully(firstReadByte);
			// The number counts body bytes only. For a 4-byte prefix "0012", 12 more bytes are
			// read and a 16-byte array is returned.
			int secondReadSize = Integer.parseInt(StringUtils.left(new String(firstReadByte),firstReadByteSize));
			secondReadByte = readBody(dis, secondReadSize);
			//전문 합침(HEADER + MESSAGE)
			bResult = ArrayUtils.addAll(firstReadByte, secondReadByte);
			result = new String(bResult);
			if(log.isDebugEnabled()) log.debug("받은 데이터 : [" + result + "]");
		} catch (EOFException e) {
			throw new CruzAPIException(AdapterError.ERR1003[0],AdapterError.ERR1003[1]);
		} catch (IOException e) {
			e.printStackTrace();
			throw new CruzAPIException(AdapterError.ERR1098[0],AdapterError.ERR1098[1]);
		}
		return bResult;
	}

	/**
	 * Loops because a single read may return fewer bytes than asked for. A size of 0 gives an
	 * empty array, and a negative size becomes an IOException that read reports as ERR1098.
	 */
	private static byte[] readBody(DataInputStream dis, int size) throws IOException {
		if (size < 0) throw new IOException("invalid length: " + size);
		// The initial capacity is capped at 8192, so a large declared length does not allocate its
		// full size before any bytes arrive.
		ByteArrayOutputStream bos = new ByteArrayOutputStream(Math.min(size, 8192));
		byte[] buf = new byte[8192];
		int remaining = size;
		while (remaining > 0) {
			int n = dis.read(buf, 0, Math.min(buf.length, remaining));
			if (n < 0) throw new EOFException();
			bos.write(buf, 0, n);
			remaining -= n;
		}
		return bos.toByteArray();
	}

	/**
	 * Tcp Stream Write<br>
	 *
	 * @param os OutputStream [Socket으로 부터 전달받은 OutputStream]
	 * @param data byte [OutputStream에 쓰여질 데이터]
	 * @throws CruzAPIException
	 */
	public void write(OutputStream os,byte data[]) throws CruzAPIException{
		try {
			if(log.isDebugEnabled()) log.debug("------------ Write -------------");
			if(log.isDebugEnabled()) log.debug("송신데이터 : [" + new String(data) + "]");
			// No length prefix is added here, so the caller's array must already carry one. Any
			// failure, including a null array, becomes ERR2014 with the cause's message appended.
			os.write(data);
			os.flush();
			if(log.isDebugEnabled()) log.debug("--------------------------------");
		} catch (Exception e) {
			throw new CruzAPIException(AdapterError.ERR2014[0],AdapterError.ERR2014[1]+e.getMessage());
		}
	}
}
