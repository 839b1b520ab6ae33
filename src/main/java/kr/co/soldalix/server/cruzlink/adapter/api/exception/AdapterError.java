/*
 * Holds the adapter's fixed error catalogue as public constants. Each constant is a two-element
 * String array with the numeric code at index 0 and a Korean message at index 1. The 1xxx codes
 * cover sending to a channel server and receiving its reply. The 2xxx codes cover listener startup
 * and the handling of inbound messages.
 */
package kr.co.soldalix.server.cruzlink.adapter.api.exception;

public class AdapterError {
	
	/**
	 * Callers read index 0 for the code and index 1 for the text, and the code string matches the
	 * digits in the constant's name.
	 */
	public final static String[] ERR1001 = {"1001", "전송 할 호스트 정보가 존재하지 않습니다."};
	public final static String[] ERR1004 = {"1004", "채널서버 전송도중 오류발생. 파일로그를 확인하여 주십시오."};
	public final static String[] ERR1002 = {"1002", "채널서버 접속 오류 입니다. 해당채널의 기동여부,방화벽해제 확인하여 주십시오."};
	public final static String[] ERR1003 = {"1003", "채널서버와 연결이 끊어졌습니다. 채널관리화면-거래로그 정보를 확인하여 주십시오."};
    public final static String[] ERR1098 = {"1098", "수신 중 기타오류가 발생하였습니다. 파일로그를 확인하여 주십시오."};
    public final static String[] ERR1099 = {"1099", "기타오류 발생하였습니다. 파일로그를 확인하여 주십시오."};
    public final static String[] ERR1100 = {"1100", "정의되지않은 Exception 발생. 파일로그를 확인하여 주십시오."};
    public final static String[] ERR1101 = {"1101", "응답수신 중 연결이 끊겼습니다. 채널계 타임아웃을 확인바랍니다. "};
    public final static String[] ERR1102 = {"1102", "잘못된 URL 형식입니다. 프로토콜에 적합한 URL 입력바랍니다. "};
 	public final static String[] ERR1103 = {"1103", "응답수신 타임아웃을 초과하였습니다."};
 	public final static String[] ERR1104 = {"1104", "응답데이터가 없습니다."};
    
    /**
     * From here on the codes concern the listening side: port, thread count, socket bind, message
     * receipt and running the business service.
     */
    public final static String[] ERR2001 = {"2001", "LISTEN PORT 입력오류"};
    public final static String[] ERR2002 = {"2002", "THREAD 갯수 입력오류"};
    public final static String[] ERR2003 = {"2003", "ServiceUnit NULL 입력오류"};
    public final static String[] ERR2004 = {"2004", "서버 소켓 바인드 오류"};
    public final static String[] ERR2005 = {"2005", "LISTENER 시작실패"};
    public final static String[] ERR2006 = {"2006", "업무서비스 실행 전 예외발생.파일로그를 확인하여 주십시오."};
    public final static String[] ERR2007 = {"2007", "수신전문 확보 오류(길이)"};
    public final static String[] ERR2008 = {"2008", "수신전문 확보 오류(전체)"};
    public final static String[] ERR2009 = {"2009", "전문 수신 후 전문조립 시 오류. 파일로그를 확인하여 주십시오."};
    public final static String[] ERR2010 = {"2010", "업무서비스의 응답데이터가 null 입니다. 업무서비스의 오류내용을 확인하여주십시오."};
    public final static String[] ERR2011 = {"2011", "업무서비스 실행 중 오류입니다. 업무서비스의 오류내용을 확인하여주십시오."};
    public final static String[] ERR2012 = {"2012", "전문 수신처리 중 예상치 못한 오류가 발생하였습니다. 파일로그를 확인하여 주십시오."};
    public final static String[] ERR2013 = {"2013", "작업관리자  실행오류! thread interrupted.."};
    /**
     * Counterpart of ERR1100 for the listening side.
     */
    public final static String[] ERR2014 = {"2014", "정의되지않은 Exception 발생."};
}
