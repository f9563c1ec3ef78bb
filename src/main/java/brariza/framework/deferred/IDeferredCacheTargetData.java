package brariza.framework.deferred;

/**
 * Deferred 시스템 캐쉬 내부 데이터 단위 관리 항목 인터페이스
 *
 */
public interface IDeferredCacheTargetData
{
    /**
     * Deferred 대상으로 지정된 WASInstance ID.[Column:WAS_INST_ID]
     * @return String
     */
    public String getWasInstanceId();
    /**
     * 로드할 데이터건을 구분하기 위한 아이디.<br>[Column:CNDTN_ID]
     * @return String
     */
    public String getConditionId();
    /**
     * 지연 응답 처리가 필요한 컨디션 명. => Syntax 이해가 힘드므로.<br>[Column:CNDTN_NM]
     * @return String
     */
    public String getConditionName();
    /**
     * 컨디션 문법 : 조건 판정 스크립트
     * @return String
     */
    public String getConditionSyntax();
    /**
     * 컨디션이 충족된 경우 Deferred(지연 응답) 대상으로 인식될 TX_ID 리스트
     * <pre>
     * 예1)
     * TX id1, TX id2, TX id3
     * 등등
     * </pre>
     * <br>[Column:TX_ID_LIST]
     * @return String
     */
    public String getTargetTxIdList();
    /**
     * 컨디션 사용여부 : 사용 플래그.
     * <pre> 
     *       "Y" 일 경우에만 Deferred가 지연 처리를 수행함.
     * </pre>
     * <br>[Column:CNDTN_YN]
     * @return String
     */
    public String getConditionYn();
    
    /**
     * 현 Work Server 가 조건에 활성화 되었는지 리턴.
     * @param currentWasInstanceId 현재 Work Server Instance Id
     * @return boolean
     */
    public boolean isConditionEnabled(String currentWasInstanceId);
}
