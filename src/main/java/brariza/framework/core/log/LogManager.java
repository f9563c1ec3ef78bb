package brariza.framework.core.log;

import java.util.Enumeration;

import org.apache.log4j.Appender;
import org.apache.log4j.Logger;

import brariza.framework.deferred.log.DeferredLogManager;

/**
 * 프레임워크 로그 관리
 */
public final class LogManager
{
    private LogManager()
    {
    }

    /**
     * 하위 deferred 로거에 기본 deferred 로거의 Appender 를 준다.
     * 상위 로거로 전달(additivity)하지 않으므로 한 줄은 한 번만 기록된다.
     * @param logger - 하위 로거
     * @param subname - 하위 로거 이름
     */
    @SuppressWarnings("unchecked")
    public static void inheritAppender(Logger logger, String subname)
    {
        Logger baseLogger = org.apache.log4j.LogManager.exists(DeferredLogManager.DEFERRED_LOGGER_NAME);
        Enumeration<Appender> appenders = baseLogger == null ? null : baseLogger.getAllAppenders();
        if (appenders == null || !appenders.hasMoreElements())
        {
            // 기본 로거에 Appender 가 없으면 상위 로거로 전달되는 그대로 둔다.
            return;
        }
        while (appenders.hasMoreElements())
        {
            logger.addAppender(appenders.nextElement());
        }
        logger.setAdditivity(false);
    }
}
