package brariza.framework.deferred.processor;

import java.util.List;

import brariza.framework.deferred.IDeferredLogger;
import brariza.framework.deferred.IDeferredNameAware;
import brariza.framework.deferred.IDeferredSourceQueue;
import brariza.framework.deferred.IDeferredTargetCheckManager;

/**
 * 지연 처리 원천 데이터 복원 및 읽기를 위해 서비스별로 구현해야 하는 원천 데이터 읽기 객체. 
 */
public abstract class AbstractDeferredSourceReader implements IDeferredNameAware {

    private String id;

    private IDeferredLogger logger;

    /**
     * Optional; when it is unset, getTargetList returns null.
     */
    private IDeferredTargetCheckManager deferredTargetCheckManager;

    /**
     * DeferredSourceReader를 초기화할 때 사용.
     */
    public void init() {
        // Uses the logger, so setLogger must run first; DeferredProcessor.prepare sets the id and
        // logger before calling init.
        logger.info(this, "DeferredSourceReader init..");
    }

    /**
     * 미처리 원천 데이터 복원 용도. DeferredProcessor가 활성 상태로 전환될 때 호출 됨.
     * 
     * @param reprocess 재처리 여부
     * @return 복원 건수
     */
    public abstract int restore(final boolean reprocess);

    /**
     * 지연 처리 원천 데이터 읽기 용도<br>
     * 첫번째 인자(IDeferredSourceQueue) 사용 예시:<br>
     * <code>
     * queue.put(deferredSource);
     * </code>
     * 
     * @param queue 인자로 받은 IDeferredSourceQueue에 put 해야함.
     * @param reprocess 재처리 여부
     * @param maxReadSize 최대 읽을 건수
     * @param failRetryCnt 실패 재처리 회수
     * @param lostRetryCnt 누락/시간초과 재처리 회수
     * @return 읽은 원천 데이터 누적 건수
     */
    public abstract int read(final IDeferredSourceQueue queue, final boolean reprocess, final int maxReadSize, //
            final int failRetryCnt, int lostRetryCnt);

    /**
     * 지연 처리 로그 객체 설정. DeferredProcessor 준비 시점에 설정.
     * 
     * @param logger 지연 처리 로그 객체
     */
    void setLogger(IDeferredLogger logger) {
        this.logger = logger;
    }

    /**
     * 지연처리원천읽기객체 ID 반환
     * 
     * @return 지연처리원천읽기객체 ID
     */
    public String getName() {
        return id;
    }

    /**
     * 지연처리원천읽기객체 ID 설정. DeferredProcessor 준비 시점에 설정.
     * 
     * @param id 지연처리원천읽기객체 ID
     */
    void setId(String id) {
        // prepare assigns "<processorId>-reader", for example "mail-reader" for processor "mail".
        this.id = id;
    }

    /**
     * 전송여부체크매니저 설정.
     * 
     * @param deferredTargetCheckManager 전송여부체크매니저
     */
    public void setDeferredTargetCheckManager(IDeferredTargetCheckManager deferredTargetCheckManager) {
        // Public, unlike the other setters, so this can be injected from configuration rather than
        // by DeferredProcessor.
        this.deferredTargetCheckManager = deferredTargetCheckManager;
    }

    /**
     * 로그 객체 반환.
     * 
     * @return 로그 객체
     */
    protected IDeferredLogger getLogger() {
        return logger;
    }

    /**
     * 재처리 대상 전송시스템 목록 조회.
     * 
     * @param transLog 거래로그
     * @return 전송 시스템 목록
     */
    protected List<String> getTargetList(Object transLog) {
        // Stays null when no check manager is set, so subclasses must treat a null list separately
        // from an empty one.
        List<String> targetList = null;

        if (deferredTargetCheckManager != null) {
            targetList = deferredTargetCheckManager.getTargetList(transLog);
        }

        // The guard skips building the debug string when debug logging is off.
        if (logger.isDebugEnabled()) {
            logger.debug(this, "TargetList is " + targetList);
        }

        return targetList;
    }
}
