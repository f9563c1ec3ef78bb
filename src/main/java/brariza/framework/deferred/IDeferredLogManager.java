package brariza.framework.deferred;

/**
 * Deferred LogManager.<br>
 * Deferred용 로그 전용.<br>
 * Spring에서 할당받아 log4j등의 기타 로거를 자체 내부 팩토리로 생성 할 수 있다.<br>
 *
 */
public interface IDeferredLogManager
{
    /**
     * 로거 객체를 얻는다.
     * 해당 서버 구성에 따라 로그파일 이름이 가변 될 수 있다.<br>
     * 
     * @return IDeferredLogger로거.
     */
    public IDeferredLogger getLogger();
    
    /**
     * Name을 지정 로거 객체를 얻는다. 
     * 
     * @param loggerNm - 로거 이름
     * @return IDeferredLogger
     */
    public IDeferredLogger getLogger(String loggerNm);
}
