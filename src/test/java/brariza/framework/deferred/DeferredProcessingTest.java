package brariza.framework.deferred;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import brariza.framework.deferred.manager.DeferredManager;

/**
 * Deferred processing of the transaction log, retries, restore, and the restore file, through
 * the program's context on an active instance.
 */
public class DeferredProcessingTest extends DeferredTestSupport {
	/** A condition whose target transaction has no component. */
	private static final String NO_COMPONENT_CONDITION = "INSERT INTO DEFERRED_CONDITION (CNDTN_ID, CNDTN_NM, CNDTN_SYNTAX, TX_ID_LIST, CNDTN_YN, WAS_INST_ID) "
			+ "VALUES ('C900', 'no component', 'TR_CD == ''TX900''', 'DTX999', 'Y', 'WAS1')";

	@Test
	public void newRowsAreDeferredByCondition() throws Exception {
		prepare("WAS1", NO_COMPONENT_CONDITION);
		context = startActive();
		transLog("1,TX100,IB", "2,TX999,IB", "4,TX200,BR", "5,SYS01,IB", "6,TX100,MB", "7,TX900,IB");

		awaitLog(1, "DTX100", "S/OK-DTX100-1/1");
		awaitLog(1, "DTX101", "S/OK-DTX101-1/1");
		awaitLog(2, "N/A", "X/No Target/1");
		awaitLog(3, "N/A", "L/");
		awaitLog(4, "DTX200", "S/OK-DTX200-4/1");
		// disabled TX id pattern, and a row that matches only the condition that is off (C003)
		awaitLog(5, "N/A", "X/No Target/1");
		awaitLog(6, "N/A", "X/No Target/1");
		awaitLog(7, "DTX999", "F/org.springframework.beans.factory.NoSuchBeanDefinitionException");
		assertEquals(8, query("SELECT * FROM DEFERRED_LOG").size());
	}

	@Test
	public void reprocessorRetriesFailLostAndRetryRows() throws Exception {
		prepare("WAS1", NO_COMPONENT_CONDITION,
				"INSERT INTO DEFERRED_LOG (LOG_BSN_DT, SEQ_NO, TARGET_TR_CD, SOURCE_TR_CD, STATUS, EXE_CNT) VALUES (TO_CHAR(CURRENT_DATE, 'YYYYMMDD'), 1, 'DTX200', 'TX200', 'R', 0)");
		transLog("1,TX200,BR");
		System.setProperty("reprocessor.lostRetryCnt", "50");
		context = startActive();
		transLog("2,TX900,IB", "4,TX200,BR");

		awaitLog(1, "DTX200", "S/OK-DTX200-1/1");
		// LOST SEQ gets its targets once the row exists: the first rewrites the row, the second is new
		awaitLog(3, "N/A", "L/Lost Seq/");
		transLog("3,TX100,IB");
		awaitLog(3, "DTX100", "S/OK-DTX100-3/");
		awaitLog(3, "DTX101", "S/OK-DTX101-3/");
		// FAIL is retried until EXE_CNT reaches failRetryCnt (3)
		awaitLog(2, "DTX999", "F/org.springframework.beans.factory.NoSuchBeanDefinitionException");
		await("FAIL retried", () -> deferredLog(2, "DTX999").endsWith("/3"));
		assertEquals(null, deferredLog(3, "N/A"));
		Thread.sleep(600);
		assertTrue(deferredLog(2, "DTX999").endsWith("/3"));
	}

	@Test
	public void lostSeqStopsAtLostRetryCnt() throws Exception {
		prepare("WAS1");
		context = startActive();
		transLog("2,TX999,IB");
		await("LOST SEQ retried", () -> "L/Lost Seq/3".equals(deferredLog(1, "N/A")));
		Thread.sleep(600);
		assertEquals("L/Lost Seq/3", deferredLog(1, "N/A"));
	}

	@Test
	public void restoreOnBecomingActive() throws Exception {
		String inQueue = "INSERT INTO DEFERRED_LOG (LOG_BSN_DT, SEQ_NO, TARGET_TR_CD, SOURCE_TR_CD, STATUS, EXE_CNT) VALUES (TO_CHAR(CURRENT_DATE, 'YYYYMMDD'), ?, ?, 'TX100', 'Q', 0)";
		prepare("WAS1");
		transLog("1,TX100,IB");
		update(inQueue, 1, "DTX100");
		update(inQueue, 1, "DTX101");
		File file = new File(restoreDir, "deferred-restore-" + today() + ".properties");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), "1.DTX100=S,1,2026-01-02 03:04:05.0\n".getBytes(StandardCharsets.UTF_8));

		context = startActive();

		awaitLog(1, "DTX100", "S/restore/1");
		List<Map<String, Object>> restored = query("SELECT UPD_DATE FROM DEFERRED_LOG WHERE TARGET_TR_CD = 'DTX100'");
		assertEquals("2026-01-02 03:04:05.0", restored.get(0).get("UPD_DATE").toString());
		// not in the file: RETRY, then run again by the reprocessor
		awaitLog(1, "DTX101", "S/OK-DTX101-1/1");
		assertEquals(1, query("SELECT * FROM DEFERRED_LOG WHERE DESCRIPTION = '([R]:RETRY => [Q]:IN QUEUE)' OR STATUS = 'S' AND TARGET_TR_CD = 'DTX101'").size());
	}

	@Test
	public void restoreFileWrittenWhenLogUpdateFails() throws Exception {
		prepare("WAS1", "ALTER TABLE DEFERRED_LOG ADD CONSTRAINT NO_DTX101_RESULT CHECK (STATUS = 'Q' OR TARGET_TR_CD <> 'DTX101')");
		context = startActive();
		transLog("1,TX100,IB");

		File file = new File(restoreDir, "deferred-restore-" + today() + ".properties");
		await("restore file", () -> file.exists() && new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("1.DTX101=S,1,"));
		awaitLog(1, "DTX100", "S/OK-DTX100-1/1");
		assertEquals("Q/null/0", deferredLog(1, "DTX101"));

		// once the log can be written, the next switch to active applies the file
		update("ALTER TABLE DEFERRED_LOG DROP CONSTRAINT NO_DTX101_RESULT");
		DeferredManager manager = context.getBean(DeferredManager.class);
		manager.doStandby();
		manager.doActive();
		assertEquals("S/restore/1", deferredLog(1, "DTX101"));
	}
}
