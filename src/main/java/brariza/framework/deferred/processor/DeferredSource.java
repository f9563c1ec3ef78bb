package brariza.framework.deferred.processor;

import brariza.framework.deferred.DeferredStatus;
import brariza.framework.deferred.IDeferredSource;

/**
 * IDeferredSource를 구현한 DefaultDeferredSource Bean
 *  
 */
public class DeferredSource implements IDeferredSource {

    /**
     * reprocess 여부
     */
    private boolean reprocess;

    /**
     * 현재 상태(IDeferredSource.getStatus())
     */
    private DeferredStatus status;

    /**
     * DeferredSource Sequence No
     */
    private long seqNo;

    /**
     * TX SEQ NO 등 원천 데이터를 식별하기 위해 사용함
     */
    private String sourceTxId;

    /**
     * 대외 거래식별자
     */
    private String targetTxId;

    /**
     * 지연 작업 실행 회수
     */
    private int exeCnt;

    /**
     * 처리 대상 원천 객체(TransLog)
     */
    private Object source;

    /**
     * reprocess 반환
     * 
     * @return reprocess 여부
     */
    public boolean isReprocess() {
        return reprocess;
    }

    /**
     * reprocess 설정
     * 
     * @param reprocess 재처리 여부
     */
    public void setReprocess(boolean reprocess) {
        this.reprocess = reprocess;
    }

    /**
     * 현재 DeferredStatus 반환
     * 
     * @return DeferredStatus 현재 상태
     */
    public DeferredStatus getStatus() {
        // Stays null until setStatus is called; this class never sets it itself.
        return status;
    }

    /**
     * 현재 DeferredStatus 설정
     * 
     * @param status 상태
     */
    public void setStatus(DeferredStatus status) {
        this.status = status;
    }

    /**
     * DeferredSource 고유 식별자
     * 
     * @return DeferredSource 고유 번호
     */
    public long getSeqNo() {
        return seqNo;
    }

    /**
     * DeferredSource 고유 식별자 설정
     * 
     * @param seqNo DeferredSource 고유 번호
     */
    public void setSeqNo(long seqNo) {
        this.seqNo = seqNo;
    }

    /**
     * 원천 데이터 식별자
     * 
     * @return 원천 데이터 식별자
     */
    public String getSourceTxId() {
        return sourceTxId;
    }

    /**
     * 원천 데이터 식별자 설정
     * TX SEQ NO 등 원천 데이터를 식별하기 위해 사용함
     * 
     * @param sourceTxId 원천 데이터 식별자
     */
    public void setSourceTxId(String sourceTxId) {
        // Identifies the source record, for example a TX SEQ NO; targetTxId holds the external
        // transaction id.
        this.sourceTxId = sourceTxId;
    }

    /**
     * 대외 거래 식별자 반환
     * 
     * @return 대외 거래 식별자
     */
    public String getTargetTxId() {
        return targetTxId;
    }

    /**
     * 대외 거래 식별자 설정
     * 
     * @param targetTxId 대외 거래 식별자
     */
    public void setTargetTxId(String targetTxId) {
        this.targetTxId = targetTxId;
    }

    /**
     * 지연 작업 실행 회수 반환
     * 
     * @return DeferredSource 실행 회수
     */
    public int getExeCnt() {
        return exeCnt;
    }

    /**
     * 지연 작업 실행 회수 설정
     * 
     * @param exeCnt 실행 회수
     */
    public void setExeCnt(int exeCnt) {
        this.exeCnt = exeCnt;
    }

    /**
     * 원천 데이터 반환
     * 
     * @return 원천 데이터
     */
    public Object getSource() {
        // Typed as Object; the executor must cast it to the concrete source type it expects.
        return source;
    }

    /**
     * 원천 데이터 설정
     * 
     * @param source 원천 데이터
     */
    public void setSource(Object source) {
        this.source = source;
    }

    /**
     * DefaultDeferredSource 정보 반환.
     * 
     * @return DeferredSource 요약 정보
     */
    public String toSimpleString() {
        // Leaves out the source object so log lines stay short. Unset fields print as "null" or 0.
        StringBuilder sb = new StringBuilder();
        sb.append("seqNo=").append(seqNo);
        sb.append(", sourceTxId=").append(sourceTxId);
        sb.append(", targetTxId=").append(targetTxId);
        sb.append(", exeCnt=").append(exeCnt);
        sb.append(", reprocess=").append(reprocess);
        sb.append(", status=").append(status);
        return sb.toString();
    }
}
