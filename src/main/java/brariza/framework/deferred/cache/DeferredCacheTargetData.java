package brariza.framework.deferred.cache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import brariza.framework.core.util.StringUtils;
import brariza.framework.deferred.IDeferredCacheTargetData;

/**
 * Deferred 시스템 캐쉬 내부 데이터 단위 관리 항목 클래스
 * @see DeferredCacheManager
 * 
 *
 */
public final class DeferredCacheTargetData implements IDeferredCacheTargetData, Serializable
{
	/** serial version UID */
	private static final long serialVersionUID = 6786382914517339299L;
	
    private String wasInstanceId;
    private String conditionId;
    private String conditionName;
    private String conditionSyntax;
    private String targetTxIdList;
    private String conditionYn;
    /** WAS Instance ID List */
    private List<String> wasInstanceIdList;

    /**
     * WAS Instance ID Getter.
     * 
     * @return String
     */
    public String getWasInstanceId()
    {
        return wasInstanceId;
    }

    /**
     * WAS Instance ID Setter.
     * 
     * @param wasInstanceId
     *            String
     */
    public void setWasInstanceId(String wasInstanceId)
    {
        this.wasInstanceId = wasInstanceId;
        if (wasInstanceId != null)
        {
            // The comma-separated id string becomes the list that isConditionEnabled() searches.
            // Matching is exact String equality through contains().
            this.wasInstanceIdList = StringUtils.stringToList(wasInstanceId, ',');
        }
        else
        {
            // A null id gives an empty list, so no instance matches unless the value is "*".
            this.wasInstanceIdList = new ArrayList<String>(0);
        }
    }

    /**
     * 컨디션 아이디 getter.
     * 
     * @return String
     */
    public String getConditionId()
    {
        return conditionId;
    }

    /**
     * 컨디션 아이디 setter.
     * 
     * @param conditionId String
     */
    public void setConditionId(String conditionId)
    {
        this.conditionId = conditionId;
    }

    /**
     * 컨디션 스트링 조건 명 getter.
     * 
     * @return String
     */
    public String getConditionName()
    {
        return conditionName;
    }

    /**
     * 컨디션 스트링 조건 명 setter.
     * 
     * @param conditionName String
     */
    public void setConditionName(String conditionName)
    {
        this.conditionName = conditionName;
    }

    /**
     * 컨디션 스트링 문법 : 스크립트 getter.
     * 
     * @return String
     */
    public String getConditionSyntax()
    {
        return conditionSyntax;
    }

    /**
     * 컨디션 스트링 문법 : 스크립트 setter.
     * 
     * @param conditionSyntax String
     */
    public void setConditionSyntax(String conditionSyntax)
    {
        this.conditionSyntax = conditionSyntax;
    }

    /**
     * TX ID 리스트 getter
     * 
     * @return String
     */
    public String getTargetTxIdList()
    {
        return targetTxIdList;
    }

    /**
     * TX ID 리스트 setter.
     * 
     * @param targetTxIdList String
     */
    public void setTargetTxIdList(String targetTxIdList)
    {
        this.targetTxIdList = targetTxIdList;
    }

    /**
     * 컨디션별 사용여부 멤버 getter.
     * 
     * @return String
     */
    public String getConditionYn()
    {
        return conditionYn;
    }

    /**
     * 컨디션별 사용여부 멤버 setter.
     * 
     * @param onoff String
     */
    public void setConditionYn(String onoff)
    {
        this.conditionYn = onoff;
    }

    /**
     * 현 Work Server 가 조건에 활성화 되었는지 리턴.
     * 
     * @return boolean
     */
    public boolean isConditionEnabled(String currentWasInstanceId)
    {
        // Only an exact "Y" enables the condition; "y", "N" and null all disable it. This check
        // runs before any instance match.
        if (!("Y".equals(conditionYn)))
        { // 사용안함의 경우 폐기.
            return false;
        }

        // "*"의 경우 모든 기기가 감시 해야함.
        if ("*".equals(wasInstanceId))
        {
            return true;
        }

        // "*" must be the whole value. For "WAS1,*", the "*" only matches an instance whose id is
        // literally "*".
        if (wasInstanceIdList != null)
        {
            return wasInstanceIdList.contains(currentWasInstanceId);
        }
        else
        {
            return false;
        }
    }

    /**
     * Used in the per-row log line written while the cache loads.
     */
    @SuppressWarnings("nls")
	public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("conditionName=[").append(conditionName).append("]");
        sb.append(", targetTxIdList=[").append(targetTxIdList).append("]");
        sb.append(", conditionSyntax=[").append(conditionSyntax).append("]");
        sb.append(", wasInstanceId=[").append(wasInstanceId).append("]");
        sb.append(", conditionId=[").append(conditionId).append("]");
        sb.append(", conditionYn=[").append(conditionYn).append("]");

        return sb.toString();
    }
}
