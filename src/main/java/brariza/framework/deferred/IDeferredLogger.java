package brariza.framework.deferred;

import org.apache.log4j.Level;

/**
 * Deferred용 로거 인터페이스
 * 
 * Log관련 Wrapper로서 가능한 성능을 고려하도록 한다.<br>
 * 레벨 판단 로깅 필요시 하기 예 처럼 사용처 에서 일일이 레벨 판단하여 처리 요망.(성능 고려)
 * <pre>
 * if(logger.isDebugEnabled())
 * {
 *     logger.debug(“건명1=$data이름1,건명2=$data이름2,값1=$value1,값2=$value2,값3=$value3...”);
 * }
 * </pre>
 * 
 */
public interface IDeferredLogger
{
	/**
	 * Trace 레벨 활성화 여부 판단
	 * @return boolean
	 */
	public boolean isTraceEnabled();
	/**
	 * Debug 레벨 활성화 여부 판단
	 * @return boolean
	 */
	public boolean isDebugEnabled();
	/**
	 * info 레벨 활성화 여부 판단
	 * @return boolean
	 */
	public boolean isInfoEnabled();
	/**
	 * warning 레벨 활성화 여부 판단
	 * @return boolean
	 */
	public boolean isWarnEnabled();
	/**
	 * error 레벨 활성화 여부 판단
	 * @return boolean
	 */
	public boolean isErrorEnabled();
	
	/**
	 * Trace 레벨로 기록
	 * @param thiz - IDeferredNameAware
	 * @param message - Object
	 */
	public void trace(IDeferredNameAware thiz, Object message);
	/**
	 * Trace 레벨로 기록 (Throwable포함)
	 * @param thiz - IDeferredNameAware
	 * @param message - Object
	 * @param throwable - Throwable
	 */
	public void trace(IDeferredNameAware thiz, Object message, Throwable throwable);
	
	/**
	 * Debug 레벨로 기록
	 * @param thiz - IDeferredNameAware
	 * @param message - Object
	 */
	public void debug(IDeferredNameAware thiz, Object message);
	/**
	 * Debug 레벨로 기록 (Throwable포함)
	 * @param thiz - IDeferredNameAware
	 * @param message - Object
	 * @param throwable - Throwable
	 */
	public void debug(IDeferredNameAware thiz, Object message, Throwable throwable);

	/**
	 * Info 레벨로 기록
	 * @param thiz - IDeferredNameAware
	 * @param message - Object
	 */
	public void info(IDeferredNameAware thiz, Object message);
	/**
	 * Info 레벨로 기록 (Throwable포함)
	 * @param thiz - IDeferredNameAware
	 * @param message - Object
	 * @param throwable - Throwable
	 */
	public void info(IDeferredNameAware thiz, Object message, Throwable throwable);

	/**
	 * Warning 레벨로 기록
	 * @param thiz - IDeferredNameAware
	 * @param message - Object
	 */
	public void warn(IDeferredNameAware thiz, Object message);
	/**
	 * Warning 레벨로 기록 (Throwable포함)
	 * @param thiz - IDeferredNameAware
	 * @param message - Object
	 * @param throwable - Throwable
	 */
	public void warn(IDeferredNameAware thiz, Object message, Throwable throwable);

	/**
	 * Error 레벨로 기록
	 * @param thiz - IDeferredNameAware
	 * @param message - Object
	 * @param throwable - Throwable
	 */
	public void error(IDeferredNameAware thiz, Object message, Throwable throwable);
	
	
	/**
	 * 레벨 지정 로깅.
	 * 
	 * @param level - org.apache.log4j.Level
	 * @param thiz - brariza.framework.deferred.IDeferredNameAware
	 * @param message - Object
	 * @param throwable - Throwable
	 */
	public void log(Level level, IDeferredNameAware thiz, Object message, Throwable  throwable);	
}
