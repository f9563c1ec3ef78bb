package brariza.framework.deferred.processor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import brariza.framework.core.util.StringUtils;
import brariza.framework.deferred.IDeferredLogger;
import brariza.framework.deferred.IDeferredNameAware;
import brariza.framework.deferred.IDeferredSourceQueue;

import org.springframework.beans.factory.BeanNameAware;

/**
 * 지연 처리를 위한 Thread 객체. 원천 데이터 읽기 및 분배를 수행한다. 원천 데이터 실행을 위해 {@link AbstractDeferredExecutor}와 {@link AbstractDeferredSourceReader}가 반드시 구현되어야 한다.
 * 
 */
public class DeferredProcessor implements Runnable, BeanNameAware, IDeferredNameAware {

    /**
     * 지연처리프로세서 id
     */
    private String id;

    /**
     * DeferredSource 읽기 주기
     */
    private int runInterval = 1000;

    /**
     * 재처리 여부
     */
    private boolean reprocess;

    /**
     * 실패 재처리 회수
     */
    private int failRetryCnt;

    /**
     * 누락(시간초과)/대기 재처리 회수
     */
    private int lostRetryCnt;

    /**
     * 최대 읽을 건수
     */
    private int maxReadSize;

    /**
     * 지연처리수행스레드수 - 동시 실행 속도 결정
     */
    private int threadCount;

    /**
     * WorkerQueueSize - DeferredSource 처리를 위한 큐 사이즈
     */
    private int queueSize;

    /**
     * 지연 처리 로그 객체
     */
    private IDeferredLogger logger;

    /**
     * 지연 처리를 실행하는 구현
     */
    protected AbstractDeferredExecutor executor;

    /**
     * 지연 처리를 위한 원천 데이터 읽기 구현
     */
    protected AbstractDeferredSourceReader sourceReader;

    /**
     * 현재 DeferredProcessor 객체의 Thread(본체)
     */
    private Thread processThread;

    /**
     * 원천 데이터를 전달하기 위한 큐
     */
    private IDeferredSourceQueue queue;

    /**
     * 워커 쓰레드 그룹
     */
    private ThreadGroup workingGroup;

    /**
     * 워커 쓰레드 리스트
     */
    private List<DeferredProcessorWorker> workerList;

    /**
     * 활성/대기 상태 처리를 위한 플래그. DeferredProcessor 스레드 처리와는 별개로 동작함.
     */
    private boolean standby = true;

    /**
     * destroy 여부
     */
    private boolean destroy;

    /**
     * 현재 DeferredProcessor 상태 정보를 반환.
     * 
     * @return 현재 DeferredProcessor 상태 정보
     */
    public Map<String, String> getInformation() {
        // Builds a new map on every call. toString embeds this map, so every entry added here
        // appears in each log line that prints the processor.
        Map<String, String> map = new HashMap<String, String>();

        map.put("id", getId());
        map.put("runInterval", getRunInterval() + "");
        map.put("queueSize", getQueueSize() + "");
        map.put("threadCount", getThreadCount() + "");
        map.put("reprocess", isReprocess() + "");
        map.put("failRetryCnt", getFailRetryCnt() + "");
        map.put("lostRetryCnt", getLostRetryCnt() + "");
        map.put("maxReadSize", getMaxReadSize() + "");
        // Reports only whether processThread is set. The thread may already have exited but not
        // yet reached release.
        map.put("running", isRunning() + "");
        map.put("active", isActive() + "");
        map.put("standby", isStandby() + "");
        map.put("activeThreadCount", activeExecutorCount() + "");
        map.put("activeQueueSize", activeQueueSize() + "");

        return map;
    }

    public String getName() {
        return getId();
    }

    /**
     * @return 지연처리프로세서 id
     */
    public String getId() {
        return id;
    }

    /**
     * @return DeferredSource 읽기 주기
     */
    public int getRunInterval() {
        return runInterval;
    }

    /**
     * @return 재처리 여부
     */
    public boolean isReprocess() {
        return reprocess;
    }

    /**
     * @return 최대 읽을 건수
     */
    public int getMaxReadSize() {
        return maxReadSize;
    }

