/*
 * Checks DeferredManager's start, standby and active switching, reported information, operator
 * controls and shutdown. The manager is fetched through ComponentRegistry each time, so calls
 * reach the context currently running. Information comes back as a map whose values are strings,
 * with a "processors" list of maps keyed by "id". The tests lean on prepare's short intervals and
 * 100 ms startup delay, and on several tests changing the startup delay or heartbeat retry count
 * after prepare but before the context starts.
 */
package brariza.framework.deferred;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import brariza.framework.core.ioc.ComponentRegistry;
import brariza.framework.deferred.processor.DeferredProcessor;

/**
 * Start, monitoring, operator controls and shutdown of DeferredManager, reached as an
 * operator's console reaches it: through ComponentRegistry.
 */
public class DeferredManagerTest extends DeferredTestSupport {
	/**
	 * The reply when the instance is not runnable, and also, in standby, for start and
	 * single-processor init.
	 */
	private static final String NOT_RUNNING = "This is not deferred running system.";

	private static IDeferredManager manager() {
		return (IDeferredManager) ComponentRegistry.lookup("deferredManager");
	}

	/**
	 * Finds a processor's information map by id; an unknown id fails the test with that id as its
	 * message.
	 */
	@SuppressWarnings("unchecked")
	private static Map<String, String> processor(String id) {
		for (Map<String, String> info : (List<Map<String, String>>) manager().getInformation().get("processors")) {
			if (id.equals(info.get("id"))) {
				return info;
			}
		}
		throw new AssertionError(id);
	}

	@Test
	public void runnableInstanceStartsProcessorsInStandby() throws Exception {
		prepare("WAS1");
		// no active check during this test
		System.setProperty("deferred.heartbeatRetryCount", "100000");
		context = start();
		// started turns true only after the delayed startup has run.
		await("started", () -> manager().isStarted());
		assertTrue(manager().isRunnable());
		assertFalse(manager().isActive());
		// Both processors are running yet in standby, because the instance never became active.
		for (String id : Arrays.asList("deferredProcessor", "deferredReProcessor")) {
			assertEquals("true", processor(id).get("running"));
			assertEquals("true", processor(id).get("standby"));
		}
		// One heartbeat row for WAS1 shows the monitor is running.
		assertEquals(1, query("SELECT * FROM DEFERRED_HEARTBEAT WHERE WAS_INSTANCE_ID = 'WAS1'").size());
	}

