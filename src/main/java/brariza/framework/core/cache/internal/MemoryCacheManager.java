/*
 * Holds named MemoryCache instances and, separately, one Observable per cache name, so a name can
 * have observers before its cache exists. clear empties the matching caches first and then
 * notifies the matching observables, so observers see caches that are already empty.
 */
package brariza.framework.core.cache.internal;

import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;

import brariza.framework.core.cache.ICache;
import brariza.framework.core.cache.ICacheManager;

/**
 * 메모리 캐시 매니저. clear 시 해당 캐시의 Observer 들에게 캐시 이름을 통보한다.
 */
@SuppressWarnings("deprecation")
public class MemoryCacheManager implements ICacheManager
{
    private final Map<String, ICache> caches = new ConcurrentHashMap<String, ICache>();
    private final Map<String, CacheObservable> observables = new ConcurrentHashMap<String, CacheObservable>();

    public ICache getCache(String cacheName)
    {
        return caches.get(cacheName);
    }

    public void addCache(String cacheName)
    {
        // putIfAbsent keeps an existing cache and its entries when a name is added twice.
        caches.putIfAbsent(cacheName, new MemoryCache());
    }

    public void addObserver(String cacheName, Observer observer)
    {
        observables.computeIfAbsent(cacheName, name -> new CacheObservable()).addObserver(observer);
    }

    public void clear(String cacheName)
    {
        for (Map.Entry<String, ICache> entry : caches.entrySet())
        {
            if (cacheName == null || cacheName.equals(entry.getKey()))
            {
                entry.getValue().removeAll();
            }
        }
        for (Map.Entry<String, CacheObservable> entry : observables.entrySet())
        {
            if (cacheName == null || cacheName.equals(entry.getKey()))
            {
                // Observers get the requested name, so a clear-all hands null to every observable
                // instead of each one's own name.
                entry.getValue().fire(cacheName);
            }
        }
    }

    private static class CacheObservable extends Observable
    {
        void fire(Object value)
        {
            // Observable notifies only after setChanged, so each fire marks it changed first.
            setChanged();
            notifyObservers(value);
        }
    }
}
