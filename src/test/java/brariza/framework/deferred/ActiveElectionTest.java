package brariza.framework.deferred;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import brariza.framework.deferred.cluster.DeferredActiveCluster;
import brariza.framework.deferred.manager.DeferredManager;
import brariza.framework.integration.db.ISqlManager;

/**
 * Active/standby election through the heartbeat and active tables.
 */
public class ActiveElectionTest extends DeferredTestSupport {
	private static final String HEARTBEAT = "INSERT INTO DEFERRED_HEARTBEAT (WAS_INSTANCE_ID, HEART_BEAT_TIME) VALUES (?, ?)";
	private static final String ACTIVE = "INSERT INTO DEFERRED_ACTIVE (WAS_INSTANCE_ID, UPDATE_TIME) VALUES (?, 0)";

	@Test
	public void standbyWhileActiveIsAliveThenTakesOverWhenStale() throws Exception {
		prepare("WAS2");
		// WAS1 is active, its heartbeat ahead of the clock
		update(HEARTBEAT, "WAS1", System.currentTimeMillis() + 3600000L);
		update(ACTIVE, "WAS1");
		context = start();
		DeferredManager manager = context.getBean(DeferredManager.class);
		await("WAS1 seen active", () -> "WAS1".equals(manager.getActiveInstance()));
		assertFalse(manager.isActive());
		transLog("1,TX200,BR");
		Thread.sleep(500);
		assertNull("a standby instance processes nothing", deferredLog(1, "DTX200"));

		update("UPDATE DEFERRED_HEARTBEAT SET HEART_BEAT_TIME = 0 WHERE WAS_INSTANCE_ID = 'WAS1'");
		await("WAS2 active", manager::isActive);
		assertEquals("WAS2", query("SELECT WAS_INSTANCE_ID FROM DEFERRED_ACTIVE").get(0).get("WAS_INSTANCE_ID"));
		awaitLog(1, "DTX200", "S/");
	}

	@Test
	public void heartbeatInsertedOnceTheDatabaseTakesIt() throws Exception {
		prepare("WAS1", "ALTER TABLE DEFERRED_HEARTBEAT ADD CONSTRAINT NO_WAS1 CHECK (WAS_INSTANCE_ID <> 'WAS1')");
		context = start();
		DeferredManager manager = context.getBean(DeferredManager.class);
		await("started", manager::isStarted);
		Thread.sleep(300);
		update("ALTER TABLE DEFERRED_HEARTBEAT DROP CONSTRAINT NO_WAS1");
		await("WAS1 active", manager::isActive);
	}

	@Test
	public void activeAgainReadsOnFromWhereTheOtherInstanceStopped() throws Exception {
		prepare("WAS1");
		context = startActive();
		transLog("1,TX200,BR");
		awaitLog(1, "DTX200", "S/OK-DTX200-1/1");
		DeferredManager manager = context.getBean(DeferredManager.class);
		manager.doStandby();
		Thread.sleep(300);
		// meanwhile another instance is active and handles row 2
		transLog("2,TX200,BR");
		update("INSERT INTO DEFERRED_LOG (LOG_BSN_DT, SEQ_NO, TARGET_TR_CD, SOURCE_TR_CD, STATUS, EXE_CNT) VALUES (?, 2, 'DTX200', 'TX200', 'S', 1)", today());
		manager.doActive();
		transLog("3,TX200,BR");
		awaitLog(3, "DTX200", "S/OK-DTX200-3/1");
	}

	@Test
	public void checkActiveBranches() throws Exception {
		// an instance that is not runnable runs no monitor of its own
		prepare("WAS9");
		context = start();
		ISqlManager sqlManager = context.getBean(ISqlManager.class);
		DeferredActiveCluster cluster = new DeferredActiveCluster("WAS1", sqlManager, null);
		long now = System.currentTimeMillis();

		assertEquals(true, cluster.insertHeartTime());
		assertEquals(false, cluster.insertHeartTime());
		update(HEARTBEAT, "WAS2", now - 500);

		// no active row: the latest heartbeat is inserted as active
		assertEquals("WAS1", cluster.checkActive(1000));
		// active and alive: kept, although another heartbeat is later
		update("UPDATE DEFERRED_HEARTBEAT SET HEART_BEAT_TIME = ? WHERE WAS_INSTANCE_ID = 'WAS2'", now + 60000);
		assertEquals("WAS1", cluster.checkActive(1000));
		// active and stale: replaced by the latest heartbeat
		update("UPDATE DEFERRED_HEARTBEAT SET HEART_BEAT_TIME = ? WHERE WAS_INSTANCE_ID = 'WAS1'", now - 5000);
		assertEquals("WAS2", new DeferredActiveCluster("WAS2", sqlManager, null).checkActive(1000));
		assertEquals(1, query("SELECT * FROM DEFERRED_ACTIVE WHERE WAS_INSTANCE_ID = 'WAS2'").size());
		// the active row names an instance without heartbeat: the row is updated, not doubled
		update("DELETE FROM DEFERRED_HEARTBEAT WHERE WAS_INSTANCE_ID = 'WAS2'");
		assertEquals("WAS1", cluster.checkActive(1000));
		assertEquals(1, query("SELECT * FROM DEFERRED_ACTIVE").size());
		// updateHeartTime reports whether the row exists
		assertEquals(true, cluster.updateHeartTime());
		assertEquals(false, new DeferredActiveCluster("WAS3", sqlManager, null).updateHeartTime());
	}
}