    /**
     * @return 실패 재처리 회수
     */
    public int getFailRetryCnt() {
        return failRetryCnt;
    }

    /**
     * @return 누락(시간초과)/대기 재처리 회수
     */
    public int getLostRetryCnt() {
        return lostRetryCnt;
    }

    /**
     * @return 지연처리수행스레드수 - 동시 실행 속도 결정
     */
    public int getThreadCount() {
        return threadCount;
    }

    /**
     * @return WorkerQueueSize - DeferredSource 처리를 위한 큐 사이즈
     */
    public int getQueueSize() {
        return queueSize;
    }

    /**
     * @return processThread 존재 여부
     */
    public boolean isRunning() {
        if (processThread != null) {
            return true;
        }
        return false;
    }

    /**
     * @return 활성 상태 여부 (standby 플래그의 반대)
     */
    public boolean isActive() {
        return !standby;
    }

    /**
     * @return 대기 상태 플래그 반환
     */
    public boolean isStandby() {
        return standby;
    }

    /**
     * DeferredProcessor 객체를 시작한다. (standby default)
     */
    public void pleaseStart() {
        pleaseStart(true);
    }

    /**
     * DeferredProcessor 객체를 시작한다.
     * 
     * @param standby 대기 플래그
     */
    public void pleaseStart(boolean standby) {
        // A running processor keeps its mode and workers; prepare would start another set of them.
        if (processThread != null && processThread.isAlive()) {
            logger.info(this, "already statred.");
            return;
        }

        // Set before prepare, so the workers created there start in the same standby or active
        // mode.
        this.standby = standby;

        logger.info(this, "DeferredProcessor is started. ##############");

        logger.info(this, toString());

        logger.info(this, "deferredExecutor=" + executor + ", deferredSourceReader=" + sourceReader);

        // Any failure in prepare, including one from an executor or reader init, aborts the start
        // before a process thread is created.
        try {
            prepare();
        } catch (Throwable t) {
            logger.error(this, "Exception while DeferredProcessor prepare.", t);
            throw new RuntimeException(t);
        }

        // For a bean named "mail", the thread is named "BRARIZA mail Thread".
        processThread = new Thread(this, "BRARIZA " + getId() + " Thread");
        processThread.start();
        logger.info(this, "now starting.");
    }

    /**
     * DeferredExecutor 및 DeferredSourceReader 객체의 초기화를 수행한다.
     */
    public void pleaseInit() {
        // Only calls init; the id and logger that init relies on are assigned in prepare.
        logger.info(this, "now initializing.");
        
        if (executor != null) {
            executor.init();
        }
        if (sourceReader != null) {
            sourceReader.init();
        }
    }

    /**
     * DeferredProcessor 객체를 실행 상태로 전환한다.
     */
    public void pleaseActive() {
        logger.info(this, "now active.");
        // Cleared before restore, so the process thread reads on its next loop check. restore then
        // runs synchronously on the calling thread.
        standby = false;

        restore();

        if (processThread != null) {
            try {
                // Cuts short the current sleepProcess so reading starts without waiting out
                // runInterval. The interrupt is swallowed there, and the loop rechecks its flags.
                processThread.interrupt();
            } catch (Exception e) {
                // ignore
            }
        }

        if (workerList != null) {
            for (DeferredProcessorWorker worker : workerList) {
                // Each worker is woken from its standby sleep, which is up to 60 s by default.
                worker.pleaseActive();
            }
        }
    }

    /**
     * DeferredProcessor 객체를 대기 상태로 전환한다.
     */
    public void pleaseStandby() {
        logger.info(this, "now standby.");
        // A read already in progress still finishes; the next loop iteration sleeps.
        standby = true;

        if (processThread != null) {
            try {
                processThread.interrupt();
            } catch (Exception e) {
                // ignore
            }
        }

        if (workerList != null) {
            for (DeferredProcessorWorker worker : workerList) {
                // A worker blocked in take is released into its standby loop. A worker inside
                // execute also gets the interrupt, which the executor may observe.
                worker.pleaseStandby();
            }
        }
    }

