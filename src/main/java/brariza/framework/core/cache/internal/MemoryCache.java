/*
 * Stores entries in a LinkedHashMap under the instance lock, so each call is serialized and keys
 * come back in first-insertion order; get and getQuiet read the same way.
 */
package brariza.framework.core.cache.internal;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import brariza.framework.core.cache.ICache;

/**
 * 메모리 캐시. 키는 입력 순서를 유지하며 여러 스레드에서 사용할 수 있다.
 */
public class MemoryCache implements ICache
{
    private final Map<Object, Object> map = new LinkedHashMap<Object, Object>();

    public synchronized long getElementCount()
    {
        return map.size();
    }

    public synchronized List<Object> keys()
    {
        // The keys are copied under the lock, so callers can walk the list while other threads put
        // or clear.
        return new ArrayList<Object>(map.keySet());
    }

    public synchronized Object get(Object key)
    {
        return map.get(key);
    }

    public synchronized Object getQuiet(Object key)
    {
        return map.get(key);
    }

    public synchronized void put(Object key, Object value)
    {
        map.put(key, value);
    }

    public synchronized void removeAll()
    {
        map.clear();
    }
}
