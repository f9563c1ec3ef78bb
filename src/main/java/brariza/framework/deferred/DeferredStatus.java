package brariza.framework.deferred;

import java.util.HashMap;
import java.util.Map;

/**
 * Deferred 처리 상태를 나타낸다.
 * IDeferredSource.getStatus() 시 결과값으로 abstract status값을 받고, 값과 조건문으로 switch하여 분기하면 된다.
 * 
 *
 */
public final class DeferredStatus
{
	/**
	 * Must stay declared above the constants below, because static initializers run in order and
	 * create() puts each constant into this map.
	 */
	public static Map<String, DeferredStatus> map = new HashMap<String, DeferredStatus>();

	/** 성공 */
	public static final DeferredStatus SUCESS = DeferredStatus.create("S", "SUCCESS");
	/** 실패 */
	public static final DeferredStatus FAIL = DeferredStatus.create("F", "FAIL");
	/**<PRE>
	 * 채번 이후에도 가져오지 못한 상태.
	 * 이의 경우 DB에 record는 존재하지만 가져오지 못한 상태이다.
	 * 이의 경우 배치로 failover 처리가 필요하다.
	 * 
	 * 1. 채번 되었지만 미처리건을 다시 가져와 non transactional context로 처리가 시작되었을 경우
	 * (node1에서 process 처리 중 node1장애->node2로 failover된 경우. mq read 직전에 node1이 장애난 경우)
	 * 2. 위의 남은건과 일반건의 합이 queueSize보다 큰 상태에서 채번 후 queue에 더이상 집어 넣을수 없었을 경우.
	 * (queue full상황에서 채번이 들어간 경우. 이의 경우도 혹시나를 위한 방어코드.)</PRE> 
	 * 
	 * <UL><LI> deferred날 sequence지정 시 새롭게 지정된 sequence, batch를 실행 할 경우 최대한 해당 날짜의 채번에 해당하는 Default값으로 지정필요.</LI>
	 * </UL>
	 */
	public static final DeferredStatus IN_QUEUE = DeferredStatus.create("Q", "IN QUEUE");
	/**
	 * 이의 경우 DeferredStatus상태 중 average key가 LOST_SEQ에 해당하면 deferred DB Table상
	 * 채번문제 연결 record가 존재하지 않는 경우이다.
	 * 
	 */
	public static final DeferredStatus LOST_SEQ = DeferredStatus.create("L", "LOST SEQ");
	/**
	 * 트랜잭션이 롤백될 때 RETRY상태로 DB에 보관된다. 보통 업무쪽에서 처리하면 된다.
	 */
	public static final DeferredStatus RETRY = DeferredStatus.create("R", "RETRY");
	/** queue 내 deferred 요청 존재하지 않음 */
	public static final DeferredStatus NOT_DEFERRED = DeferredStatus.create("X", "NO DEFERRED");
	
	private String id;
	private String name;
	
	/**
	 * id 값으로 해당 status를 가져온다.
	 * @param id - String id
	 * @return DeferredStatus	 
	 */
	public static final DeferredStatus get(String id){
		DeferredStatus status = map.get(id);
		if(status != null){
			return status;
		}
		else{
			// Unknown ids are not registered. Each call returns a new instance whose name equals
			// the id, so compare results with equals(), not ==.
			return new DeferredStatus(id, id);
		}
	}
	
	private static DeferredStatus create(String id, String name){
		DeferredStatus status = new DeferredStatus(id, name);
		// A later create() with the same id replaces the earlier entry, and get() then returns
		// only the later one.
		map.put(id, status);
		return status;
	}
	
	private DeferredStatus(String id, String name){
		this.id = id;
		this.name = name;
	}
	
	/**
	 * DeferredStatus의 id값을 리턴한다.
	 * @return String id
	 */
	public String getId(){
		return this.id;
	}
	
	/**
	 * DeferredStatus의 name값을 리턴한다.
	 * @return String name
	 */
	public String getName(){
		return this.name;
	}
	
	/**
	 * 주어진 DeferredStatus와 같은지 확인한다.
	 * @return boolean
	 */
	public boolean equals(DeferredStatus compare){
		if(compare==null){
			return false;			
		}
		// Only the id is compared and the name is ignored. This overloads equals rather than
		// overriding equals(Object), so collections still compare by identity.
		return this.id.equals(compare.getId());
	}
	
	/**
	 * id값과 같은지 확인한다.
	 * @return boolean
	 */
	public boolean equals(String compare){		
		// A null argument gives false, because String.equals(null) is false.
		return this.id.equals(compare);
	}
	
	
	/**
	 * DeferredStatus 객체를 문자열로 표현하여 리턴한다.
	 * @return	String
	 */
	public String toString(){
		StringBuilder buff = new StringBuilder();		
		
		buff.append("[");
		buff.append(id);
		buff.append("]:");
		buff.append(name);
		
		return buff.toString();
	}
}
