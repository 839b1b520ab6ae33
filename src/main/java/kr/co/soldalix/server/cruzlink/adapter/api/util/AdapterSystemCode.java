/*
 * Holds shared constants: agent type codes, work codes, telegram codes, response codes, shell
 * command pieces, agent jar and script names, and numbered error code/message pairs. Most are
 * final. THIS_AGT_TYPE and FILE_BACKUP are plain static fields, so a run-time assignment to either
 * is seen by every user of the class.
 */
package kr.co.soldalix.server.cruzlink.adapter.api.util;

public class AdapterSystemCode {
	
	
	// 에이젼트 타입 분류
	public final static String TCP_TYPE ="08";
	public final static String FILE_AGENT_TYPE ="09";
	public final static String DB_AGENT_TYPE ="10";
	public final static String TGRM_AGENT_TYPE ="11";
	
	/**
	 * Starts empty and is not final, so it holds whatever value code assigns at run time, shared
	 * across the process.
	 */
	public static String THIS_AGT_TYPE = "";
	
	
	// 작업 분류 코드 
	public final static String MC 	= "MC";		// Gateway 컨트롤 
	
	    /**
	     * Several of these sub-codes repeat values: "33", "44" and "55" each stand for both a file
	     * code and a challenge code. A code alone therefore does not tell which meaning applies
	     * without its context.
	     */
	    public final static String SATELLITE_START 	= "00";		// 시작
		public final static String SATELLITE_END 	= "99";		// 종료
		public final static String FILE_START		= "33";		// 파일시작
		public final static String FILE_ING		= "44";		// 파일 전송 중
		public final static String FILE_END		= "55";		// 파일 끝
		public final static String FILE_POST		= "66";		// 파일 성공
		public final static String CHAL_BOOT    = "11";		// 챌린지 시작
		public final static String CHAL_DOWN    = "22";		// 챌린지 종료
		public final static String CHAL_ALIVE   = "33";		// 챌린지 생존상태 
		public final static String CHAL_DATA	= "44";		// 챌린지 데이터
		public final static String CHAL_SESS_ALIVE	= "55";	// 세션 활성 상태
		
	/**
	 * Response codes are four-character strings, with "0000" for success.
	 */
	public final static String RESPONSE_SUCC  = "0000";
	public final static String RESPONSE_ERR   = "0055";
	public final static String RESPONSE_DUAL  = "0066";
	public final static String RESPONSE_ERR_HEADER = "0077";
		
	public final static String SATELLITE_TGRM = "0600";
	public final static String FILE_TGRM = "0320"; 
	
	public final static String CONTROL_TGRM = "0100";  // 원격제어 
	public final static String MONITOR_TGRM = "0200"; // 모니터
	public final static String RESPONSE_TGRM = "0610"; // 통신응답
	public final static String CONFIG_TGRM = "0300";
	
	/**
	 * Groups the telegram codes: control, monitor, response and config in one array, satellite and
	 * file in the other. The array references are final, but their elements can still be
	 * reassigned.
	 */
	public final static String[] TRGM_COMMON_ARR = {CONTROL_TGRM, MONITOR_TGRM, RESPONSE_TGRM, CONFIG_TGRM};
	public final static String[] TRGM_FILE_ARR = {SATELLITE_TGRM, FILE_TGRM};
	
	/**
	 * Joined as pre + term + mid + term + post, these pieces form the shell pipeline "ps -ef |
	 * grep a | grep b | grep -v grep | grep -v pskill | wc -l". It counts matching process lines
	 * and leaves out the grep lines themselves and any pskill line.
	 */
	public static final String preMoniterComment =  "ps -ef | grep ";
	public static final String midMoniterCommet =  " | grep ";
	public static final String postMoniterComment = " | grep -v grep | grep -v pskill | wc -l";
	
	public static final String fileAgentJar = "cruzlink-FileAgtExecutor.4.5.jar";
	public static final String DBAgentJar = "cruzlink-DbAgtExecutor.4.5.jar";
	/**
	 * Start and shutdown scripts each come as a Windows .bat and a Unix .sh; each name ends in a
	 * space so an argument can be appended.
	 */
	public static final String WIN_START_CMD = "./cruzlink-agent-executor.bat ";
	public static final String UNIX_START_CMD = "./cruzlink-agent-executor.sh ";
	public static final String WIN_SHUTDOWN_CMD = "./cruzlink-agent-shutdown.bat ";
	public static final String UNIX_SHUTDOWN_CMD = "./cruzlink-agent-shutdown.sh ";
	
	
	public static final String TRN_SEP_CD_S = "S";
	public static final String TRN_SEP_CD_T = "T";
	public static final String TRN_SEP_CD_U = "U";
	public static final String TRN_SEP_CD_R = "R";
	/**
	 * Not final, with default "N"; a run-time assignment changes it for all readers.
	 */
	public static String FILE_BACKUP = "N";
	
	/**
	 * 800 * 1024 * 1000 = 819,200,000, which fits within the int limit of 2,147,483,647.
	 */
	public static final int TRN_BUFFER_SIZE = 800 * 1024 * 1000;
	
	
	/**
	 * Each error array holds the code at index 0 and the message at index 1; messages that end in
	 * ": " or a space leave room for appended detail.
	 */
	public final static String[] Error01 = {"1001", "file not exist"};
	public final static String[] Error02 = {"1002", "IOException"};

	public final static String[] Error03 = {"1003", "error : "};
	public final static String[] Error04 = {"1004", "에이젼트 에러 발생 : "};
	public final static String[] Error05 = {"1005", "계정계에서 송신할 파일을 찾지 못했습니다. DAT와 CHK파일 존재여부 확인 요망"};
	public final static String[] Error06 = {"1006", "체크파일 내 파일크기와 실제 파일크기가 다름. "};
	public final static String[] Error07 = {"1007", "데이터파일 또는 체크파일의 크기가 0 입니다. "};
	public final static String[] Error08 = {"1008", "체크파일의 내용이 올바르지 않습니다. must include 'fileSize={fileSize}' "};
	public final static String[] Error09 = {"1009", "서버에서 전달된 파일명이 없습니다."};
	public final static String[] Error10 = {"1010", "체크파일 삭제에 실패했습니다. 디렉토리 권한 확인 요망"};
	public final static String[] Error11 = {"1011", "SocketException"};
	public final static String[] Error12 = {"1012", "디렉토리 생성 실패. 디렉토리 권한 확인 요망"};
	public final static String[] Error13 = {"1013", "디렉토리에 기존재 파일 삭제에 실패했습니다. 파일권한 확인 요망"};
	public final static String[] Error14 = {"1014", "디렉토리에 기존재 파일 이동에 실패했습니다. 파일권한 확인 요망"};
	public final static String[] Error15 = {"1015", "체크파일 읽기에 실패했습니다. 파일권한 확인 요망"};
	public final static String[] Error16 = {"1016", "파일권한 설정 실패"};
	
}
