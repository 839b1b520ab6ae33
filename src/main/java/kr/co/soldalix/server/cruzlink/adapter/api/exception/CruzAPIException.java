package kr.co.soldalix.server.cruzlink.adapter.api.exception;

/**
 * API 오류 예외. 오류코드는 AdapterError 의 코드(index 0), 오류메시지는 그 메시지(index 1)에 상세를 덧붙인 것이다.
 */
public class CruzAPIException extends Exception {
	private static final long serialVersionUID = 1L;

	private String errCode;
	private String errMsg;

	public CruzAPIException(String errCode, String errMsg) {
		super("[" + errCode + "] " + errMsg);
		this.errCode = errCode;
		this.errMsg = errMsg;
	}

	public String getErrCode() {
		return errCode;
	}

	public String getErrMsg() {
		return errMsg;
	}
}
