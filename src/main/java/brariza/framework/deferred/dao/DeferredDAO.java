package brariza.framework.deferred.dao;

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
}
