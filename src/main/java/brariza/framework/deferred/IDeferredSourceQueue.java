package brariza.framework.deferred;

/**
 * DeferredSource Queueing 용 인터페이스.
 * <br>하기 사항 을반드시 유의.
 * <UL>
 * <LI>하기 코드상 발생 가능한 deadlock를 예상.
 * <pre>
 *			if(!q.isEmpty()){
 *				IDeferredSource obj = q.take(); 
 *			}
 * </pre>
 * <b>===>Q가 스레드간 공유되어 다른 스레드에 의해 q가 empty가 되어 take()에서 블록킹이 발생하는 상황발생.</b><br>
 * <b>===>따라서 q.take()에서 Null를 리턴 할 수 있도록 할 필요성 대두.</b>
 * </LI>
 * </UL>
 * 
 *
 */
public interface IDeferredSourceQueue 
{
	/**
	 * 채번 시 target queue 행사 이전에 먼저 disk라도 우선 write시도를 하기 때문에 이를 검사후 결과에 따라 target queue write 여부를 결정한다. 이렇게 함으로서
	 * queue행사 이전에 조기에 disk write 오류를 미연에 방지 할 수 있다.
	 * 
	 * 
	 * @param obj : put 대상
	 * @return boolean. : target queue write처리 시 true , process flag등의 조건에 따라 target queue write를 skip한 경우는 false 리턴.
	 */
	public boolean put(IDeferredSource obj);
	
	/**
	 * 큐에서 IDeferredSource를 꺼낸다.
	 * @return IDeferredSource
	 * @throws InterruptedException 
	 */
	public IDeferredSource take() throws InterruptedException;
	
	/**
	 * 큐가 비어있는지 체크한다.
	 * @return boolean
	 */
	public boolean isEmpty();
	
	/**
	 * Queue 사이즈를 가져온다.
	 * @return int
	 */
	public int size();
}
