package brariza.framework.deferred.checker;

import java.util.ArrayList;
import java.util.List;

import brariza.framework.core.ioc.ComponentRegistry;
import brariza.framework.deferred.IDeferredTargetCheckManager;
import brariza.framework.deferred.IDeferredTargetChecker;

/**   
 * TargetCheck를 실행하기 위한 매니저 클래스.
 * 등록되어 있는 IDeferredTargetChecker들의 결과를 중복 없이 모아서 반환한다.
 */
public class DefaultTargetCheckManager implements IDeferredTargetCheckManager {

	/**
	 * Looks up the manager registered under this ID rather than creating one, so every caller
	 * shares the configured instance.
	 */
	public static IDeferredTargetCheckManager getInstance() {
		return (IDeferredTargetCheckManager)ComponentRegistry.lookup("nc.deferred.TargetCheckManager");
	}

	
	//IDeferredTargetChecker
	private List<IDeferredTargetChecker> deferredTargetCheckerList;
	
	/**
	 * IDeferredTargetChecker 목록을 설정함.
	 * @param deferredTargetCheckerList
	 */
	public void setDeferredTargetCheckerList(List<IDeferredTargetChecker> deferredTargetCheckerList) {
		this.deferredTargetCheckerList = deferredTargetCheckerList;
	}
	
	
	
	/**
	 * 이행지시를 위한 트랜 텍스에 대해서 타겟 중에 해당 ID가 있는지 판별을 해서
	 * 이행되어야 하는 대상의 TRAN_TEX_ID를 보내준다.
	 * @param transLog 트랜로그 정보를 담고 있음.
	 * @return TargetID
	 */
	public List<String> getTargetList(Object transLog) {
		List<String> targetList = new ArrayList<String>();
		// With no checker list set, an empty list is returned, never null.
		if(this.deferredTargetCheckerList == null) {
			return targetList;
		}
		for(IDeferredTargetChecker checker : this.deferredTargetCheckerList) {
			List<String> temp = checker.getTargetList(transLog);
			// A checker that returns null adds nothing.
			if(temp != null) {
				for(String str : temp) {
					// Keeps first-seen order and drops IDs an earlier checker already returned.
					if (!targetList.contains(str)) {
						targetList.add(str);
					}
				}
			}
		}
		return targetList;
	}
}
