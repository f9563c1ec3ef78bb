package brariza.framework.core.cache;

import java.util.Observer;

/**
 * 캐시 매니저 인터페이스
 */
public interface ICacheManager
{
    /**
     * 이름의 캐시를 가져온다.
     * @param cacheName - 캐시 이름
     * @return ICache - 없으면 null
     */
    public ICache getCache(String cacheName);

    /**
     * 이름의 캐시를 추가한다.
     * @param cacheName - 캐시 이름
     */
    public void addCache(String cacheName);

    /**
     * 캐시 clear 시 통보 받을 Observer 를 등록한다.
     * @param cacheName - 캐시 이름
     * @param observer - Observer
     */
    public void addObserver(String cacheName, Observer observer);

    /**
     * 캐시를 비우고 그 캐시의 Observer 들에게 캐시 이름을 통보한다.
     * @param cacheName - 캐시 이름, null 이면 모든 캐시를 비우고 모든 Observer 에게 null 을 통보.
     */
    public void clear(String cacheName);
}
