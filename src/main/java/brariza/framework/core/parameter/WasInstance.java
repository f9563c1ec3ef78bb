package brariza.framework.core.parameter;

/**
 * Work Server Instance 정보.[Table:WAS_INSTANCE]
 */
public class WasInstance
{
    private String wasInstanceId;
    private String deferredYn;

    /**
     * @return Work Server Instance ID [Column:WAS_INSTANCE_ID]
     */
    public String getWasInstanceId()
    {
        return wasInstanceId;
    }

    public void setWasInstanceId(String wasInstanceId)
    {
        this.wasInstanceId = wasInstanceId;
    }

    /**
     * @return Deferred 실행 가능 여부 [Column:DEFERRED_YN]
     */
    public String getDeferredYn()
    {
        return deferredYn;
    }

    public void setDeferredYn(String deferredYn)
    {
        this.deferredYn = deferredYn;
    }
}
