/*
 * Coordinates this instance's deferred processors and reprocessors with the other instances of a
 * cluster. init reads the instance list and decides whether this instance may run at all. If it
 * may, a thread waits startupDelay, starts every processor with the standby flag set, and launches
 * ActiveMonitor. ActiveMonitor keeps a heartbeat through DeferredActiveCluster and periodically
 * asks which instance is active, then calls doActive or doStandby. Management calls act on one
 * processor or on all of them, but only while this instance is runnable, and most also require it
 * to be active. destroy ends both threads before it destroys the processors, and the setters must
 * run before init.
 */
package brariza.framework.deferred.manager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import brariza.framework.core.parameter.IWasInstanceManager;
import brariza.framework.core.parameter.WasInstance;
import brariza.framework.core.util.BaseUtils;
import brariza.framework.deferred.IDeferredLogManager;
import brariza.framework.deferred.IDeferredLogger;
import brariza.framework.deferred.IDeferredManager;
import brariza.framework.deferred.IDeferredNameAware;
import brariza.framework.deferred.cluster.DeferredActiveCluster;
import brariza.framework.deferred.log.DeferredLogManager;
import brariza.framework.deferred.processor.DeferredProcessor;
import brariza.framework.integration.db.ISqlManager;

public class DeferredManager implements IDeferredManager, IDeferredNameAware {

	/**
	 * Milliseconds the delayed starter sleeps before doInit; it is read when that thread runs, so
	 * it must be set before init.
	 */
	private long startupDelay = 60000L;

	/**
	 * Sleep between monitor loops in milliseconds. ActiveMonitor copies it when it is built, so a
	 * later change has no effect on a running monitor.
	 */
	private long heartbeatInterval;
	/**
	 * Number of heartbeat loops between active checks, and also the multiplier for the check
	 * window: 5000 ms and 3 give a 15000 ms window.
	 */
	private int heartbeatRetryCount;

	private IWasInstanceManager wasInstanceManager;
	private IDeferredLogManager deferredLogManager;
	private ISqlManager sqlManager;

	/**
	 * Keyed by processor id. A later processor with the same id replaces an earlier one when the
	 * list is set.
	 */
	private Map<String, DeferredProcessor> deferredProcessorMap;
	private Map<String, DeferredProcessor> deferredReProcessorMap;

	private IDeferredLogger logger;
	/**
	 * Filled by loadRunnableInstance with the ids of instances whose deferred flag is "Y" in any
	 * letter case.
	 */
	private List<String> runnableInstance; // Deferred 기동여부 확인용
	private String myInstanceId;

	/**
	 * Set once in init and read by every management call as its first gate.
	 */
	private boolean runnable;
	// Set by the delayed start and the monitor thread, read by management calls on other threads.
	private volatile boolean started;
	private volatile boolean active;
	private volatile boolean destroyed;
	/**
	 * Last active instance id seen by ActiveMonitor, which is its only writer. It stays null until
	 * a check returns an id.
	 */
	private String activeInstanceId;

	private Thread delayStarter;
	private Thread activeMonitor;

	public String getName() {
		return DeferredManager.class.getSimpleName();
	}

	/**
	 * myInstanceId must be set before loadRunnableInstance, because runnable is decided by finding
	 * this id in the loaded list.
	 */
	public void init() {
		logger = deferredLogManager.getLogger("deferred");
		myInstanceId = BaseUtils.getFwkId();
		loadRunnableInstance();

		logger.info(this, "@@ Runnable system is [" + runnableInstance + "]");
		logger.info(this, "@@ This system [" + myInstanceId + "] is " + (runnable ? "" : "not ") + "runnable.");
		logger.info(this, "   - DeferredLogManager=" + deferredLogManager);
		logger.info(this, "   - DeferredProcessors=" + deferredProcessorMap);

		// When this instance is not runnable, no thread starts, no processor ever starts, and
		// destroy has nothing to destroy.
		if (isRunnable()) {
			// Processors start only after startupDelay, 60000 ms unless set. An interrupt cuts the
			// wait short; doInit then runs unless destroy has been called.
			delayStarter = new Thread() {
				public void run() {
					logger.info(DeferredManager.this, "DeferredDelayStarter started. delay time is " + startupDelay + "ms.");
					try {
						sleep(startupDelay);
					} catch (InterruptedException e) {
					}
					if (!destroyed) {
						doInit();
					}
				}
			};
			delayStarter.start();
		}
	}

