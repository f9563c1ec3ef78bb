package brariza.framework.deferred.cache;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import brariza.framework.core.cache.ICache;
import brariza.framework.core.cache.internal.DefaultCacheDataViewer;

/**
 * Deferred Cache Viewer
 *
 */
public class DeferredCacheDataViewer extends DefaultCacheDataViewer
{
	/**
	 * 캐시 사이즈를 가져온다.
	 * @param cache the cache
	 * @return the long
	 */
	public long getElementCount(ICache cache)
	{
		return cache.getElementCount();
	}
	
	/**
	 * 캐시 데이터를 stream에 write한다.
	 * @param cache the cache
	 * @param out the out
	 * @throws IOException the IO exception
	 */
	@SuppressWarnings("nls")
	public void writeData(ICache cache, OutputStream out) throws IOException
	{		
		StringBuilder buff = new StringBuilder(512);
		// Header row. The column order must match the values written for each entry below, and
		// FWK_NODE_ID holds the WAS instance id.
		this.write(out, buff, new Object[] { "ID", "NAME", "FWK_NODE_ID", "TARGET_TX_ID", "EXPRESSION" });
		
		List<Object> keys = cache.keys();
		
		for (Object key : keys)
		{
			// Every cache value must be a DeferredCacheTargetData. Any other type makes this cast
			// throw ClassCastException.
			DeferredCacheTargetData entity = (DeferredCacheTargetData) cache.getQuiet(key);
			this.write(out, buff, new Object[] { entity.getConditionId(),
					entity.getConditionName(), entity.getWasInstanceId(), 
					entity.getTargetTxIdList(), entity.getConditionSyntax() });
		}
	}
}
