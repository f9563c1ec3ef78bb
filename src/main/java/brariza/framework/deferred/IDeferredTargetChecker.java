package brariza.framework.deferred;

import java.util.List;

/**
 * Deferred 대상 체크기
 * 
 *
 */
public interface IDeferredTargetChecker
{
    /**
     * Deferred 기록 대상 체크 로직.
     * <b>주의 : 반드시 Thread SAFE 콜 해야함.</b>
     * @param source - GLUE JavaType
     * 
     * @return List<String> - 변환할 큐이름 리스트
     */
    public List<String> getTargetList(Object source);

}