	@Test
	public void activatedDuringStartupDelayStartsOneSetOfWorkers() throws Exception {
		prepare("WAS1");
		// A 500 ms delay leaves time to call doActive before the delayed start runs.
		System.setProperty("deferred.startupDelay", "500");
		context = start();
		manager().doActive();
		// the delayed start starts the monitor after it has asked the processors to start
		await("monitor started", () -> query("SELECT * FROM DEFERRED_HEARTBEAT").size() == 1);
		// Exactly two workers: activation during the delay, followed by the delayed start, must
		// not start a second set.
		await("two workers", () -> Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.getName().startsWith("deferredProcessor-worker-")).count() == 2);
		assertEquals("false", processor("deferredProcessor").get("standby"));
	}

	@Test
	public void closedDuringStartupDelayStartsNothing() throws Exception {
		prepare("WAS1");
		System.setProperty("deferred.startupDelay", "300");
		context = start();
		DeferredProcessor processor = context.getBean("deferredProcessor", DeferredProcessor.class);
		// Closing inside the 300 ms delay, then sleeping past it, shows the delayed start neither
		// starts the processor nor writes a heartbeat.
		context.close();
		Thread.sleep(800);
		assertFalse(processor.isRunning());
		assertEquals(0, query("SELECT * FROM DEFERRED_HEARTBEAT").size());
	}

	@Test
	public void instanceWithoutDeferredFlagStartsNothing() throws Exception {
		// With DEFERRED_YN set to 'N', WAS2 is not runnable.
		prepare("WAS2", "UPDATE WAS_INSTANCE SET DEFERRED_YN = 'N' WHERE WAS_INSTANCE_ID = 'WAS2'");
		context = start();
		Thread.sleep(500);
		assertFalse(manager().isRunnable());
		assertFalse(manager().isStarted());
		assertEquals("false", processor("deferredProcessor").get("running"));
		assertEquals(0, query("SELECT * FROM DEFERRED_HEARTBEAT").size());
		// Every form of start, init and stop is refused with the same message.
		assertEquals(NOT_RUNNING, manager().startProcessor(true, false, null));
		assertEquals(NOT_RUNNING, manager().initProcessor(true, false, null));
		assertEquals(NOT_RUNNING, manager().stopProcessor(false, false, "deferredProcessor"));
	}

	@Test
	public void information() throws Exception {
		prepare("WAS1");
		context = startActive();
		Map<String, Object> info = manager().getInformation();
		assertEquals("true", info.get("runnable"));
		assertEquals("true", info.get("active"));
		assertEquals("true", info.get("started"));
		assertEquals("false", info.get("standby"));
		assertEquals("WAS1", info.get("activeInstance"));
		// Both sample instances are listed as runnable, while only WAS1 is active.
		assertEquals(Arrays.asList("WAS1", "WAS2"), info.get("runnableInstance"));
		assertEquals("false", processor("deferredProcessor").get("reprocess"));
		assertEquals("true", processor("deferredReProcessor").get("reprocess"));
		assertEquals("3", processor("deferredReProcessor").get("failRetryCnt"));
		assertEquals("true", processor("deferredReProcessor").get("active"));
	}

	@Test
	public void operatorControls() throws Exception {
		prepare("WAS1");
		context = startActive();
		IDeferredManager manager = manager();

		// With the first flag true, a call acts on every processor of the kind the second flag
		// picks (true picks the reprocessor) and names it in its reply; with it false, the id
		// picks a single processor and the reply is "success.".
		assertEquals("success.", manager.stopProcessor(false, false, "deferredProcessor"));
		assertEquals("true", processor("deferredProcessor").get("standby"));
		transLog("1,TX200,BR");
		Thread.sleep(400);
		// While the processor is in standby, row 1 stays unprocessed for 400 ms, four of its run
		// intervals.
		assertEquals(null, deferredLog(1, "DTX200"));
		assertEquals("DeferredProcessor all starting.", manager.startProcessor(true, false, null));
		awaitLog(1, "DTX200", "S/");

		assertEquals("DeferredReProcessor all stopping.", manager.stopProcessor(true, true, null));
		assertEquals("true", processor("deferredReProcessor").get("standby"));
		// Stopping the reprocessors leaves the processor active.
		assertEquals("false", processor("deferredProcessor").get("standby"));
		assertEquals("DeferredReProcessor all starting.", manager.startProcessor(true, true, null));
		assertEquals("DeferredProcessor all stopping.", manager.stopProcessor(true, false, null));
		assertEquals("true", processor("deferredProcessor").get("standby"));
		assertEquals("success.", manager.startProcessor(false, false, "deferredReProcessor"));
		assertEquals("DeferredProcessor all initialize.", manager.initProcessor(true, false, null));
		assertEquals("DeferredReProcessor all initialize.", manager.initProcessor(true, true, null));
		assertEquals("success.", manager.initProcessor(false, false, "deferredProcessor"));
		assertEquals("Deferred(Re)Processor does not exist.", manager.stopProcessor(false, false, "nothing"));
		// Unknown ids get different wording from stop and from start.
		assertEquals("Deferred(Re)Processor is not exist.", manager.startProcessor(false, false, "nothing"));

		manager.doStandby();
		assertTrue(manager.isStandby());
		assertEquals("true", processor("deferredReProcessor").get("standby"));
		assertEquals(NOT_RUNNING, manager.startProcessor(true, false, null));
		assertEquals(NOT_RUNNING, manager.initProcessor(false, false, "deferredProcessor"));
		// initializing all needs only a runnable instance
		assertEquals("DeferredProcessor all initialize.", manager.initProcessor(true, false, null));
		// Becoming active takes both processors out of standby.
		manager.doActive();
		assertTrue(manager.isActive());
		assertEquals("false", processor("deferredProcessor").get("standby"));
		assertEquals("false", processor("deferredReProcessor").get("standby"));
	}

	@Test
	public void destroyDrainsQueuesAndStopsThreads() throws Exception {
		prepare("WAS1");
		context = startActive();
		// Forty TX100/IB rows, each giving two targets, so the queues are still full when the
		// context closes.
		for (int i = 1; i <= 40; i++) {
			transLog(i + ",TX100,IB");
		}
		awaitLog(1, "DTX100", "S/");
		IDeferredManager manager = manager();
		DeferredProcessor processor = context.getBean("deferredProcessor", DeferredProcessor.class);
		context.close();
		// close returns once the processors have run their queues and released their workers
		assertFalse(processor.isRunning());
		// close returns only after the queue has drained.
		assertEquals(0, processor.activeQueueSize());
		await("threads stopped", () -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getName().startsWith("deferred") || t.getName().startsWith("BRARIZA")));
		// No row is left waiting in status Q.
		assertEquals(0, query("SELECT * FROM DEFERRED_LOG WHERE STATUS = 'Q'").size());
		assertTrue(((List<?>) manager.getInformation().get("processors")).isEmpty());
		// the monitor has ended: no more heartbeats
		Object heartbeat = query("SELECT HEART_BEAT_TIME FROM DEFERRED_HEARTBEAT").get(0).get("HEART_BEAT_TIME");
		Thread.sleep(300);
		// Heartbeats run every 100 ms, so an unchanged time after 300 ms shows the monitor has
		// stopped.
		assertEquals(heartbeat, query("SELECT HEART_BEAT_TIME FROM DEFERRED_HEARTBEAT").get(0).get("HEART_BEAT_TIME"));
	}
}
