package brariza.framework.deferred;

import java.util.List;

/**
 * Deferred 대상 체크기
 *
 */
public interface IDeferredTargetCheckManager
{
    /**
     * Registry key for looking up this component. It must match the name the component is
     * registered under.
     */
    public static final String COMPONENT_ID = "nc.deferred.TargetCheckManager";

    /**
     * Deferred 기록 대상 체크 로직.
     * <b>주의 : 반드시 Thread SAFE 콜 해야함.</b>
     * 
     * @param source - 체크 대상 데이터
     * @return List<String> - 변환할 큐이름 리스트, 큐 이름이 리스트가 아닌 경우 null을 리턴하면 됨.
     */
    public List<String> getTargetList(Object source);

}
