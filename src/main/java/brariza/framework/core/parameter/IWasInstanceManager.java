package brariza.framework.core.parameter;

import java.util.List;

/**
 * Work Server Instance 정보 관리자
 */
public interface IWasInstanceManager
{
    /**
     * 모든 Work Server Instance 를 가져온다.
     * @return List&lt;WasInstance&gt;
     */
    public List<WasInstance> getAllWasInstances();
}
