package brariza.framework.deferred;

import java.util.Map;

/**
 * Deferred 시스템 중 구동/정지, 로컬 처리 프로세서 담당자 선정/포기.<br>
 * Deferred시스템 구동, 실행역할 선정 기능<br>
 * 
 *
 */
public interface IDeferredManager
{
	/**
	 * 실제 일을 했던 Active 매니저를 중지 시킨다.<br>
	 * 객체의 pause기능.<br>
	 * 모든 worker의 동시 중지 및 runner역할을 하는 thread의 중지. 모든 thread를 chain으로 중지 시킨다.
	 * CAS현재 역할자가 Active인 상태에서만 발동.
	 */
	public void doStandby();
	
	/**
	 * 중지시킨 Active 매니저를 다시 재가동 시킨다.<br>
	 * 객체의 resume 기능.<br>
	 * 모든 worker의 동시 재실행 및 runner역할을 하는 thread의 재기동. 모든 thread를 chain으로 기동시킨다.
	 * CAS현재 역할자가 Standby인 상태에서만 발동.
	 */
	public void doActive();
	
	/** Deferred 구동과 관련된 Spring Bean load 완료시 바로실행/스케줄러상으로 실행 가능 여부 판단. */
	public boolean isRunnable();
	/** Deferred MQ Reader시작시점에 따른 process시작여부 판단. */
	public boolean isStarted();	
	/** Deferred Rule상 process에 대한 Active/Standby상태를 조사.  */
	public boolean isActive();	
	/** 현재 Deferred Rule상 process에 대한 Active/Standby상태를 조사.(CAS규정상 Active <==> Standby 자체는 처리.) */
	public boolean isStandby();
	
	/**
	 * Deferred 모니터링을 위한 정보를 얻어온다.
	 * @return Map
	 */
	public Map<String,Object> getInformation();
	
	/**
	 * 특정 프로세스아이디를 이용하여 process를 초기화 한다.
	 * @param all - 모두 처리 유무 (true일 경우 processorId 무시)
	 * @param reprocessor - 재처리 프로세서 대상 여부 (all이 true일 경우에만 사용)
	 * @param processorId - 변경 프로세서 아이디 (all이 false일 경우 정확하게 지정)
	 * @return String
	 */
	public String initProcessor(boolean all, boolean reprocessor, String processorId);
	
	/**
	 * 특정 프로세스아이디를 이용하여 process를 시작한다.
	 * @param all - 모두 처리 유무 (true일 경우 processorId 무시)
	 * @param reprocessor - 재처리 프로세서 대상 여부 (all이 true일 경우에만 사용)
	 * @param processorId - 변경 프로세서 아이디 (all이 false일 경우 정확하게 지정)
	 * @return String
	 */
	public String startProcessor(boolean all, boolean reprocessor, String processorId);
	
	/**
	 * 특정 프로세스아이디를 이용하여 process를 정지한다.
	 * @param all - 모두 처리 유무 (true일 경우 processorId 무시)
	 * @param reprocessor - 재처리 프로세서 대상 여부 (all이 true일 경우에만 사용)
	 * @param processorId - 변경 프로세서 아이디 (all이 false일 경우 정확하게 지정)
	 * @return String
	 */
	public String stopProcessor(boolean all, boolean reprocessor, String processorId);
}
