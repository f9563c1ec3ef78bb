package brariza.framework.deferred;

/**
 * deferred source 자료구조 인터페이스
 * queue에서 꺼내서 처리시 이를 기반으로 처리한다.
 *
 */
public interface IDeferredSource
{
	/**
	 * retry 실패건처리 여부 판단
	 * @return boolean
	 */
	public boolean isReprocess();
	
	/**
	 * deferred 처리상태 리턴
	 * @return DeferredStatus
	 */
	public DeferredStatus getStatus();
		
	/**
	 * deferred key sequence번호를 얻어온다.
	 * @return long
	 */
	public long getSeqNo();
	
	/**
	 * deferred 처리 시점의 Source TX ID를 얻어온다.
	 * @return String
	 */
	public String getSourceTxId();
	
	/**
	 * deferred 처리 Target TX ID 리턴. like TX_1,TX_2..TX_X
	 * @return String
	 */
	public String getTargetTxId();
	
	/**
	 * retry시 deferred 재처리시도 회수.
	 * 
	 * @return int
	 */
	public int getExeCnt();

    /**
     * 원본 데이터 리턴, 스트링의 경우 byte[]로 리턴됨.
     * @return Object
     */
    public Object getSource();
    
    /**
     * 간략 문자열.
     * @return String
     */
	public String toSimpleString();
}
