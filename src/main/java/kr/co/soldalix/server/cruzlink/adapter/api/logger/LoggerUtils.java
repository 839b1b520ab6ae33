package kr.co.soldalix.server.cruzlink.adapter.api.logger;

import java.io.File;
import java.io.IOException;

import kr.co.soldalix.server.cruzlink.adapter.api.logger.util.Logger;

import org.apache.log4j.Appender;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Hierarchy;
import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.spi.RootLogger;

/**
 * 로그 설정(로그 폴더, 로그 레벨)을 갖고, 그 설정대로 기록하는 로거를 준다.
 * 폴더가 지정되기 전에는 콘솔에, 지정된 뒤에는 그 폴더의 리스너용 / 클라이언트용 파일에 기록한다.
 * 설정은 로거를 받을 때 적용되므로, 설정을 바꾼 뒤에는 로거를 다시 받는다.
 */
public class LoggerUtils {

	private static final String LISTENER_LOG_FILE = "listener.log";
	private static final String CLIENT_LOG_FILE = "client.log";
	private static final String CONSOLE = "console";
	private static final String PATTERN = "[%d{yyyy-MM-dd HH:mm:ss.SSS}][%-5p][%t][%c{1}] %m%n";

	/** 로그 폴더 (null 이면 콘솔) */
	private String stLogDir = null;

	/** 로그 레벨 (DEBUG, INFO, ERROR ...) */
	private String stLogLvl = "INFO";

	/* 이 설정을 따르는 리스너용 / 클라이언트용 로거 계층 */
	private Hierarchy listenerLogs = new Hierarchy(new RootLogger(Level.INFO));
	private Hierarchy clientLogs = new Hierarchy(new RootLogger(Level.INFO));

	public String getStLogDir() {
		return stLogDir;
	}

	public void setStLogDir(String stLogDir) {
		this.stLogDir = stLogDir;
	}

	public String getStLogLvl() {
		return stLogLvl;
	}

	public void setStLogLvl(String stLogLvl) {
		this.stLogLvl = stLogLvl;
	}

	@SuppressWarnings("rawtypes")
	public Logger getLoggerForListener(Class clazz) {
		return getLogger(listenerLogs, LISTENER_LOG_FILE, clazz);
	}

	@SuppressWarnings("rawtypes")
	public Logger getLoggerForClient(Class clazz) {
		return getLogger(clientLogs, CLIENT_LOG_FILE, clazz);
	}

	@SuppressWarnings("rawtypes")
	private synchronized Logger getLogger(Hierarchy logs, String fileName, Class clazz) {
		org.apache.log4j.Logger root = logs.getRootLogger();
		root.setLevel(Level.toLevel(stLogLvl, Level.INFO));

		// 출력 대상이 바뀌었을 때만 appender 를 교체한다. 파일을 열 수 없으면 기존 대상을 유지한다.
		String target = (stLogDir == null) ? CONSOLE : new File(stLogDir, fileName).getPath();
		if (root.getAppender(target) == null) {
			Layout layout = new PatternLayout(PATTERN);
			try {
				Appender appender = (stLogDir == null) ? new ConsoleAppender(layout) : new FileAppender(layout, target, true);
				appender.setName(target);
				root.removeAllAppenders();
				root.addAppender(appender);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return new Logger(logs.getLogger(clazz.getName()));
	}
}