	public void destroy() {
		logger.info(this, ">> Destroy.");
		// The delayed start and then the monitor end first, so that neither starts or switches a
		// processor while the processors are destroyed.
		destroyed = true;
		waitUntilEnded(delayStarter);
		waitUntilEnded(activeMonitor);
		// If destroy comes before the delayed start has run, started is still false and the
		// processors were never started, so they are left alone.
		if (isRunnable() && isStarted()) {
			// Processors are destroyed before reprocessors, the reverse of the order doStart uses.
			// Each processor is waited for in turn, so the total wait is the sum of their drain
			// times.
			if (deferredProcessorMap != null) {
				Iterator<String> keys = deferredProcessorMap.keySet().iterator();
				String key = null;
				DeferredProcessor dp = null;
				while (keys.hasNext()) {
					key = keys.next();
					dp = deferredProcessorMap.get(key);
					dp.pleaseDestroy();
					waitUntilReleased(dp);
					logger.info(this, "DeferredProcessor[" + key + "] destroy.");
				}
				deferredProcessorMap.clear();
			}
			if (deferredReProcessorMap != null) {
				Iterator<String> keys = deferredReProcessorMap.keySet().iterator();
				String key = null;
				DeferredProcessor dp = null;
				while (keys.hasNext()) {
					key = keys.next();
					dp = deferredReProcessorMap.get(key);
					dp.pleaseDestroy();
					waitUntilReleased(dp);
					logger.info(this, "DeferredReProcessor[" + key + "] destroy.");
				}
				deferredReProcessorMap.clear();
			}
		}
		logger.info(this, "<< Destroy.");
	}

