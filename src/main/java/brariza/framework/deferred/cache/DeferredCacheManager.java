package brariza.framework.deferred.cache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import brariza.framework.core.cache.ICache;
import brariza.framework.core.cache.ICacheManager;
import brariza.framework.core.ioc.ComponentRegistry;
import brariza.framework.deferred.IDeferredCacheManager;
import brariza.framework.deferred.IDeferredCacheTargetData;
import brariza.framework.deferred.IDeferredLogManager;
import brariza.framework.deferred.IDeferredLogger;
import brariza.framework.deferred.IDeferredNameAware;
import brariza.framework.integration.db.ISqlManager;

import org.springframework.beans.factory.BeanNameAware;

/**
 * Deferred 컨디션 캐시 매니저.<br>
 * singleton pattern
 *
 */
public class DeferredCacheManager implements IDeferredCacheManager, IDeferredNameAware, Observer, BeanNameAware
{
    /**
     * @return Returns the instance.
     */
    public static IDeferredCacheManager getInstance()
    {
        // Singleton behaviour comes from the component registry, not from this class. Each call
        // returns whatever is registered under COMPONENT_ID.
        return (IDeferredCacheManager) ComponentRegistry.lookup(IDeferredCacheManager.COMPONENT_ID);
    }

    private ISqlManager sqlManager;
    private IDeferredLogManager deferredLogManager;
    private ICacheManager cacheManager;
    private String cacheName = "deferred";
    private IDeferredLogger logger;
    private String beanName;
    /**
     * Set at construction so the value is already meaningful before the first load. It is
     * overwritten after every load.
     */
    private long loadTimeMillis = System.currentTimeMillis();

    /**
     * Each row this statement returns is cast to IDeferredCacheTargetData in loadDataAll().
     */
    private String STMT_ID_LOAD_DATA_ALL = "deferred.cache.SELECT_CATCHE_TARGET_DATA_ALL";

    /**
     * @param sqlManager
     *            the sqlManager to set
     */
    public void setSqlManager(ISqlManager sqlManager)
    {
        this.sqlManager = sqlManager;
    }

    /**
     * @param deferredLogManager
     *            the deferredLogManager to set
     */
    public void setDeferredLogManager(IDeferredLogManager deferredLogManager)
    {
        this.deferredLogManager = deferredLogManager;
    }

    /**
     * @param cacheManager
     *            the cacheManager to set
     */
    public void setCacheManager(ICacheManager cacheManager)
    {
        this.cacheManager = cacheManager;
    }

    /**
     * @param cacheName
     *            the cacheName to set
     */
    public void setCacheName(String cacheName)
    {
        this.cacheName = cacheName;
    }

    /**
     * @param beanName
     *            the beanName to set
     */
    public void setBeanName(String beanName)
    {
        this.beanName = beanName;
    }

    /**
     * @param logger
     *            the logger to set
     */
    public void setLogger(IDeferredLogger logger)
    {
        this.logger = logger;
    }

    /**
     * * @see brariza.framework.deferred.IDeferredNameAware#getName()
     */
    public String getName()
    {
        return this.beanName;
    }

    /**
     * * @see
     * brariza.framework.deferred.IDeferredCacheManager#getLoadTimeMillis()
     */
    public long getLoadTimeMillis()
    {
        return this.loadTimeMillis;
    }

    /**
     * * @see brariza.framework.deferred.IDeferredCacheManager#getTargetAll()
     */
    @SuppressWarnings("unchecked")
    public synchronized List<IDeferredCacheTargetData> getTargetAll()
    {
        List<IDeferredCacheTargetData> targetAll = new ArrayList<IDeferredCacheTargetData>();

        ICache cache = getCache();
        List keys = cache.keys();

        for (Object key : keys)
        {
            // A new list is built on each call in cache.keys() order. The entries themselves are
            // the cached objects.
            targetAll.add((IDeferredCacheTargetData) cache.get(key));
        }

        return targetAll;
    }

    /**
     * Cache 초기화. 1. SQL Manager 유무 확인. 2. Cache Manager 유무 확인. 3. Cache 로드. 4.
     * CacheManager에 Observer 등록.
     * 
     * @throws NullPointerException
     *             the null pointer exception
     */
    @SuppressWarnings("nls")
    public void init()
    {
        // Falls back to the log manager's default logger. If neither the logger nor
        // deferredLogManager is set, this throws NullPointerException.
        if (logger == null)
            logger = this.deferredLogManager.getLogger();

        logger.info(this, "DeferredCacheManager initialize start.");
        // Failing here stops startup before any query runs against a missing collaborator.
        if (sqlManager == null)
        {
            throw new NullPointerException("ISqlManager is null.");
        }

        if (cacheManager == null)
        {
            throw new NullPointerException("ICacheManager is null.");
        }

        // Cache Data Load
        this.loadDataAll(false);
        // Cache Observer 등록.
        cacheManager.addObserver(cacheName, this);
        logger.info(this, "DeferredCacheManager initialize finish.");
    }

    /**
     * 종료 처리. 별도 작업 없음.
     */
    public void destroy()
    {

    }

    /**
     * CacheManager의 update.
     */
    @SuppressWarnings("nls")
    public void update(Observable o, Object value)
    {
        // The notification value must be a String or null. Any other type throws
        // ClassCastException. Null means every cache was cleared, so this one is reloaded as well.
        String removedCacheName = (String) value;

        // removedCacheName이 null : all.
        if (removedCacheName == null || removedCacheName.equals(this.cacheName))
        {
            logger.info(this, "DeferredCacheManager update start.");
            // Clearing before reloading drops conditions that were deleted from the table. The
            // reload holds the lock of getTargetAll(), which never returns a partial list.
            this.loadDataAll(true);

            logger.info(this, "DeferredCacheManager update finish.");
        }
    }

    /**
     * Cache 가져오기.
     * 
     * @return ICache
     */
    protected ICache getCache()
    {
        // The cache is created on first use, so callers never get a null cache from this method.
        ICache cache = cacheManager.getCache(cacheName);
        if (cache == null)
        {
            cacheManager.addCache(cacheName);
            cache = cacheManager.getCache(cacheName);
        }
        return cache;
    }

    /**
     * 컨디션 테이블을 기반으로 캐시를 로딩한다.
     * 
     * @param removeAll
     */
    @SuppressWarnings({ "nls", "unchecked" })
    private synchronized void loadDataAll(boolean removeAll)
    {
        ICache cache = getCache();
        if (removeAll)
            cache.removeAll();

        logger.info(this, "DeferredCacheManager data loading from DB start.");

        // No parameters are passed, so the statement loads every condition row.
        Map param = new HashMap(0);

        List<IDeferredCacheTargetData> list = sqlManager.queryForList(STMT_ID_LOAD_DATA_ALL, param);

        if (logger.isInfoEnabled())
            logger.info(this, "DeferredCacheManager data loading count = " + (list == null ? 0 : list.size()));

        if (list != null)
        {
            for (IDeferredCacheTargetData data : list)
            {
                // Rows are keyed by condition id. When the result has duplicate ids, the last row
                // wins.
                cache.put(data.getConditionId(), data);
                logger.info(this, "DeferredCacheManager add DeferredCacheTargetData in Cache=" + data);
            }
        }

        // Updated even when the query returns null or no rows, so it records the last load
        // attempt, not the last data change.
        loadTimeMillis = System.currentTimeMillis();
        logger.info(this, "DeferredCacheManager data loading from DB finish.");
    }
}
