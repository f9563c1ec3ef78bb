package brariza.framework.deferred.cluster;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import brariza.framework.deferred.IDeferredLogger;
import brariza.framework.deferred.IDeferredNameAware;
import brariza.framework.integration.db.ISqlManager;

/**
 * Chooses one active instance among those writing heartbeats to a shared table.
 */
public class DeferredActiveCluster implements IDeferredNameAware {
	// QUERY_KEY
	private static final String QUERY_KEY = "deferred.active.cluster"; // 테이블이름.binding명 format
	
	// QUERY_ID
	private static final String HEARTBEAT_INSERT = QUERY_KEY + ".HEARTBEAT_INSERT";
	private static final String HEARTBEAT_UPDATE = QUERY_KEY + ".HEARTBEAT_UPDATE";
	private static final String HEARTBEAT_SELECT = QUERY_KEY + ".HEARTBEAT_SELECT";
	private static final String ACTIVE_INSERT = QUERY_KEY + ".ACTIVE_INSERT";
	private static final String ACTIVE_UPDATE = QUERY_KEY + ".ACTIVE_UPDATE";
	
	
	private String instanceId;
	private ISqlManager sqlManager;
	private IDeferredLogger logger;



	
	public DeferredActiveCluster(String instanceId, ISqlManager sqlManager,
			IDeferredLogger logger) {
		super();
		this.instanceId = instanceId;
		this.sqlManager = sqlManager;
		this.logger = logger;
	}



	public String getName() {
		return DeferredActiveCluster.class.getSimpleName();
	}
	
	/**
	 * 해당 인스턴스의 Heart Beat Time을 DB에 등록한다.
	 * @return 등록 성공 여부 (예외 발생 시 false)
	 */
	@SuppressWarnings("rawtypes")
	public boolean insertHeartTime() {
		try {
			Map<String,Object> params = new HashMap<String,Object>();
			params.put("WAS_INSTANCE_ID", instanceId);
			params.put("HEART_BEAT_TIME", System.currentTimeMillis());
			
			int rows = sqlManager.update(HEARTBEAT_INSERT, params);

			if (logger != null && logger.isDebugEnabled()) {
				logger.debug(this, "INSERT HEARTBEAT TIME (" + rows + ") : " + params);
			}
			
			// Zero affected rows is reported as failure, the same as an exception.
			if (rows <= 0) {
				return false;
			}
			return true;
		}catch(Exception e) {
			// Every exception is turned into false here, while updateHeartTime lets exceptions
			// propagate.
			return false;
		}
	}

	
	
	/**
	 * 해당 인스턴스의 Heart Beat Time을 현재시간으로 업데이트한다.
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("rawtypes")
	public boolean updateHeartTime() throws Exception{
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("WAS_INSTANCE_ID", instanceId);
		params.put("HEART_BEAT_TIME", System.currentTimeMillis());
		
		int rows = sqlManager.update(HEARTBEAT_UPDATE, params);

		if (logger != null && logger.isDebugEnabled()) {
			logger.debug(this, "UPDATE HEARTBEAT TIME (" + rows + ") : " + params);
		}
		
		if (rows <= 0) {
			return false;
		}
		return true;
	}

	
	/**
	 * Active에 설정된 이행시스템이 존재할 경우 Active에 설정된 이행시스템의 생존 여부를 판단하여
	 * 생존시간이 임계치를 초과한 경우, 전체 이행시스템 중 가장 최근에 생존을 보고한 이행시스템을 Active로 설정한다.
	 * 만일, 전체 이행시스템 중 Active에 설정된 이행시스템이 없는 경우 가장 최근에 생존을 보고한 이행시스템으로 Active 이행시스템을 설정하고 이를 반환한다.
	 * @param heartbeatGapTimeMills 하트비트체크갭(밀리초 단위)
	 * @return Active이행시스템INSTANCEID
	 * @throws Exception
	 */
	@SuppressWarnings({ "rawtypes"})
	public String checkActive(long heartbeatGapTimeMills) throws Exception {
		Map<String,Object> params = new HashMap<String,Object>();
		List<Map> list = sqlManager.queryForList(HEARTBEAT_SELECT, params);
		Map<String,Long> times = new HashMap<String,Long>();
		String activeInstanceId = null;
		boolean changeRequired = false;
		String lastInstanceId = null;
		long lastTime = 0;
		if(list != null) {
			String id = null;
			long time = 0;
			for(Map map : list) {
				id = (String)map.get("WAS_INSTANCE_ID");
				time = (Long)map.get("HEART_BEAT_TIME");
				times.put(id, time);
				
				// Active 이행시스템의 생존 시간이 임계치를 벗어났는지 확인
				if( "A".equals(map.get("ACTIVE_STANDBY_MODE")) ) {
					activeInstanceId = id;
					// Stale when older than now minus the gap; with a gap of 30000 ms at time
					// 100000, a heartbeat before 70000 is stale.
					if(time < System.currentTimeMillis() - heartbeatGapTimeMills) {
						changeRequired = true;
					}
				}
				
				// 가장 최근에 생존 시간을 갱신한 이행시스템을 찾음
				if(lastTime < time) {
					lastInstanceId = id;
					lastTime = time;
				}
				
			}
		}
		if(logger != null && logger.isDebugEnabled()) {
			logger.debug(this, "CHECK ACTIVE : ACTIVE_INSTANCE_ID=" + activeInstanceId + ", CHANGE REQUIRED=" + changeRequired + ", LAST HEARTBEAT INSTANCE ID=" + lastInstanceId);
		}
		// No active row or a blank ID: update first, and insert only when no row was updated.
		if( activeInstanceId == null || activeInstanceId.trim().length() < 1 ) {
			params = new HashMap<String,Object>();
			params.put("WAS_INSTANCE_ID", lastInstanceId);
			params.put("UPDATE_TIME", System.currentTimeMillis());
			int rows = sqlManager.update(ACTIVE_UPDATE, params); 
			if(rows < 1) {
				rows = sqlManager.update(ACTIVE_INSERT, params); 
			}
			if(logger != null && logger.isDebugEnabled()) {
				logger.debug(this, "INSERT ACTIVE : " + params);
			}
			// If neither write changed a row, the null or blank active ID is returned.
			if(rows > 0) {
				return lastInstanceId;
			}
		}else if(changeRequired) {
			params = new HashMap<String,Object>();
			params.put("WAS_INSTANCE_ID", lastInstanceId);
			params.put("UPDATE_TIME", System.currentTimeMillis());
			int rows = sqlManager.update(ACTIVE_UPDATE, params); 
			if(logger != null && logger.isDebugEnabled()) {
				logger.debug(this, "UPDATE ACTIVE : " + params);
			}
			if(rows > 0) {
				return lastInstanceId;
			}
		}
		// Also reached when the active instance is still within the gap.
		return activeInstanceId;
	}
}
