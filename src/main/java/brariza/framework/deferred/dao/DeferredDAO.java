package brariza.framework.deferred.dao;

import brariza.framework.integration.db.ISqlManager;

public abstract class DeferredDAO {
	protected ISqlManager sqlManager;
	private boolean sessionStatred;

	public void setSqlManager(ISqlManager sqlManager) {
		this.sqlManager = sqlManager;
	}

	public abstract void init();
	
	
	public void startSession() {
		sqlManager.startSession();
		// Set only after startSession returns, so a start that throws leaves it false.
		sessionStatred = true;
	}

	public void endSession() {
		sqlManager.endSession();
		sessionStatred = false;
	}
	
	public void commit() {
		sqlManager.commit();
	}
	
	public boolean isSessionStatred() {
		return sessionStatred;
	}
}
