package brariza.framework.deferred.processor;

import brariza.framework.deferred.DeferredStatus;
import brariza.framework.deferred.IDeferredLogger;
import brariza.framework.deferred.IDeferredNameAware;
import brariza.framework.deferred.IDeferredSource;

/**
 * 지연 처리 실행을 위해 서비스별로 구현해야 하는 실행자. 
 */
public abstract class AbstractDeferredExecutor implements IDeferredNameAware {

    /**
     * Assigned only by DeferredProcessor.prepare as "<processorId>-executor", so a processor named
     * "mail" yields "mail-executor"; getName and getId both return this value.
     */
    private String id;

    private IDeferredLogger logger;

    /**
     * 지연 처리 실행자 ID 반환
     * 
     * @return 지연 처리 실행자 ID
     */
    public String getName() {
        return id;
    }

    /**
     * 지연 처리 실행자 ID 반환
     * 
     * @return 지연 처리 실행자 ID
     */
    public String getId() {
        return id;
    }

    /**
     * 지연 처리 실행자 ID 설정. DeferredProcessor 준비 시점에 설정.
     * 
     * @param id 지연처리실행자 ID
     */
    void setId(String id) {
        this.id = id;
    }

    /**
     * 지연 처리 로그 객체 설정. DeferredProcessor 준비 시점에 설정.
     * 
     * @param logger 지연 처리 로그 객체
     */
    void setLogger(IDeferredLogger logger) {
        this.logger = logger;
    }

    /**
     * 실제 지연 처리를 위해 구현해야 하는 메소드
     * 
     * @param deferredSource 지연 처리 대상 원천 데이터
     * @return 상태코드
     */
    public abstract DeferredStatus execute(final IDeferredSource deferredSource);

    /**
     * DeferredExecutor를 초기화할 때 사용.
     */
    public void init() {
        // Uses the logger, so setLogger must run first; prepare calls setId and setLogger before
        // calling init.
        logger.info(this, "DeferredExecutor init..");
    }

    /**
     * 로그 객체 반환.
     * 
     * @return 로그 객체
     */
    protected IDeferredLogger getLogger() {
        return logger;
    }
}
