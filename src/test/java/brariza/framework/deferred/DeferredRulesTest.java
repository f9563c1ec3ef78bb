/*
 * Unit tests with no context or database: when a condition counts as enabled for an instance, how
 * DefaultTargetCheckManager merges the lists from its checkers, and how DeferredStatus resolves
 * ids.
 */
package brariza.framework.deferred;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import brariza.framework.deferred.cache.DeferredCacheTargetData;
import brariza.framework.deferred.checker.DefaultTargetCheckManager;

/**
 * Rules the jobs rest on: which condition is enabled, the merge of the checkers' targets, and
 * status lookup by id.
 */
public class DeferredRulesTest {

	/**
	 * A condition with only the enabled flag and the instance list set, the two inputs of
	 * isConditionEnabled.
	 */
	private static DeferredCacheTargetData condition(String yn, String wasInstanceId) {
		DeferredCacheTargetData data = new DeferredCacheTargetData();
		data.setConditionYn(yn);
		data.setWasInstanceId(wasInstanceId);
		return data;
	}

	@Test
	public void conditionEnabled() {
		// A condition is enabled only when the flag is exactly "Y" and the list is "*" or names
		// the instance once spaces are trimmed.
		assertTrue(condition("Y", "*").isConditionEnabled("WAS1"));
		assertTrue(condition("Y", " WAS2 , WAS1 ").isConditionEnabled("WAS1"));
		assertFalse(condition("Y", "WAS2").isConditionEnabled("WAS1"));
		// "*" counts only as the whole value; inside a list it does not match WAS2.
		assertFalse(condition("Y", "WAS1,*").isConditionEnabled("WAS2"));
		assertFalse(condition("Y", null).isConditionEnabled("WAS1"));
		assertFalse(condition("y", "*").isConditionEnabled("WAS1"));
		assertFalse(condition("N", "WAS1").isConditionEnabled("WAS1"));
		assertFalse(condition(null, "*").isConditionEnabled("WAS1"));
	}

	@Test
	public void targetCheckManagerMergesWithoutDuplicates() {
		DefaultTargetCheckManager manager = new DefaultTargetCheckManager();
		// With no checkers set, the result is an empty list, not null.
		assertEquals(Arrays.asList(), manager.getTargetList(null));
		IDeferredTargetChecker first = source -> Arrays.asList("B", "A", "B");
		IDeferredTargetChecker none = source -> null;
		IDeferredTargetChecker second = source -> Arrays.asList("C", "A");
		manager.setDeferredTargetCheckerList(Arrays.asList(first, none, second));
		// Merged in order of first appearance, with duplicates dropped and the null result
		// skipped: B,A,B then C,A gives B,A,C.
		assertEquals(Arrays.asList("B", "A", "C"), manager.getTargetList(null));
	}

	@Test
	public void statusById() {
		// A known id returns the shared constant.
		assertSame(DeferredStatus.LOST_SEQ, DeferredStatus.get("L"));
		// An unknown id builds a new status on each call, shown as "[Z]:Z"; two of them are equal
		// by id, and equals also accepts an id string.
		DeferredStatus unknown = DeferredStatus.get("Z");
		assertEquals("[Z]:Z", unknown.toString());
		assertNotSame(unknown, DeferredStatus.get("Z"));
		assertTrue(unknown.equals(DeferredStatus.get("Z")));
		assertFalse(unknown.equals((DeferredStatus) null));
		assertTrue(DeferredStatus.FAIL.equals("F"));
	}
}
