package brariza.framework.deferred.dao;

import java.util.HashMap;
import java.util.Map;

import brariza.framework.integration.db.ISqlManager;

public abstract class DeferredDAO {
	protected ISqlManager sqlManager;
	// One DAO is shared by the reader thread and the worker threads, and each thread has its own
	// session, so the flag is kept per thread.
	private final ThreadLocal<Boolean> sessionStatred = ThreadLocal.withInitial(() -> Boolean.FALSE);

	public void setSqlManager(ISqlManager sqlManager) {
		this.sqlManager = sqlManager;
	}

	public abstract void init();
	
	
	public void startSession() {
		sqlManager.startSession();
		// Set only after startSession returns, so a start that throws leaves it false.
		sessionStatred.set(Boolean.TRUE);
	}

	public void endSession() {
		sqlManager.endSession();
		sessionStatred.set(Boolean.FALSE);
	}
	
	public void commit() {
		sqlManager.commit();
	}
	
	public boolean isSessionStatred() {
		return sessionStatred.get();
	}

	/**
	 * Parameters of a SEQ_NO range (from, to] of one business date, as the SQL maps name them.
	 */
	protected static Map<String, Object> range(String logBsnDt, long from, long to) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("logBsnDt", logBsnDt);
		params.put("fromSeqNo", from);
		params.put("toSeqNo", to);
		return params;
	}
}
