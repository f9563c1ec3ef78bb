/*
 * Checks DeferredLogManager against log4j. An appender attached to the base logger records events;
 * setUp sets the base level to INFO, and tearDown removes the appender and restores WARN so
 * nothing leaks between tests. In normal mode getLogger creates a child logger under
 * "__deferredlog." with the first letter lowercased. The child copies the base level and appenders
 * and has additivity off, so each line reaches the appender exactly once. In integration mode
 * events go to the base logger and no child is created.
 */
package brariza.framework.deferred;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import brariza.framework.deferred.log.DeferredLogManager;

/**
 * DeferredLogManager: child loggers with the base logger's level and appenders, each line written
 * once, and integration mode with the one shared logger.
 */
public class DeferredLogManagerTest {
	/**
	 * Events in the order the appender received them.
	 */
	private final List<LoggingEvent> events = new ArrayList<LoggingEvent>();
	/**
	 * Captures events without a layout; close has nothing to release.
	 */
	private final AppenderSkeleton appender = new AppenderSkeleton() {
		protected void append(LoggingEvent event) {
			events.add(event);
		}

		public void close() {
		}

		public boolean requiresLayout() {
			return false;
		}
	};
	/**
	 * The name source; its name appears in each message as "[Test] ".
	 */
	private final IDeferredNameAware source = () -> "Test";
	private Logger base;

	@Before
	public void setUp() {
		base = Logger.getLogger(DeferredLogManager.DEFERRED_LOGGER_NAME);
		base.addAppender(appender);
		base.setLevel(Level.INFO);
	}

	@After
	public void tearDown() {
		base.removeAppender(appender);
		base.setLevel(Level.WARN);
	}

	@Test
	public void childLoggerTakesBaseLevelAndAppenders() {
		IDeferredLogger logger = new DeferredLogManager().getLogger("ChildOne");
		// LogManager.exists returns only loggers that have already been created, so a non-null
		// result shows getLogger created the child.
		Logger child = LogManager.exists("__deferredlog.childOne");
		assertEquals(Level.INFO, child.getLevel());
		// With additivity on, an event would also reach the base logger, and because both hold the
		// same appender it would be recorded twice.
		assertFalse(child.getAdditivity());
		assertEquals(Collections.list(base.getAllAppenders()), Collections.list(child.getAllAppenders()));

		events.clear();
		logger.info(source, "hello");
		// DEBUG is below the copied INFO level, so only the info line is recorded.
		logger.debug(source, "not at this level");
		assertEquals(1, events.size());
		assertEquals("__deferredlog.childOne", events.get(0).getLoggerName());
		assertEquals("[Test] hello", events.get(0).getMessage());
	}

	@Test
	public void integrationModeSharesTheBaseLogger() {
		DeferredLogManager logManager = new DeferredLogManager();
		logManager.setIntegration(true);
		events.clear();
		logManager.getLogger("ChildTwo").warn(source, "shared");
		// Null here means integration mode created no child logger.
		assertNull(LogManager.exists("__deferredlog.childTwo"));
		assertEquals(1, events.size());
		assertEquals(DeferredLogManager.DEFERRED_LOGGER_NAME, events.get(0).getLoggerName());
	}
}
