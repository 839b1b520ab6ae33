/*
 * Forwards each call to the wrapped log4j logger, so output goes wherever that logger's repository
 * is set up to write.
 */
package kr.co.soldalix.server.cruzlink.adapter.api.logger.util;

/**
 * log4j 1.2 API(reload4j) 로거를 감싼 로거. 출력 대상과 레벨은 감싼 로거의 설정을 따른다.
 */
public class Logger {

	private org.apache.log4j.Logger logger;

	public Logger(org.apache.log4j.Logger logger) {
		this.logger = logger;
	}

	/**
	 * Uses log4j's default repository, not the hierarchies kept by LoggerUtils, so the log folder
	 * and level set there don't apply.
	 */
	@SuppressWarnings("rawtypes")
	public static Logger getLogger(Class clazz) {
		return new Logger(org.apache.log4j.Logger.getLogger(clazz));
	}

	public boolean isDebugEnabled() {
		return logger.isDebugEnabled();
	}

	public boolean isInfoEnabled() {
		return logger.isInfoEnabled();
	}

	public void debug(Object message) {
		logger.debug(message);
	}

	public void info(Object message) {
		logger.info(message);
	}

	public void error(Object message) {
		logger.error(message);
	}
}
