package brariza.framework.deferred;

import java.util.List;

/**
 * 지연응답 처리용 CacheData 관리 매니저<br>
 * 주의 : 반드시 Cear Transaction 환경에서 호출 요망.
 *
 */
public interface IDeferredCacheManager
{
	/**
	 * Registry key under which DeferredCacheManager.getInstance() looks up the implementation. The
	 * registration must use the same string.
	 */
	public static final String COMPONENT_ID = "nc.deferred.DeferredCacheManager";
	
	/**
	 * 모든 테이블 데이터를 가져온다.
	 * <pre>
	 * 기본 캐시 이름 : deferred
	 * Type : List&lt;brariza.framework.deferred.IDeferredCacheTargetData&gt;
	 * </pre>
	 * @return List<IDeferredCacheTargetData> <code>List&lt;{@link brariza.framework.deferred.IDeferredCacheTargetData}&gt;</code>
	 */
	public List<IDeferredCacheTargetData> getTargetAll();
	/**
	 * 캐시 로딩 시간을 가져온다.
	 * @return long
	 */
	public long getLoadTimeMillis();
}
