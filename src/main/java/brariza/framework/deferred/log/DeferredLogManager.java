/*
 * Builds log4j loggers for the deferred framework and wraps each one in a DeferredLogger. When
 * integration is off and a name is given, a child of the "__deferredlog" logger is used, created
 * on first request and given the base logger's level. Otherwise every caller shares the base
 * logger.
 */
package brariza.framework.deferred.log;

import brariza.framework.deferred.IDeferredLogManager;
import brariza.framework.deferred.IDeferredLogger;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class DeferredLogManager implements IDeferredLogManager {
	public static final String DEFERRED_LOGGER_NAME = "__deferredlog";
	
	private boolean integration;
	
	public void setIntegration(boolean integration) {
		this.integration = integration;
	}

	public IDeferredLogger getLogger() {
		return getLogger(null);
	}
	
	public IDeferredLogger getLogger(String name) {
		String loggerName = null;
		boolean isFirst = false;
		Logger logger = null;
		
        if(!integration && name != null) {//이름별 하위 logger를 사용해서 logger별로 로깅 레벨 설정이 가능하게 한다.
			// Only the first letter is lowercased, so "DeferredActiveCluster" maps to
			// "__deferredlog.deferredActiveCluster"; an empty name throws
			// StringIndexOutOfBoundsException here.
			String subname = name.substring(0,1).toLowerCase() + name.substring(1);
			loggerName = DEFERRED_LOGGER_NAME + "." + subname;
			
			Logger baseLogger = LogManager.exists(DEFERRED_LOGGER_NAME);
			
			logger = LogManager.exists(loggerName);//단순한 조회
			if (logger == null) {
				logger = Logger.getLogger(loggerName);
				
				//Appender만 상위 로거로 부터 상속 받는다.
				brariza.framework.core.log.LogManager.inheritAppender(logger, subname);
				
				if(baseLogger != null) {
					//Logger레벨은 기본 deferred 로거의 레벨을 따른다.
					logger.setLevel(baseLogger.getLevel());
				}
				
				isFirst = true;
			}
        } else {
        	loggerName = DEFERRED_LOGGER_NAME;
			logger = LogManager.exists(loggerName);//단순한 조회
			if (logger == null) {
				logger = Logger.getLogger(loggerName);
				isFirst = true;
			}
		}
		
		// isFirst is set only when the logger did not exist yet, so the start line appears once
		// per logger name.
		if(isFirst) {
			logger.info("DeferredLogger {" + loggerName + "} is started.");
		}
		return new DeferredLogger(logger);
	}

}
