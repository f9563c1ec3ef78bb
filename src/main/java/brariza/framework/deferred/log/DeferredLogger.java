/*
 * Adapts a log4j Logger to IDeferredLogger. Every level method funnels into log, which prefixes
 * the caller's getName() in brackets and passes this class's name as the caller class. Only the
 * error level has no overload without a throwable, and the constructor is package-private, so
 * instances come from this package.
 */
package brariza.framework.deferred.log;

import brariza.framework.deferred.IDeferredLogger;
import brariza.framework.deferred.IDeferredNameAware;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class DeferredLogger implements IDeferredLogger {

	/**
	 * Given to log4j as the caller class, so location info skips this wrapper's frames and points
	 * at the code that called it.
	 */
	private static final String FQCN = DeferredLogger.class.getName(); 
	
	private Logger logger;

	DeferredLogger(Logger logger) {
		this.logger = logger;
	}
	
	public boolean isTraceEnabled() {
		return logger.isEnabledFor(Level.TRACE);
	}
	public boolean isDebugEnabled() {
		return logger.isEnabledFor(Level.DEBUG);
	}
	public boolean isInfoEnabled() {
		return logger.isEnabledFor(Level.INFO);
	}
	public boolean isWarnEnabled() {
		return logger.isEnabledFor(Level.WARN);
	}
	public boolean isErrorEnabled() {
		return logger.isEnabledFor(Level.ERROR);
	}
	
	
	public void trace(IDeferredNameAware ido, Object message) {
		log(Level.TRACE, ido, message, null);
	}
	public void trace(IDeferredNameAware ido, Object message, Throwable t) {
		log(Level.TRACE, ido, message, t);
	}
	public void debug(IDeferredNameAware ido, Object message) {
		log(Level.DEBUG, ido, message, null);
	}
	public void debug(IDeferredNameAware ido, Object message, Throwable t) {
		log(Level.DEBUG, ido, message, t);
	}
	public void info(IDeferredNameAware ido, Object message) {
		log(Level.INFO, ido, message, null);
	}
	public void info(IDeferredNameAware ido, Object message, Throwable t) {
		log(Level.INFO, ido, message, t);
	}
	public void warn(IDeferredNameAware ido, Object message) {
		log(Level.WARN, ido, message, null);
	}
	public void warn(IDeferredNameAware ido, Object message, Throwable t) {
		log(Level.WARN, ido, message, t);
	}
	public void error(IDeferredNameAware ido, Object message, Throwable t) {
		log(Level.ERROR, ido, message, t);
	}
	public void log(Level level, IDeferredNameAware ido, Object message, Throwable t) {
		// With a name of "DeferredActiveCluster" and message "CHECK ACTIVE" the text is
		// "[DeferredActiveCluster] CHECK ACTIVE". The concatenation runs before log4j checks the
		// level, which is why callers test isDebugEnabled first.
		logger.log(FQCN, level, "["+ido.getName()+"] " + message, t);
	}
}