	/**
	 * pleaseDestroy returns at once; this waits until the processor has run what is left in its
	 * queue, so that work still runs while the other components of the context are there.
	 */
	private void waitUntilReleased(DeferredProcessor dp) {
		// Polls every 100 ms. An interrupt ends the wait early and leaves the processor still
		// running.
		while (dp.isRunning()) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/**
	 * The interrupt wakes the sleep in the starter or monitor thread, which then sees destroyed
	 * and ends. An interrupt of the caller during join is swallowed and the wait is given up.
	 */
	private void waitUntilEnded(Thread thread) {
		if (thread != null) {
			thread.interrupt();
			try {
				thread.join();
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Every processor starts in standby first, so none does active work until the monitor has
	 * decided which instance is active.
	 */
	private void doInit() {
		doStart(true);

		doActiveMonitoring();
	}

	/**
	 * Reprocessors start before processors, and each gets a logger named by its lowercased id.
	 * started is set only after both maps are done.
	 */
	private void doStart(boolean standby) {
		logger.info(this, ">> Start-up.");
		if (deferredReProcessorMap != null) {
			Iterator<String> keys = deferredReProcessorMap.keySet().iterator();
			String key = null;
			DeferredProcessor dp = null;
			while (keys.hasNext()) {
				key = keys.next();
				dp = deferredReProcessorMap.get(key);
				dp.setLogger(deferredLogManager.getLogger(dp.getId().toLowerCase()));

				dp.pleaseStart(standby);
				logger.info(this, "DeferredReProcessor[" + key + "] start-up.");
			}
		}
		if (deferredProcessorMap != null) {
			Iterator<String> keys = deferredProcessorMap.keySet().iterator();
			String key = null;
			DeferredProcessor dp = null;
			while (keys.hasNext()) {
				key = keys.next();
				dp = deferredProcessorMap.get(key);
				dp.setLogger(deferredLogManager.getLogger(dp.getId().toLowerCase()));

				dp.pleaseStart(standby);
				logger.info(this, "DeferredProcessor[" + key + "] start-up.");
			}
		}
		started = true;
		logger.info(this, "<< Start-up.");
	}

	private void doActiveMonitoring() {
		activeMonitor = new Thread(new ActiveMonitor());
		activeMonitor.start();
	}

	/**
	 * active is set first, so management calls see the new role while the processors switch. If
	 * nothing has started yet, the processors start directly with standby false; otherwise
	 * reprocessors, then processors, are asked to become active.
	 */
	public void doActive() {
		active = true;
		if (!isStarted()) {
			logger.info(this, ">> Start-up & Active. ");
			doStart(false);
			logger.info(this, "<< Start-up & Active. ");
		} else {
			logger.info(this, ">> Active. ");
			if (deferredReProcessorMap != null) {
				Iterator<String> keys = deferredReProcessorMap.keySet().iterator();
				String key = null;
				DeferredProcessor dp = null;
				while (keys.hasNext()) {
					key = keys.next();
					dp = deferredReProcessorMap.get(key);
					dp.pleaseActive();
					logger.info(this, "DeferredReProcessor[" + key + "] please active.");
				}
			}
			if (deferredProcessorMap != null) {
				Iterator<String> keys = deferredProcessorMap.keySet().iterator();
				String key = null;
				DeferredProcessor dp = null;
				while (keys.hasNext()) {
					key = keys.next();
					dp = deferredProcessorMap.get(key);
					dp.pleaseActive();
					logger.info(this, "DeferredProcessor[" + key + "] please active.");
				}
			}
			logger.info(this, "<< Active. ");
		}
	}

	/**
	 * The reverse order of doActive is used: processors are asked to stand by before reprocessors.
	 * Before a start only the flag changes, so a later doStart begins them from the active value.
	 */
	public void doStandby() {
		active = false;
		logger.info(this, ">> Standby. ");
		if (!isStarted()) {
			logger.info(this, ">>>> Not Started. ");
		} else {
			if (deferredProcessorMap != null) {
				Iterator<String> keys = deferredProcessorMap.keySet().iterator();
				String key = null;
				DeferredProcessor dp = null;
				while (keys.hasNext()) {
					key = keys.next();
					dp = deferredProcessorMap.get(key);
					dp.pleaseStandby();
					logger.info(this, "DeferredProcessor[" + key + "] please standby.");
				}
			}
			if (deferredReProcessorMap != null) {
				Iterator<String> keys = deferredReProcessorMap.keySet().iterator();
				String key = null;
				DeferredProcessor dp = null;
				while (keys.hasNext()) {
					key = keys.next();
					dp = deferredReProcessorMap.get(key);
					dp.pleaseStandby();
					logger.info(this, "DeferredReProcessor[" + key + "] please standby.");
				}
			}
		}
		logger.info(this, "<< Standby. ");
	}

	public boolean isRunnable() {
		return runnable;
	}

	public boolean isStarted() {
		return started;
	}

	public boolean isActive() {
		return active;
	}

	/**
	 * Simply the inverse of active, so it is also true before any processor has started.
	 */
	public boolean isStandby() {
		return !active;
	}

	public List<String> getRunnableInstance() {
		return runnableInstance;
	}

	public String getActiveInstance() {
		return activeInstanceId;
	}

	public void setStartupDelay(long startupDelay) {
		this.startupDelay = startupDelay;
	}

	public void setHeartbeatInterval(long heartbeatInterval) {
		this.heartbeatInterval = heartbeatInterval;
	}

	public void setHeartbeatRetryCount(int heartbeatRetryCount) {
		this.heartbeatRetryCount = heartbeatRetryCount;
	}

	public void setWasInstanceManager(IWasInstanceManager wasInstanceManager) {
		this.wasInstanceManager = wasInstanceManager;
	}

	public void setSqlManager(ISqlManager sqlManager) {
		this.sqlManager = sqlManager;
	}

	public void setDeferredLogManager(DeferredLogManager deferredLogManager) {
		this.deferredLogManager = deferredLogManager;
	}

	/**
	 * Always replaces the map, and a null list gives an empty map rather than null.
	 */
	public void setDeferredProcessorList(List<DeferredProcessor> deferredProcessorList) {
		deferredProcessorMap = new HashMap<String, DeferredProcessor>();
		if (deferredProcessorList != null) {
			for (DeferredProcessor dp : deferredProcessorList) {
				deferredProcessorMap.put(dp.getId(), dp);
			}
		}
	}

	public void setDeferredReProcessorList(List<DeferredProcessor> deferredReProcessorList) {
		deferredReProcessorMap = new HashMap<String, DeferredProcessor>();
		if (deferredReProcessorList != null) {
			for (DeferredProcessor dp : deferredReProcessorList) {
				deferredReProcessorMap.put(dp.getId(), dp);
			}
		}
	}

	/**
	 * Flags are stored as strings. The processors list holds each processor's own information map,
	 * with processors first and then reprocessors.
	 */
	public Map<String, Object> getInformation() {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		if (deferredProcessorMap != null) {
			for (Iterator<DeferredProcessor> e = deferredProcessorMap.values().iterator(); e.hasNext();) {
				list.add(e.next().getInformation());
			}
		}
		if (deferredReProcessorMap != null) {
			for (Iterator<DeferredProcessor> e = deferredReProcessorMap.values().iterator(); e.hasNext();) {
				list.add(e.next().getInformation());
			}
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("runnable", isRunnable() + "");
		map.put("active", isActive() + "");
		map.put("started", isStarted() + "");
		map.put("standby", isStandby() + "");
		map.put("activeInstance", getActiveInstance());
		map.put("runnableInstance", getRunnableInstance());
		map.put("processors", list);
		return map;
	}

	/**
	 * With all false, the reprocessor flag is ignored and the id is looked up in the processor map
	 * first, then the reprocessor map.
	 */
	public String initProcessor(boolean all, boolean reprocessor, String processorName) {
		if (all) {
			if (reprocessor) {
				return initReProcessorAll();
			} else {
				return initProcessorAll();
			}
		} else {
			return initProcessor(processorName);
		}
	}

	public String startProcessor(boolean all, boolean reprocessor, String processorName) {
		if (all) {
			if (reprocessor) {
				return startReProcessorAll();
			} else {
				return startProcessorAll();
			}
		} else {
			return startProcessor(processorName);
		}
	}

	public String stopProcessor(boolean all, boolean reprocessor, String processorName) {
		if (all) {
			if (reprocessor) {
				return stopReProcessorAll();
			} else {
				return stopProcessorAll();
			}
		} else {
			return stopProcessor(processorName);
		}
	}

	/**
	 * Ids are sorted so that processors are asked in alphabetical order. Stop and start here only
	 * switch between standby and active; nothing is destroyed. The result stays null when the map
	 * was never set.
	 */
	private String startProcessorAll() {
		logger.info(this, "DeferredProcessor all start request.");
		String result = null;
		if (isRunnable() && isActive()) {
			if (deferredProcessorMap != null) {
				List<String> ids = new ArrayList<String>(deferredProcessorMap.keySet());
				Collections.sort(ids);
				DeferredProcessor dp = null;
				for (String id : ids) {
					logger.info(this, "DeferredProcessor[" + id + "] start request.");
					dp = deferredProcessorMap.get(id);
					dp.pleaseActive();
					logger.info(this, "DeferredProcessor[" + id + "] start finish.");
				}
				result = "DeferredProcessor all starting.";
			}
		} else {
			result = "This is not deferred running system.";
		}
		logger.info(this, "DeferredProcessor all start request finish. " + result);
		return result;
	}

	/**
	 * Unlike initProcessor for a single id, this requires only runnable, not active, so it also
	 * works on a standby instance.
	 */
	private String initProcessorAll() {
		logger.info(this, "DeferredProcessor all initialization request.");
		String result = null;
		if (isRunnable()) {
			if (deferredProcessorMap != null) {
				List<String> ids = new ArrayList<String>(deferredProcessorMap.keySet());
				Collections.sort(ids);
				DeferredProcessor dp = null;
				for (String id : ids) {
					logger.info(this, "DeferredProcessor[" + id + "] initialization request.");
					dp = deferredProcessorMap.get(id);
					dp.pleaseInit();
					logger.info(this, "DeferredProcessor[" + id + "] initialization finish.");
				}
				result = "DeferredProcessor all initialize.";
			}
		} else {
			result = "This is not deferred running system.";
		}
		logger.info(this, "DeferredProcessor all initialization request finish. " + result);
		return result;
	}

	/**
	 * Stopping means pleaseStandby; the processor stays started and can be made active again.
	 */
	private String stopProcessorAll() {
		logger.info(this, "DeferredProcessor all stop request.");
		String result = null;
		if (isRunnable() && isActive()) {
			if (deferredProcessorMap != null) {
				List<String> ids = new ArrayList<String>(deferredProcessorMap.keySet());
				Collections.sort(ids);
				DeferredProcessor dp = null;
				for (String id : ids) {
					logger.info(this, "DeferredProcessor[" + id + "] stop request.");
					dp = deferredProcessorMap.get(id);
					dp.pleaseStandby();
					logger.info(this, "DeferredProcessor[" + id + "] stop finish.");
				}
				result = "DeferredProcessor all stopping.";
			}
		} else {
			result = "This is not deferred running system.";
		}
		logger.info(this, "DeferredProcessor all stop request finish. " + result);
		return result;
	}

	/**
	 * Same as startProcessorAll, applied to the reprocessor map.
	 */
	private String startReProcessorAll() {
		logger.info(this, "DeferredReProcessor all start request.");
		String result = null;
		if (isRunnable() && isActive()) {
			if (deferredReProcessorMap != null) {
				List<String> ids = new ArrayList<String>(deferredReProcessorMap.keySet());
				Collections.sort(ids);
				DeferredProcessor dp = null;
				for (String id : ids) {
					logger.info(this, "DeferredReProcessor[" + id + "] start request.");
					dp = deferredReProcessorMap.get(id);
					dp.pleaseActive();
					logger.info(this, "DeferredReProcessor[" + id + "] start finish.");
				}
				result = "DeferredReProcessor all starting.";
			}
		} else {
			result = "This is not deferred running system.";
		}
		logger.info(this, "DeferredReProcessor all start request finish. " + result);
		return result;
	}

	/**
	 * Same as initProcessorAll for reprocessors: only runnable is required.
	 */
	private String initReProcessorAll() {
		logger.info(this, "DeferredReProcessor all initialization request.");
		String result = null;
		if (isRunnable()) {
			if (deferredReProcessorMap != null) {
				List<String> ids = new ArrayList<String>(deferredReProcessorMap.keySet());
				Collections.sort(ids);
				DeferredProcessor dp = null;
				for (String id : ids) {
					logger.info(this, "DeferredReProcessor[" + id + "] initialization request.");
					dp = deferredReProcessorMap.get(id);
					dp.pleaseInit();
					logger.info(this, "DeferredReProcessor[" + id + "] initialization finish.");
				}
				result = "DeferredReProcessor all initialize.";
			}
		} else {
			result = "This is not deferred running system.";
		}
		logger.info(this, "DeferredReProcessor all initialization request finish. " + result);
		return result;
	}

	/**
	 * Same as stopProcessorAll, applied to the reprocessor map.
	 */
	private String stopReProcessorAll() {
		logger.info(this, "DeferredReProcessor all stop request.");
		String result = null;
		if (isRunnable() && isActive()) {
			if (deferredReProcessorMap != null) {
				List<String> ids = new ArrayList<String>(deferredReProcessorMap.keySet());
				Collections.sort(ids);
				DeferredProcessor dp = null;
				for (String id : ids) {
					logger.info(this, "DeferredReProcessor[" + id + "] stop request.");
					dp = deferredReProcessorMap.get(id);
					dp.pleaseStandby();
					logger.info(this, "DeferredReProcessor[" + id + "] stop finish.");
				}
				result = "DeferredReProcessor all stopping.";
			}
		} else {
			result = "This is not deferred running system.";
		}
		logger.info(this, "DeferredReProcessor all stop request finish. " + result);
		return result;
	}

	/**
	 * getDeferredProcessor repeats the runnable and active gate, so past this gate a null result
	 * means the id is in neither map.
	 */
	private String stopProcessor(String id) {
		logger.info(this, "Deferred(Re)Processor[" + id + "] stop request.");
		String result = null;
		if (isRunnable() && isActive()) {
			DeferredProcessor dp = getDeferredProcessor(id);
			if (dp != null) {
				dp.pleaseStandby();
				result = "success.";
			} else {
				result = "Deferred(Re)Processor does not exist.";
			}
		} else {
			result = "This is not deferred running system.";
		}
		logger.info(this, "Deferred(Re)Processor[" + id + "] stop request finish. " + result);
		return result;
	}

	private String startProcessor(String id) {
		logger.info(this, "Deferred(Re)Processor[" + id + "] start request.");
		String result = null;
		if (isRunnable() && isActive()) {
			DeferredProcessor dp = getDeferredProcessor(id);
			if (dp != null) {
				dp.pleaseActive();
				result = "success.";
			} else {
				result = "Deferred(Re)Processor is not exist.";
			}
		} else {
			result = "This is not deferred running system.";
		}
		logger.info(this, "Deferred(Re)Processor[" + id + "] start request finish. " + result);
		return result;
	}

	/**
	 * Unlike the all variants, initializing a single processor requires the instance to be active
	 * as well as runnable.
	 */
	private String initProcessor(String id) {
		logger.info(this, "Deferred(Re)Processor[" + id + "] initialization request.");
		String result = null;
		if (isRunnable() && isActive()) {
			DeferredProcessor dp = getDeferredProcessor(id);
			if (dp != null) {
				dp.pleaseInit();
				result = "success.";
			} else {
				result = "Deferred(Re)Processor is not exist.";
			}
		} else {
			result = "This is not deferred running system.";
		}
		logger.info(this, "Deferred(Re)Processor[" + id + "] start initialization request finish. " + result);
		return result;
	}

	/**
	 * Example: instances A with "Y", B with "N" and C with "y", and myInstanceId C, give [A, C]
	 * and runnable true. A null list from the manager gives an empty list and runnable false.
	 */
	private void loadRunnableInstance() {
		runnableInstance = new ArrayList<String>();

		List<WasInstance> wasInstanceAll = wasInstanceManager.getAllWasInstances();
		if (wasInstanceAll != null) {
			for (WasInstance wasInstance : wasInstanceAll) {
				if ("Y".equalsIgnoreCase(wasInstance.getDeferredYn())) {
					runnableInstance.add(wasInstance.getWasInstanceId());
				}
			}
		}
		runnable = runnableInstance.contains(myInstanceId);
	}

	/**
	 * When an id appears in both maps, the processor map wins.
	 */
	private DeferredProcessor getDeferredProcessor(String id) {
		if (isRunnable() && isActive()) {
			DeferredProcessor dp = null;
			if (deferredProcessorMap != null) {
				dp = deferredProcessorMap.get(id);
			}
			if (dp == null && deferredReProcessorMap != null) {
				dp = deferredReProcessorMap.get(id);
			}
			return dp;
		}
		return null;
	}

	/**
	 * Runs on its own thread, started by doInit. It loops until destroyed is set, keeping the
	 * heartbeat and switching this instance between active and standby.
	 */
	class ActiveMonitor implements Runnable {
		private DeferredActiveCluster cluster;
		private long interval;
		private int retryCount;

		ActiveMonitor() {
			cluster = new DeferredActiveCluster(myInstanceId, sqlManager, logger);
			interval = heartbeatInterval;
			retryCount = heartbeatRetryCount;
		}

		public void run() {
			if (cluster == null) {
				return;
			}

			if (logger.isInfoEnabled()) {
				// The active check looks back over interval times retryCount milliseconds, the
				// same span that passes between checks.
				logger.info(DeferredManager.this, "Active system monitoring started." + " heartbeat is " + interval + "ms," + " active check is " + (interval * retryCount) + "ms.");
			}

			// A heartbeat row is inserted here; each loop after that updates it, and inserts it
			// again while no row is there to update (the insert failed).
			cluster.insertHeartTime();
			String currentActiveInstanceId;
			// Counts loops since the last check. With retryCount 3, the first check runs on the
			// fourth loop, after three sleeps, and later checks come every third loop. With
			// retryCount 0, every loop checks, with a window of 0.
			int cnt = 0;
			// The loop runs until destroy and swallows every Exception, so a failed heartbeat or
			// check only logs and retries after the next sleep.
			while (!destroyed) {
				try {
					if (!cluster.updateHeartTime()) {
						cluster.insertHeartTime();
					}

					if (cnt >= retryCount) {
						cnt = 0;
						currentActiveInstanceId = cluster.checkActive(interval * retryCount);
						// A null result leaves the roles unchanged, and so does an id equal to the
						// last one. Because activeInstanceId starts null, the first non-null
						// result always triggers a switch.
						if (currentActiveInstanceId != null && !currentActiveInstanceId.equals(activeInstanceId)) {
							if (logger.isInfoEnabled()) {
								logger.info(DeferredManager.this, "@@ Changed active system." + " " + activeInstanceId + "==>" + currentActiveInstanceId);
							}
							// Every instance that is not the active one is put on standby,
							// including on the first check.
							if (myInstanceId.equals(currentActiveInstanceId)) {
								doActive();
							} else {
								doStandby();
							}
							// Recorded only after the switch has returned. If doActive or
							// doStandby throws, the old id stays and the switch is tried again on
							// a later check.
							activeInstanceId = currentActiveInstanceId;
						}
					}
					cnt++;
				} catch (Exception e) {
					if (logger.isErrorEnabled()) {
						logger.error(DeferredManager.this, "Active system monitoring error.", e);
					}
				}
				try {
					// An interrupt from destroy is swallowed here, and the loop condition then
					// sees destroyed and ends the thread.
					Thread.sleep(interval);
				} catch (InterruptedException e) {
				}
			}
		}
	}

}
