/*
 * Checks the deferred condition cache and the target checker that reads from it. Each test builds
 * a fresh database with prepare and waits for an active instance with startActive. Clearing the
 * "deferred" cache, or clearing with a null name, reloads the conditions from the database, while
 * clearing any other cache name leaves them as they were loaded. A rebuild that happens during a
 * check must not disturb the check already in progress. The data viewer must write one
 * tab-separated line for each condition.
 */
package brariza.framework.deferred;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;

import org.junit.Test;

import brariza.framework.core.cache.ICache;
import brariza.framework.core.cache.ICacheManager;
import brariza.framework.deferred.cache.DeferredCacheDataViewer;
import brariza.framework.deferred.cache.DeferredCacheManager;
import brariza.framework.deferred.checker.DefaultTargetCheckManager;

/**
 * The condition cache: loading, reloading on clear, the target checker following it, and the
 * cache data viewer.
 */
public class DeferredCacheTest extends DeferredTestSupport {
	/**
	 * Only TR_CD and CH_CD are set, because these are the two fields the sample conditions test; a
	 * null chCd still puts the key, with a null value.
	 */
	private static Map<String, String> row(String trCd, String chCd) {
		Map<String, String> row = new HashMap<String, String>();
		row.put("TR_CD", trCd);
		row.put("CH_CD", chCd);
		return row;
	}

	@Test
	public void conditionsLoadedAtInitAndReloadedOnClear() throws Exception {
		prepare("WAS1");
		context = startActive();
		IDeferredCacheManager cacheManager = DeferredCacheManager.getInstance();
		IDeferredTargetCheckManager checkManager = DefaultTargetCheckManager.getInstance();
		// getInstance must hand back the very objects the context created, so static callers and
		// context beans share one cache and one checker.
		assertSame(context.getBean("nc.deferred.DeferredCacheManager"), cacheManager);
		assertSame(context.getBean("nc.deferred.TargetCheckManager"), checkManager);
		// Three conditions are counted even though C003 starts switched off, so getTargetAll holds
		// every row, whether or not it is enabled.
		assertEquals(3, cacheManager.getTargetAll().size());
		// Only C001 (TX100 and IB) matches, and its targets come back in the order they are
		// listed.
		assertEquals(Arrays.asList("DTX100", "DTX101"), checkManager.getTargetList(row("TX100", "IB")));
		// a row that lacks a field of the condition does not match
		assertEquals(Arrays.asList(), checkManager.getTargetList(row("TX100", null)));

		// These updates change the database only; nothing shows until the "deferred" cache is
		// cleared.
		update("UPDATE DEFERRED_CONDITION SET CNDTN_YN = 'N' WHERE CNDTN_ID = 'C001'");
		update("UPDATE DEFERRED_CONDITION SET CNDTN_YN = 'Y' WHERE CNDTN_ID = 'C003'");
		update("UPDATE DEFERRED_CONDITION SET WAS_INST_ID = 'WAS2' WHERE CNDTN_ID = 'C002'");
		ICacheManager caches = context.getBean(ICacheManager.class);
		// Clearing an unrelated cache name does not reload the conditions, so the old C001 result
		// still holds.
		caches.clear("other");
		assertEquals(Arrays.asList("DTX100", "DTX101"), checkManager.getTargetList(row("TX100", "IB")));

		// The 5 ms sleep makes sure a later reload records a load time strictly greater than this
		// one.
		long loaded = cacheManager.getLoadTimeMillis();
		Thread.sleep(5);
		// After the reload C001 is off and C003 is on, so TX100/IB matches nothing and TX100/MB
		// matches DTX300.
		caches.clear("deferred");
		assertEquals(3, cacheManager.getTargetAll().size());
		assertEquals(Arrays.asList(), checkManager.getTargetList(row("TX100", "IB")));
		assertEquals(Arrays.asList("DTX300"), checkManager.getTargetList(row("TX100", "MB")));
		// C002 names only WAS2 now
		assertEquals(Arrays.asList(), checkManager.getTargetList(row("TX200", "BR")));

		update("DELETE FROM DEFERRED_CONDITION WHERE CNDTN_ID = 'C003'");
		Thread.sleep(5);
		// A null name clears every cache, which reloads the conditions; with C003 deleted, 2
		// remain.
		caches.clear(null);
		assertEquals(2, cacheManager.getTargetAll().size());
		assertEquals(Arrays.asList(), checkManager.getTargetList(row("TX100", "MB")));
		assertEquals(true, cacheManager.getLoadTimeMillis() > loaded);
	}

	@Test
	public void conditionsRebuiltWhileAnotherThreadChecksThem() throws Exception {
		prepare("WAS1");
		context = startActive();
		IDeferredTargetCheckManager checkManager = DefaultTargetCheckManager.getInstance();
		CountDownLatch checking = new CountDownLatch(1);
		CountDownLatch release = new CountDownLatch(1);
		// reading a field of this row waits, so the first condition is being checked meanwhile
		Map<String, String> waitingRow = new HashMap<String, String>(row("TX100", "IB")) {
			public String get(Object key) {
				// Tells the main thread that evaluation has begun.
				checking.countDown();
				try {
					release.await();
				} catch (InterruptedException e) {
				}
				return super.get(key);
			}
		};
		FutureTask<List<String>> first = new FutureTask<List<String>>(() -> checkManager.getTargetList(waitingRow));
		new Thread(first).start();
		// Waits until the first check is inside evaluation before the cache is cleared under it.
		checking.await();
		context.getBean(ICacheManager.class).clear("deferred");
		Thread second = new Thread(() -> checkManager.getTargetList(row("TX200", "BR")));
		second.start();
		// The bounded join keeps the test from hanging if the second check waits on the rebuild
		// while the first is still blocked.
		second.join(300);
		release.countDown();
		// The interrupted check still returns C001's targets, so clearing the cache did not break
		// a check already running.
		assertEquals(Arrays.asList("DTX100", "DTX101"), first.get());
		second.join();
	}

	@Test
	public void viewerWritesOneRowPerCondition() throws Exception {
		prepare("WAS1");
		context = startActive();
		ICache cache = context.getBean(ICacheManager.class).getCache("deferred");
		DeferredCacheDataViewer viewer = new DeferredCacheDataViewer();
		// The element count equals the number of conditions, 3 in the sample data.
		assertEquals(3, viewer.getElementCount(cache));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		viewer.writeData(cache, out);
		// The header comes first, then one line for each condition, in id order; FWK_NODE_ID shows
		// "*" or the instance list exactly as stored.
		assertEquals("ID\tNAME\tFWK_NODE_ID\tTARGET_TX_ID\tEXPRESSION\n"
				+ "C001\tInternet banking transfer\t*\tDTX100,DTX101\tTR_CD == 'TX100' and CH_CD == 'IB'\n"
				+ "C002\tAccount opening\tWAS1,WAS2\tDTX200\tTR_CD == 'TX200'\n"
				+ "C003\tMobile notice (off)\t*\tDTX300\tCH_CD == 'MB'\n", out.toString(StandardCharsets.UTF_8));
	}
}
