/*
 * Base class for the tests that use a database. prepare must run before start: it creates a new
 * in-memory H2 database for each call, picks a new restore directory, sets the system properties
 * the context reads with short intervals, and runs the schema script, the data script and any
 * extra statements. start loads deferred-context.xml, and startActive also waits until the
 * instance is active. update and query each open and close their own connection to the last
 * prepared URL, and await polls a check until it holds or 15 s pass.
 */
package brariza.framework.deferred;

import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.h2.tools.RunScript;
import org.junit.After;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import brariza.framework.deferred.manager.DeferredManager;

/**
 * Starts the program's own context (deferred-context.xml) on a new in-memory H2 database with
 * the schema and sample data, with short intervals, reads and writes that database, and closes
 * the context after each test.
 */
public abstract class DeferredTestSupport {
	/**
	 * The counter makes every database name and restore directory unique within one JVM run.
	 */
	private static int dbCount;
	public static String url;
	public static String restoreDir;

	protected ClassPathXmlApplicationContext context;

	/**
	 * Closing the context after each test stops its threads; context is null when a test failed
	 * before starting it.
	 */
	@After
	public void close() {
		if (context != null) {
			context.close();
		}
	}

	/** A new database with schema, sample data and the given statements; settings for fwkId. */
	public static void prepare(String fwkId, String... setupSql) throws SQLException {
		dbCount++;
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive while no connection is open, which
		// the open-and-close helpers need.
		url = "jdbc:h2:mem:deferred" + dbCount + ";DB_CLOSE_DELAY=-1";
		restoreDir = "target/restore" + dbCount;
		System.setProperty("jdbc.url", url);
		System.setProperty("brariza.fwk.id", fwkId);
		System.setProperty("deferred.restore.dir", restoreDir);
		// Intervals are in milliseconds; a test may override any of them after prepare and before
		// start.
		System.setProperty("deferred.startupDelay", "100");
		System.setProperty("deferred.heartbeatInterval", "100");
		System.setProperty("deferred.heartbeatRetryCount", "2");
		System.setProperty("processor.runInterval", "100");
		System.setProperty("reprocessor.runInterval", "200");
		System.setProperty("reprocessor.lostRetryCnt", "3");
		// continueOnError is false, so the first failing statement in a script stops preparation
		// with an exception.
		RunScript.execute(url, "sa", "", "classpath:schema.sql", StandardCharsets.UTF_8, false);
		RunScript.execute(url, "sa", "", "classpath:data.sql", StandardCharsets.UTF_8, false);
		for (String sql : setupSql) {
			update(sql);
		}
	}

	/** Loads the context as DeferredMain does. */
	public static ClassPathXmlApplicationContext start() {
		return new ClassPathXmlApplicationContext("deferred-context.xml");
	}

	/** Loads the context and waits until this instance is active. */
	public static ClassPathXmlApplicationContext startActive() {
		ClassPathXmlApplicationContext context = start();
		DeferredManager manager = context.getBean(DeferredManager.class);
		// Fails the test if the instance is not active within 15 s.
		await("instance active", manager::isActive);
		return context;
	}

	public static String today() {
		// Eight digits, year, month and day with no separators, the same form as
		// TO_CHAR(CURRENT_DATE, 'YYYYMMDD') in the SQL.
		return LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
	}

	/** Inserts TRANS_LOG rows of today: each row is "SEQ_NO,TR_CD,CH_CD". */
	public static void transLog(String... rows) throws SQLException {
		for (String row : rows) {
			// Fields are not trimmed, so rows must have no spaces; the first field must parse as a
			// long.
			String[] f = row.split(",");
			update("INSERT INTO TRANS_LOG (LOG_BSN_DT, SEQ_NO, TR_CD, CH_CD) VALUES (?, ?, ?, ?)", today(), Long.parseLong(f[0]), f[1], f[2]);
		}
	}

	/** STATUS/DESCRIPTION/EXE_CNT of a DEFERRED_LOG row of today, or null. */
	public static String deferredLog(long seqNo, String targetTxId) throws SQLException {
		List<Map<String, Object>> rows = query("SELECT STATUS, DESCRIPTION, EXE_CNT FROM DEFERRED_LOG WHERE LOG_BSN_DT = ? AND SEQ_NO = ? AND TARGET_TR_CD = ?", today(), seqNo, targetTxId);
		if (rows.isEmpty()) {
			return null;
		}
		Map<String, Object> row = rows.get(0);
		// For example "S/OK-DTX100-1/1"; a null description prints as "null", as in "Q/null/0".
		return row.get("STATUS") + "/" + row.get("DESCRIPTION") + "/" + row.get("EXE_CNT");
	}

	/** Waits until the deferred-log row's STATUS/DESCRIPTION/EXE_CNT starts with prefix. */
	public static void awaitLog(long seqNo, String targetTxId, String prefix) {
		await(seqNo + " " + targetTxId + " " + prefix, () -> {
			String log = deferredLog(seqNo, targetTxId);
			// A null result means the row is not written yet, so the wait goes on.
			return log != null && log.startsWith(prefix);
		});
	}

	public static int update(String sql, Object... params) throws SQLException {
		try (Connection con = DriverManager.getConnection(url, "sa", ""); PreparedStatement ps = prepare(con, sql, params)) {
			return ps.executeUpdate();
		}
	}

	public static List<Map<String, Object>> query(String sql, Object... params) throws SQLException {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		try (Connection con = DriverManager.getConnection(url, "sa", ""); PreparedStatement ps = prepare(con, sql, params); ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				Map<String, Object> row = new HashMap<String, Object>();
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					// Keys are the column labels as H2 reports them, uppercase for unquoted names,
					// so callers use STATUS, EXE_CNT and the like.
					row.put(rs.getMetaData().getColumnLabel(i), rs.getObject(i));
				}
				rows.add(row);
			}
		}
		return rows;
	}

	private static PreparedStatement prepare(Connection con, String sql, Object... params) throws SQLException {
		PreparedStatement ps = con.prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			// JDBC parameters are numbered from 1.
			ps.setObject(i + 1, params[i]);
		}
		return ps;
	}

	public interface Check {
		/**
		 * ok may throw, so checks can call query directly.
		 */
		boolean ok() throws Exception;
	}

	/** Polls every 50 ms, for 15 s at most. */
	public static void await(String what, Check check) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			try {
				if (check.ok()) {
					return;
				}
				Thread.sleep(50);
			} catch (Exception e) {
				// Any exception from the check, or an interrupted sleep, ends the wait at once
				// instead of being retried.
				throw new IllegalStateException(e);
			}
		}
		// Reached only when the 15 s deadline passes without the check holding.
		fail("timed out waiting for " + what);
	}
}
