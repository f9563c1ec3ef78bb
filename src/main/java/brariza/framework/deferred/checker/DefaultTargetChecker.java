package brariza.framework.deferred.checker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import brariza.framework.core.util.BaseUtils;
import brariza.framework.core.util.NexadminConditionExpression;
import brariza.framework.core.util.StringUtils;
import brariza.framework.deferred.IDeferredCacheManager;
import brariza.framework.deferred.IDeferredCacheTargetData;
import brariza.framework.deferred.IDeferredTargetChecker;

/**
 * Holds condition expressions and target ID lists loaded from the cache manager, and rebuilds them
 * whenever the cache manager's load time changes.
 */
public class DefaultTargetChecker implements IDeferredTargetChecker {

	private Object syncObj = new Object();
	//캐시 매니저.
	private IDeferredCacheManager deferredCacheManager;
	
	/**
	 * Starts at 0, so the first call reloads unless the cache manager also reports 0.
	 */
	private long modifiedTime;
	//캐시 매니저에서 타겟 정보를 로드해서 가지고 있는다.
	private List<String> conditionIdList = new ArrayList<String>();
	private Map<String, NexadminConditionExpression> expressionMap = new HashMap<String, NexadminConditionExpression>();
	private Map<String, List<String>> targetTxIdListMap = new HashMap<String, List<String>>();
	
	/**
	 * 타겟 정보를 저장하고 있는 캐시 매니저를 설정하는 메소드.
	 * @param deferredCacheManager
	 */
	public void setDeferredCacheManager(
			IDeferredCacheManager deferredCacheManager) {
		this.deferredCacheManager = deferredCacheManager;
	}
	
	
	/**
	 * Target List를 가져와서 Trans 값들과 같은지 체크해서
	 * 만약 같으면 해당 조건의 TRAN_TEX_ID List를 결과 리스트에 추가한다.
	 * @param transLog
	 */
	@SuppressWarnings("unchecked")
	public List<String> getTargetList(Object transLog) {
		Map<String, String> transLogMap = (Map<String, String>)transLog;
		List<String> targetIdListAll = new ArrayList<String>();
		
		checkCacheDataAll();

		if(conditionIdList != null) {
			// Read under the lock that the rebuild holds, so another thread cannot clear the
			// collections while they are checked here.
			synchronized(syncObj) {
				//CONDITION_ID로 체크를 하고, 조건에 해당되면 TRAN_TEX_ID로 체크한다.
				for(String conditionId : this.conditionIdList) {
					check(conditionId, targetIdListAll, transLogMap);
				}
			}
		}

		return targetIdListAll;
	}
	
	
	/**
	 * 캐시 매니저의 로드 시간이 바뀌었으면 타겟 데이터를 전체 다시 로드한다.
	 */
	private void checkCacheDataAll() {
		long loadTime = deferredCacheManager.getLoadTimeMillis();
		// Checked outside the lock to skip the rebuild when nothing changed, and again inside so
		// only one thread rebuilds for a given load time.
		if(loadTime != this.modifiedTime) {
			synchronized(syncObj) {
				if(loadTime != this.modifiedTime) {
					this.conditionIdList.clear();
					this.expressionMap.clear();
					this.targetTxIdListMap.clear();
					List<IDeferredCacheTargetData> dataList = this.deferredCacheManager.getTargetAll();
					if(dataList != null) {
						for(IDeferredCacheTargetData data : dataList) {
							if(!data.isConditionEnabled(BaseUtils.getFwkId())) continue;
							this.conditionIdList.add(data.getConditionId());
							this.expressionMap.put(data.getConditionId(), new NexadminConditionExpression(data.getConditionSyntax()));
							// The stored target ID string is split on ','.
							this.targetTxIdListMap.put(data.getConditionId(), StringUtils.stringToList(data.getTargetTxIdList(), ','));
						}
					}
					
					// Set only after all three structures are rebuilt, so a load that throws keeps
					// the old time and is retried on the next call.
					this.modifiedTime = loadTime;
				}
			}
		}
	}
	
	/**
	 * CONDITION_ID로 체크를 하고, 조건에 해당되면 해당 TRAN_TEX_ID 목록을 추가한다.
	 * @param conditionId
	 * @param targetIdListAll
	 * @param transLogMap
	 */
	private void check(String conditionId, List<String> targetIdListAll, Map<String, String> transLogMap) {
		
		//캐시로부터 패턴 정보를 가져와야 한다.
		NexadminConditionExpression pattern = this.expressionMap.get(conditionId);
		
		//List로부터 패턴과 비교한다.
		List<String> targetTxIdList = this.targetTxIdListMap.get(conditionId);
		// A condition with no expression or no target list adds nothing.
		if(pattern != null) {
			//Expression으로부터 매칭을 한다.
			if (pattern.matches(transLogMap) && targetTxIdList != null) {
				// Duplicates across conditions are kept here; the manager removes them.
				targetIdListAll.addAll(targetTxIdList);
			}
		}
	}
}
