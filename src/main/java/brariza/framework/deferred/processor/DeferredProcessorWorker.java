package brariza.framework.deferred.processor;

import brariza.framework.deferred.DeferredStatus;
import brariza.framework.deferred.IDeferredLogger;
import brariza.framework.deferred.IDeferredNameAware;
import brariza.framework.deferred.IDeferredSource;
import brariza.framework.deferred.IDeferredSourceQueue;

/**
 * 각 지연작업 서비스를 수행하는 DeferredProcessor의 개별 쓰레드 Worker.
 * 
 */
public class DeferredProcessorWorker extends Thread implements IDeferredNameAware {

    /**
     * 지연 처리 로그 객체
     */
    private IDeferredLogger logger;

    /**
     * 지연 처리를 실행하는 구현
     */
    private AbstractDeferredExecutor executor;

    /**
     * 원천 데이터를 전달하기 위한 큐
     */
    private IDeferredSourceQueue queue;

    /**
     * Worker의 비실행 주기
     */
    private long interval = 60000;

    /**
     * destroy flag
     */
    private boolean destroy = false;

    /**
     * standby flag
     */
    private boolean standby = true;

    /**
     * executing flag
     */
    private boolean executing = false;

    /**
     * The initial standby comes from the processor, so the worker starts in the processor's
     * current mode.
     */
    public DeferredProcessorWorker(ThreadGroup group, String name, boolean standby) {
        super(group, name);
        this.standby = standby;
    }

    @Override
    public void run() {
        // Declared outside the loop so the error log can name the item that failed. It can still
        // hold the previous item when take is interrupted.
        IDeferredSource source = null;
        DeferredStatus status = null;
        logger.info(this, "DeferredProcessorWorker is started.");

        while (true) {
            if (destroy) {
                logger.info(this, "DeferredProcessorWorker is now stopping.");
                break;
            } else if (standby) {
                if (logger.isTraceEnabled()) {
                    logger.trace(this, "DeferredProcessorWorker is standby.");
                }
                try {
                    // Standby sleep is 60 s by default; pleaseActive and pleaseDestroy interrupt
                    // it so the change takes effect at once.
                    sleep(interval);
                } catch (InterruptedException e) {
                    // ignore
                }
            } else {
                try {
                    // Blocks until an item arrives. An interrupt from pleaseStandby or
                    // pleaseDestroy ends the wait, and the loop rechecks its flags.
                    source = queue.take();
                    // Set only after take returns, so idle workers waiting on the queue are not
                    // counted as executing.
                    executing = true;
                    // The returned status is only logged here; recording the outcome is left to
                    // the executor.
                    status = executor.execute(source);
                    if (logger.isDebugEnabled()) {
                        logger.debug(this, "[EXEUTE] " + source.toSimpleString() + " >> " + status);
                    }
                } catch (InterruptedException e) {
                    // I am interrupted by main thread.
                } catch (Throwable t) {
                    // Any Throwable is logged and the loop continues, so one failing item does not
                    // end the worker.
                    logger.error(this, "[EXEUTE] " + source.toSimpleString() +  " >> Exception while execute", t);
                } finally {
                    executing = false;
                }
            }
        }
        logger.info(this, "DeferredProcessorWorker is finished.");

    }

    /**
     * @param executor The executor to set.
     */
    public void setExecutor(AbstractDeferredExecutor executor) {
        this.executor = executor;
    }

    /**
     * @param queue The queue to set.
     */
    public void setQueue(IDeferredSourceQueue queue) {
        this.queue = queue;
    }

    /**
     * @param logger The logger to set.
     */
    public void setLogger(IDeferredLogger logger) {
        this.logger = logger;
    }

    /**
     * @param interval The interval to set.
     */
    public void setInterval(long interval) {
        this.interval = interval;
    }

    /**
     * This method will be call by upper class.
     */
    public void pleaseDestroy() {
        // The flag is set before the interrupt so the woken thread sees it on its next loop check.
        destroy = true;
        try {
            interrupt();
        } catch (Exception e) {
            // ignore
        }
    }

    public void pleaseActive() {
        standby = false;
        try {
            interrupt();
        } catch (Exception e) {
            // ignore
        }
    }

    public void pleaseStandby() {
        standby = true;
        try {
            interrupt();
        } catch (Exception e) {
            // ignore
        }
    }

    boolean isExecuting() {
        return this.executing;
    }
}
