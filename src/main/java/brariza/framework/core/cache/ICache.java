package brariza.framework.core.cache;

import java.util.List;

/**
 * 캐시 인터페이스
 */
public interface ICache
{
    /**
     * 캐시 항목 수
     * @return long
     */
    public long getElementCount();

    /**
     * 캐시 키 목록 (입력 순서)
     * @return List
     */
    public List<Object> keys();

    /**
     * 캐시 값을 가져온다.
     * @param key - Object
     * @return Object
     */
    public Object get(Object key);

    /**
     * 통계 등에 영향을 주지 않고 캐시 값을 가져온다.
     * @param key - Object
     * @return Object
     */
    public Object getQuiet(Object key);

    /**
     * 캐시 값을 넣는다.
     * @param key - Object
     * @param value - Object
     */
    public void put(Object key, Object value);

    /**
     * 모든 캐시 값을 지운다.
     */
    public void removeAll();
}