    /**
     * DeferredProcessor 객체를 중지한다. 내부 Queue의 모든 요청이 처리 완료된 이후에 중지 됨.
     */
    public void pleaseDestroy() {
        logger.info(this, "now destroy.");
        // Only sets the flag and wakes the thread. The process thread runs release itself, so this
        // returns before shutdown completes.
        destroy = true;
        if (processThread != null) {
            try {
                processThread.interrupt();
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * queue 생성, executor 등 초기화
     */
    private void prepare() {
        // setId and setLogger must come before init, because init logs through the logger.
        executor.setId(getId() + "-executor");
        executor.setLogger(logger);
        executor.init();

        sourceReader.setId(getId() + "-reader");
        sourceReader.setLogger(logger);
        sourceReader.init();

        // An existing queue, list or group is reused. release sets them to null, so a start after
        // destroy builds fresh ones.
        if (queue == null) {
            queue = new DeferredSourceQueue(getId() + "-queue", logger, getQueueSize());
        }

        if (workerList == null) {
            workerList = new ArrayList<DeferredProcessorWorker>(getThreadCount());
        }

        if (workingGroup == null) {
            workingGroup = new ThreadGroup(getId());
        }

        // Zero-padding width comes from threadCount: 12 gives width 2, so workers are named
        // "mail-worker-00" to "mail-worker-11". A threadCount of 0 starts no workers.
        int threadCountLength = String.valueOf(getThreadCount()).length();
        for (int i = 0; i < getThreadCount(); i++) {
            String threadIndex = StringUtils.lpad(String.valueOf(i), threadCountLength, "0");
            // Workers inherit the current standby flag, so an active start begins taking from the
            // queue immediately.
            DeferredProcessorWorker worker = new DeferredProcessorWorker(workingGroup, getId() + "-worker-" + threadIndex, standby);
            worker.setLogger(logger);
            worker.setExecutor(executor);
            worker.setQueue(queue);
            worker.start();
            workerList.add(worker);
        }
    }

    /**
     * 리소스 해제. 내부 queue의 요청이 처리 완료될 때 까지 대기함.
     */
    private void release() {

        // Workers keep consuming while this loop waits, because they are destroyed only
        // afterwards. The queue is polled every 3 s.
        while (!queue.isEmpty()) {
            logger.info(this, "Waiting for queue data is empty");
            sleepProcess(3000);
        }
        queue = null;

        // Under the lock of activeExecutorCount, which monitoring calls from other threads.
        synchronized (this) {
            if (workerList != null) {
                for (DeferredProcessorWorker worker : workerList) {
                    // Does not wait for the worker to exit. A worker inside execute finishes that
                    // item before it sees the destroy flag.
                    worker.pleaseDestroy();
                }
                workerList.clear();
                workerList = null;
            }
        }

        this.workingGroup = null;
        this.processThread = null;
        // Resetting destroy and processThread lets pleaseStart run again later.
        this.destroy = false;
    }

    /**
     * 원천 데이터 읽기 수행
     */
    public void run() {
        while (true) {
            if (destroy) {
                logger.info(this, "DeferredProcessor is now stopping.");

                try {
                    release();
                } catch (Throwable t) {
                    logger.error(this, "Exception while DeferredProcessor release.", t);
                }

                logger.info(this, "DeferredProcessor is finished.");
                return;
            }

            if (standby) {
                if (logger.isTraceEnabled()) {
                    logger.trace(this, "DeferredProcessor is standby sleep " + getRunInterval() + " ms..");
                }
                sleepProcess(getRunInterval());
            } else {
                // Stays -1 when read throws, so a failing reader makes the loop sleep instead of
                // retrying at once.
                int cnt = -1;

                try {
                    cnt = sourceReader.read(queue, reprocess, maxReadSize, //
                            failRetryCnt, lostRetryCnt);

                    if (logger.isTraceEnabled()) {
                        logger.trace(this, "DeferredSourceReader handle count : " + cnt);
                    }
                } catch (Exception e) {
                    logger.error(this, "Exception while read deferredSource from DeferredSourceReader.", e);
                }

                // 재처리가 아니고 읽은 건이 있으면 쉬지 않고 바로 다시 읽는다.
                if (reprocess || cnt < 1) {
                    if (logger.isTraceEnabled()) {
                        logger.trace(this, "DeferredProcessor is active sleep " + getRunInterval() + " ms..");
                    }
                    // A cnt below 1 counts as nothing read, so the thread sleeps runInterval (1000
                    // ms by default).
                    sleepProcess(getRunInterval());
                }
            }
        }
    }

    /**
     * 미처리 원천 데이터를 복원한다.
     */
    private void restore() {
        sourceReader.restore(reprocess);
    }

    /**
     * Sleep 처리.
     * 
     * @param interval
     */
    private void sleepProcess(int interval) {
        try {
            // An interval of zero or less skips the sleep, so runInterval 0 makes the loop poll
            // without pausing.
            if (interval > 0) {
                // An interrupt ends the sleep early. It is swallowed and the interrupt status
                // stays cleared, so the caller just rechecks standby and destroy.
                Thread.sleep(interval);
            }
        } catch (InterruptedException ie) {
        }
    }

    /**
     * Bean 이름을 컴포넌트 접근 ID로 설정
     */
    public void setBeanName(String beanName) {
        // Every derived name (executor, reader, queue, workers, thread group, thread) is built
        // from this bean name.
        this.id = beanName;
    }

    /**
     * DeferredProcessor 옵션 설정(call spring setter)
     * 
     * @param runInterval
     */
    public void setRunInterval(int runInterval) {
        this.runInterval = runInterval;
    }

    /**
     * DeferredProcessor 옵션 설정
     * 
     * @param reprocess
     */
    public void setReprocess(boolean reprocess) {
        this.reprocess = reprocess;
    }

    /**
     * DeferredProcessor 옵션 설정
     * 
     * @param maxReadSize
     */
    public void setMaxReadSize(int maxReadSize) {
        this.maxReadSize = maxReadSize;
    }

    /**
     * DeferredProcessor 옵션 설정
     * 
     * @param failRetryCnt
     */
    public void setFailRetryCnt(int failRetryCnt) {
        this.failRetryCnt = failRetryCnt;
    }

    /**
     * DeferredProcessor 옵션 설정
     * 
     * @param lostRetryCnt
     */
    public void setLostRetryCnt(int lostRetryCnt) {
        this.lostRetryCnt = lostRetryCnt;
    }

    /**
     * DeferredProcessor 옵션 설정
     * 
     * @param threadCount
     */
    public void setThreadCount(int threadCount) {
        this.threadCount = threadCount;
    }

    /**
     * DeferredProcessor 옵션 설정
     * 
     * @param queueSize
     */
    public void setQueueSize(int queueSize) {
        this.queueSize = queueSize;
    }

    /**
     * 지연처리 로그 객체 설정
     */
    public void setLogger(IDeferredLogger logger) {
        this.logger = logger;
    }

    /**
     * @param executor The executor to set.
     */
    public void setExecutor(AbstractDeferredExecutor executor) {
        this.executor = executor;
    }

    /**
     * @param sourceReader The sourceReader to set.
     */
    public void setSourceReader(AbstractDeferredSourceReader sourceReader) {
        this.sourceReader = sourceReader;
    }

    /**
     * 현재 실행중인 워커의 개수. (Moniitoring 용도)
     * 
     * @return 현재 실행중인 워커의 개수
     */
    public synchronized int activeExecutorCount() {
        int count = 0;
        if (workerList != null) {
            for (DeferredProcessorWorker worker : workerList) {
                // Counts only workers currently inside execute; workers blocked in take are not
                // counted.
                if (worker.isExecuting()) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * 현재 큐에 대기중인 개수. (Monitoring 용도)
     * 
     * @return 현재 큐에 대기중인 개수
     */
    public int activeQueueSize() {
        // Returns 0 before prepare and after release has cleared the queue.
        return queue == null ? 0 : queue.size();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(getClass().getName()).append("@").append(hashCode()).append(" {");
        sb.append(this.getInformation());
        sb.append("}");
        return sb.toString();
    }
}
