package brariza.framework.deferred.processor;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import brariza.framework.deferred.IDeferredLogger;
import brariza.framework.deferred.IDeferredNameAware;
import brariza.framework.deferred.IDeferredSource;
import brariza.framework.deferred.IDeferredSourceQueue;

/**
 * 원천 데이터 요청을 위한 Thread Queue 
 *
 */
public final class DeferredSourceQueue implements IDeferredSourceQueue, IDeferredNameAware {

    /**
     * Queue 이름(지연처리프로세서ID-queue)
     */
    private String id;

    /**
     * 로그 객체
     */
    private IDeferredLogger logger;

    /**
     * 큐 설정
     */
    private BlockingQueue<IDeferredSource> queue;

    public DeferredSourceQueue(final String id, final IDeferredLogger logger, final int size) {
        this.id = id;
        this.logger = logger;
        // Fixed capacity. ArrayBlockingQueue throws IllegalArgumentException when size is below 1,
        // so DeferredProcessor's queueSize must be set to 1 or more.
        this.queue = new ArrayBlockingQueue<IDeferredSource>(size);
    }

    public String getName() {
        return id;
    }

    /**
     * 대기 큐에 DeferredSource를 담는다.
     * 
     * @param deferredSource 지연 작업 요청
     * @return 성공 여부
     * 
     */
    public boolean put(final IDeferredSource deferredSource) {

        // A null item is refused with false and is not logged.
        if (deferredSource != null) {
            try {
                // Blocks while the queue is full, so the reader stalls until a worker takes an
                // item; this paces reading to execution.
                queue.put(deferredSource);

                if (logger.isDebugEnabled()) {
                    logger.debug(this, "DeferredSource : " + deferredSource.toSimpleString());
                }

                return true;
            } catch (Exception e) {
                // An interrupt during the wait lands here; the item is not enqueued and false is
                // returned.
                logger.error(this, "Exception while put DeferredSource Queue.", e);
            }
            return false;
        } else {
            return false;
        }

    }

    /**
     * 대기 큐에서 DeferredSource를 꺼낸다.
     * 
     * @return IDeferredSource - DeferredSource
     * @throws InterruptedException - BlockingQueue에서 사용됨
     * 
     */
    public IDeferredSource take() throws InterruptedException {
        // Blocks until an item is available; the InterruptedException lets workers leave the wait.
        return queue.take();
    }

    /**
     * 대기 큐가 비었는지 확인한다.
     * 
     * @return boolean - 대기 큐에 데이터 없음
     * 
     */
    public boolean isEmpty() {
        // Only a snapshot, since workers take items concurrently.
        return queue.isEmpty();
    }

    /**
     * 현재 큐 사이즈.
     * 
     * @return int
     * 
     */
    public int size() {
        return queue.size();
    }
}
