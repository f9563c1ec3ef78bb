package brariza.framework.deferred.sample.dao;

import java.util.HashMap;
import java.util.Map;

import brariza.framework.deferred.dao.DeferredDAO;
import brariza.framework.integration.ibatis.IRowHandler;

/**
 * 거래로그(TRANS_LOG) 읽기 DAO. 거래로그 한 건은 모든 필드를 문자열로 담은 Map 이다.
 */
public class SampleTransLogDAO extends DeferredDAO {
	private static final String QUERY_KEY = "deferred.translog";

	public void init() {
	}

	/**
	 * 처리일자를 구한다.
	 * @param logBsnDtSelectQuery 처리일자(yyyyMMdd)를 구하는 문장 아이디
	 */
	public String getLogBsnDt(String logBsnDtSelectQuery) {
		return (String) sqlManager.queryForObject(logBsnDtSelectQuery, null);
	}

	/**
	 * fromSeqNo 초과 toSeqNo 이하의 거래로그를 SEQ_NO 순으로 최대 maxReadSize 건 rowHandler에 넘긴다.
	 */
	public void getTransLogList(String logBsnDt, long fromSeqNo, long toSeqNo, int maxReadSize, IRowHandler rowHandler) {
		Map<String, Object> params = range(logBsnDt, fromSeqNo, toSeqNo);
		params.put("maxReadSize", maxReadSize);
		sqlManager.queryWithRowHandler(QUERY_KEY + ".SELECT_LIST", params, rowHandler);
	}

	/**
	 * 거래로그 한 건. 없으면 null.
	 */
	@SuppressWarnings("unchecked")
	public Map<String, String> getTransLog(String logBsnDt, long seqNo) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("logBsnDt", logBsnDt);
		params.put("seqNo", seqNo);
		return (Map<String, String>) sqlManager.queryForObject(QUERY_KEY + ".SELECT", params);
	}
}
