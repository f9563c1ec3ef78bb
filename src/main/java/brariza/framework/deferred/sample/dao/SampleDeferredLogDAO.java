/*
 * Builds parameter maps for the deferred log statements and runs them through the inherited
 * sqlManager. Writes share the map built by params, with status stored as its id. Range reads and
 * restores add status ids or limits to the inherited range map. The update overloads all end in
 * the eight-argument form, which finds the row by oldTargetTxId, so the target code itself can
 * change.
 */
package brariza.framework.deferred.sample.dao;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import brariza.framework.deferred.DeferredStatus;
import brariza.framework.deferred.dao.DeferredDAO;
import brariza.framework.integration.ibatis.IRowHandler;

/**
 * 지연처리로그(DEFERRED_LOG) DAO. 한 건은 (LOG_BSN_DT, SEQ_NO, TARGET_TR_CD)로 구분되며,
 * 상태는 DeferredStatus의 id로 저장된다. 범위(from, to)는 from 초과 to 이하이다.
 */
public class SampleDeferredLogDAO extends DeferredDAO {
	/**
	 * Prefix of each statement id, e.g. "deferred.log" + ".UPDATE" gives "deferred.log.UPDATE".
	 */
	private static final String QUERY_KEY = "deferred.log";

	public void init() {
	}

	public void insert(String logBsnDt, long seqNo, String targetTxId, String sourceTxId, DeferredStatus status, String description) {
		// A new row starts with an execution count of 0.
		insert(logBsnDt, seqNo, targetTxId, sourceTxId, status, description, 0);
	}

	public void insert(String logBsnDt, long seqNo, String targetTxId, String sourceTxId, DeferredStatus status, String description, int exeCnt) {
		sqlManager.update(QUERY_KEY + ".INSERT", params(logBsnDt, seqNo, targetTxId, sourceTxId, status, description, exeCnt));
	}

	public int update(String logBsnDt, long seqNo, String targetTxId, DeferredStatus status, String description, int exeCnt) {
		return update(logBsnDt, seqNo, targetTxId, null, status, description, exeCnt);
	}

	/**
	 * sourceTxId가 null이면 SOURCE_TR_CD는 그대로 둔다.
	 */
	public int update(String logBsnDt, long seqNo, String targetTxId, String sourceTxId, DeferredStatus status, String description, int exeCnt) {
		// targetTxId is passed as both the old and the new key, so the row keeps its target code.
		return update(logBsnDt, seqNo, targetTxId, sourceTxId, status, description, exeCnt, targetTxId);
	}

	/**
	 * oldTargetTxId로 구분되는 건을 newTargetTxId로 바꾸어 갱신한다.
	 */
	public int update(String logBsnDt, long seqNo, String newTargetTxId, String sourceTxId, DeferredStatus status, String description, int exeCnt, String oldTargetTxId) {
		Map<String, Object> params = params(logBsnDt, seqNo, newTargetTxId, sourceTxId, status, description, exeCnt);
		// The lookup key is added beside the new targetTxId from params, so the statement gets
		// both values.
		params.put("oldTargetTxId", oldTargetTxId);
		return sqlManager.update(QUERY_KEY + ".UPDATE", params);
	}

	/**
	 * 복구 파일의 결과(상태, 실행회수, 갱신시각)를 반영한다.
	 */
	public int updateRestore(String logBsnDt, long seqNo, String targetTxId, DeferredStatus status, String description, int exeCnt, Date updDate) {
		// No source code is passed. updDate is the time supplied by the caller, not the time of
		// this call.
		Map<String, Object> params = params(logBsnDt, seqNo, targetTxId, null, status, description, exeCnt);
		params.put("updDate", updDate);
		return sqlManager.update(QUERY_KEY + ".UPDATE_RESTORE", params);
	}

	/**
	 * 범위 안의 IN_QUEUE 건을 RETRY로 바꾸고 그 건수를 돌려준다.
	 */
	public int restoreVolatileLog(String logBsnDt, long from, long to) {
		Map<String, Object> params = range(logBsnDt, from, to);
		// Both status ids are passed so the statement can move rows from one status to the other.
		// The result is the changed-row count.
		params.put("inQueueStatus", DeferredStatus.IN_QUEUE.getId());
		params.put("retryStatus", DeferredStatus.RETRY.getId());
		return sqlManager.update(QUERY_KEY + ".RESTORE_VOLATILE", params);
	}

	/**
	 * 범위 안에서 기록된 마지막 SEQ_NO. 없으면 0.
	 */
	public long getLastExecutedSeqNo(String logBsnDt, long from, long to) {
		Number seqNo = (Number) sqlManager.queryForObject(QUERY_KEY + ".SELECT_LAST_SEQ_NO", range(logBsnDt, from, to));
		// A null result becomes 0. Any numeric type the statement returns is accepted through
		// Number.
		return seqNo == null ? 0 : seqNo.longValue();
	}

	/**
	 * 재처리 대상: failRetryCnt 미만의 FAIL 건, lostRetryCnt 미만의 LOST_SEQ/RETRY 건을 SEQ_NO 순으로 최대 maxReadSize 건.
	 */
	public void getDeferredLogForRetry(String logBsnDt, long from, long to, int maxReadSize, int failRetryCnt, int lostRetryCnt, IRowHandler rowHandler) {
		Map<String, Object> params = range(logBsnDt, from, to);
		params.put("maxReadSize", maxReadSize);
		params.put("failStatus", DeferredStatus.FAIL.getId());
		params.put("failRetryCnt", failRetryCnt);
		params.put("lostStatus", DeferredStatus.LOST_SEQ.getId());
		params.put("retryStatus", DeferredStatus.RETRY.getId());
		params.put("lostRetryCnt", lostRetryCnt);
		// Rows go to rowHandler one at a time instead of coming back as a list.
		sqlManager.queryWithRowHandler(QUERY_KEY + ".SELECT_FOR_RETRY", params, rowHandler);
	}

	/**
	 * 범위 안의 IN_QUEUE 건.
	 */
	public void getVolatileLog(String logBsnDt, long from, long to, IRowHandler rowHandler) {
		Map<String, Object> params = range(logBsnDt, from, to);
		params.put("inQueueStatus", DeferredStatus.IN_QUEUE.getId());
		// Same range and IN_QUEUE id as restoreVolatileLog, but sent to a select whose rows go to
		// rowHandler.
		sqlManager.queryWithRowHandler(QUERY_KEY + ".SELECT_VOLATILE", params, rowHandler);
	}

	/**
	 * A new map is built on each call because callers add keys to it. status must be non-null
	 * because its id is read here. Other values, including a null sourceTxId, are stored as given.
	 */
	private static Map<String, Object> params(String logBsnDt, long seqNo, String targetTxId, String sourceTxId, DeferredStatus status, String description, int exeCnt) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("logBsnDt", logBsnDt);
		params.put("seqNo", seqNo);
		params.put("targetTxId", targetTxId);
		params.put("sourceTxId", sourceTxId);
		params.put("status", status.getId());
		params.put("description", description);
		params.put("exeCnt", exeCnt);
		return params;
	}
}
