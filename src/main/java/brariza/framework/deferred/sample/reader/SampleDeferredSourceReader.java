/*
 * Turns numbered transactions of one business date, within the range initSeqNo to lastSeqNo, into
 * DEFERRED_LOG rows and queue items. A normal read walks TRANS_LOG forward from the last executed
 * number. It records a LOST_SEQ row for each gap and a NOT_DEFERRED row for excluded or targetless
 * transactions. For each target it records an IN_QUEUE row and puts an item on the queue. A
 * reprocess read walks DEFERRED_LOG rows selected for retry, fetches their TRANS_LOG row again and
 * updates the row. init must run before read. currExecutedSeqNo carries the normal read's position
 * between calls, and positionFromLog forces that position to be reloaded after restore.
 */
package brariza.framework.deferred.sample.reader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

import brariza.framework.deferred.DeferredStatus;
import brariza.framework.deferred.IDeferredConstants;
import brariza.framework.deferred.IDeferredSourceQueue;
import brariza.framework.deferred.processor.AbstractDeferredSourceReader;
import brariza.framework.deferred.sample.dao.SampleDeferredLogDAO;
import brariza.framework.deferred.sample.dao.SampleTransLogDAO;
import brariza.framework.deferred.sample.helper.SampleDeferredRestoreFileHandler;
import brariza.framework.integration.ibatis.IRowHandler;

/**
 * Deferred Source Reader에 대한 구현 클래스
 */
public class SampleDeferredSourceReader extends AbstractDeferredSourceReader {
	/**
	 * Lower end of the range: init sets the position to it, and it is the fallback when
	 * DEFERRED_LOG has nothing for the range.
	 */
	protected long initSeqNo;
    /**
     * Upper end of the range: a normal read stops fetching once the last executed number is no
     * longer below it.
     */
    protected long lastSeqNo; 
    
    /**
     * Passed to transLogDAO.getLogBsnDt by getLogBsnDt; the result is cached in _logBsnDt.
     */
    private String logBsnDtSelectQuery;
    /**
     * Stays null unless a non-blank pattern is set, and while it is null no source transaction is
     * excluded.
     */
    private Pattern disabledTxIdPattern; 
    /**
     * Stays null after a failed load, so every later getLogBsnDt call tries the query again.
     */
    protected String _logBsnDt;
    
    protected SampleTransLogDAO transLogDAO;
    protected SampleDeferredLogDAO deferredLogDAO;
    /**
     * All inserts and updates go through this DAO, each in its own session that is committed and
     * then ended in a finally block.
     */
    protected SampleDeferredLogDAO deferredLogWriteDAO;
    /**
     * Optional: when it is null, restoreVolatileLog skips the error-file step.
     */
    private SampleDeferredRestoreFileHandler restoreFileHandler;
    
	/**
	 * 시작 전문번호 (SEQ_NO)
	 *
	 * @param initSeqNo 시작 전문번호 (SEQ_NO)
	 */
	public void setInitSeqNo(long initSeqNo) {
		this.initSeqNo = initSeqNo;
	}
	
	/**
	 * 종료 전문번호 (SEQ_NO)
	 *
	 * @param lastSeqNo 종료 전문번호 (SEQ_NO)
	 */
	public void setLastSeqNo(long lastSeqNo) {
		this.lastSeqNo = lastSeqNo;
	}

    /**
     * 처리일자를 구하는 쿼리
     *
     * @param logBsnDtSelectQuery 처리일자를 구하는 쿼리
     */
	public void setLogBsnDtSelectQuery(String logBsnDtSelectQuery) {
		this.logBsnDtSelectQuery = logBsnDtSelectQuery;
	}
	
	/**
	 * 처리대상에서 제외되는 TxId 패턴 (regex pattern)
	 *
	 * @param disabledTxIdPatternStr 처리대상에서 제외되는 TxId 패턴 (regex pattern)
	 */
	public void setDisabledTxIdPattern(String disabledTxIdPatternStr) {
		// A null or blank argument keeps the current pattern, so calling the setter with blank
		// text does not clear an earlier pattern.
		if (disabledTxIdPatternStr != null && disabledTxIdPatternStr.trim().length() > 0)
		    this.disabledTxIdPattern = Pattern.compile(disabledTxIdPatternStr);
	}

	public void setTransLogDAO(SampleTransLogDAO transLogDAO) {
		this.transLogDAO = transLogDAO;
	}
	
	public void setDeferredLogDAO(SampleDeferredLogDAO deferredLogDAO) {
		this.deferredLogDAO = deferredLogDAO;
	}
	
	public void setDeferredLogWriteDAO(SampleDeferredLogDAO deferredLogWriteDAO) {
		this.deferredLogWriteDAO = deferredLogWriteDAO;
	}
	
    public void setRestoreFileHandler(SampleDeferredRestoreFileHandler restoreFileHandler) {
        this.restoreFileHandler = restoreFileHandler;
    }

    /**
     * The order matters: the DAOs are initialized before getLogBsnDt runs its query through
     * transLogDAO.
     */
    public void init() {
    	super.init();
    	
    	//trans log dao는 read only
    	transLogDAO.init(); 
    	
    	//deferred log dao는 read & write
    	deferredLogDAO.init(); 
    	deferredLogWriteDAO.init(); 

        //logBsnDt load    	
    	getLogBsnDt();
    	
    	//set initial seq no
    	currExecutedSeqNo = initSeqNo;
        
        if(getLogger().isInfoEnabled()) {
        	getLogger().info(this, getClass().getName() + " init. logBsnDt="+_logBsnDt+", SeqNo("+initSeqNo+"~"+(lastSeqNo+1)+")");
        }
	}

    /**
     * Lazy load: an exception is logged and swallowed and null is returned, and the shown code
     * never clears a value once it is loaded.
     */
    protected String getLogBsnDt() {
        if(_logBsnDt == null) {
            try {
                _logBsnDt = transLogDAO.getLogBsnDt(logBsnDtSelectQuery);
                getLogger().info(this, "logBsnDt="+_logBsnDt);
        	} catch(Exception e) {
        		getLogger().error(this, "logBsnDt load fail.", e);
        	}
        } 
        return _logBsnDt;
    }

    /**
     * Runs only when reprocess is true and otherwise returns 0. A missing or blank business date
     * is logged and also yields 0. Either way the next readForProcessor takes its starting point
     * from DEFERRED_LOG again, as another instance may have been active meanwhile.
     */
    public int restore(boolean reprocess) {
    	// Set before the reprocess check, so even restore(false) makes the next normal read reload
    	// its position.
    	positionFromLog = true;
    	int row = 0;
    	if(reprocess) {
            String logBsnDt = getLogBsnDt();
            if(logBsnDt == null || logBsnDt.trim().length() < 1) {
                //can not load logBsnDt... can't read anymore.. please check...
            	getLogger().error(this, "Can not load logBsnDt.", null);
            } else {
            	//read from deferred log!!
            	row = restoreVolatileLog(logBsnDt, initSeqNo, lastSeqNo); 
            	if(getLogger().isInfoEnabled()) {
					getLogger().info(this, "restore Count=" + row);        	
            	}
            }
        }
    	return row;
    }

    /**
     * Returns -1 when no business date is available, otherwise the number of rows passed to the
     * row handler, which can exceed the number of items queued.
     */
    public int read(IDeferredSourceQueue queue, boolean reprocess, int maxReadSize, int failRetryCnt, int lostRetryCnt) {
        String logBsnDt = getLogBsnDt();
        if(logBsnDt == null || logBsnDt.trim().length() < 1) {
            //can not load logBsnDt... can't read anymore.. please check...
        	getLogger().error(this, "Can not load logBsnDt.", null);
        	return -1;
        }
        
        if(reprocess) {
        	return readForReProcessor(queue, logBsnDt, maxReadSize, failRetryCnt, lostRetryCnt); 
        } else {
        	return readForProcessor(queue, logBsnDt, maxReadSize);
        }
    }
    
    //Processor용 read (초기 실행)
    private int readForProcessor(final IDeferredSourceQueue queue, final String logBsnDt, int maxReadSize) {
    	long lastExecutedSeqNo = getLastExecutedSeqNo(logBsnDt);
        if(getLogger().isDebugEnabled()) {
        	getLogger().debug(this, "lastExecutedSeqNo=" + lastExecutedSeqNo);
        }

        //check last seq no
        if(lastExecutedSeqNo < lastSeqNo) {
	        DeferredSourceRowHandler rowHandler = new DeferredSourceRowHandler() {
	            public void handleRowImpl(Object obj) {
	            	handleRowForProcessor(queue, logBsnDt, (Map) obj);
                }
	        };
	        transLogDAO.getTransLogList(logBsnDt, lastExecutedSeqNo, lastSeqNo, maxReadSize, rowHandler);
	        
	        if(getLogger().isDebugEnabled()) {
	        	getLogger().debug(this, "handleCount=" + rowHandler.handleCount);
	        }
	        // Counts every handled row, including those recorded only as lost or as having no
	        // target.
	        return rowHandler.handleCount;
        } else {
        	getLogger().warn(this, "currExecutedSeqNo[" + currExecutedSeqNo + "] exceed lastSeqNo[" + lastSeqNo + "]. so, can't read anymore.. please check...");
        }
        return 0;
    }
    
    //TRANS_LOG -> DEFERRED_LOG -> DEFERRED_SOURCE Queue
    private void handleRowForProcessor(final IDeferredSourceQueue queue, final String logBsnDt, Map<String, String> transLog) {
        long seqNo = Long.parseLong(transLog.get("SEQ_NO"));
        String sourceTxId = transLog.get("TR_CD");
        
        //검사하여 lost seq insert...
        List<Long> lostSeqNoList = new ArrayList<Long>();
        // Example: the position is 100 and the row has SEQ_NO 104, so 101, 102 and 103 are
        // collected and the position ends at 103. If SEQ_NO is at most the position plus one, the
        // loop does not run.
        while(seqNo > currExecutedSeqNo+1) {
        	lostSeqNoList.add(currExecutedSeqNo + 1);
        	currExecutedSeqNo++;
        }
        // Each missing number gets a LOST_SEQ row with DEFERRED_TX_NOT_EXIST as both its target
        // and its source. A reprocess read can later revisit such rows.
        writeLostSeqNo(logBsnDt, lostSeqNoList);
        
        //기본: Deferred가 아닌 경우
        if(isDisabledDeferredTransaction(sourceTxId)) {
        	// An excluded transaction still gets a NOT_DEFERRED row and still counts as executed,
        	// so it is not fetched again.
        	writeNoTarget(logBsnDt, seqNo, sourceTxId);
        	currExecutedSeqNo++;
            return;
        }
        
        //Deferred인 경우 
        List<String> targetList = getTargetList(transLog);
        if (targetList == null || targetList.size() < 1){
        	writeNoTarget(logBsnDt, seqNo, sourceTxId);
        	currExecutedSeqNo++;
            return;
        } else {
            Iterator<String> iter = targetList.iterator();
            while(iter.hasNext()) {
                String targetTxId = iter.next();
                // write target & call writeQueue
                writeTarget(queue, false, logBsnDt, seqNo, targetTxId, sourceTxId, transLog);
            }
        }
        // Advances once after all targets, whether or not the puts succeeded.
        currExecutedSeqNo++;
    }

    //DEFERRED_LOG -> TRANS_LOG -> DEFERRED(for retry) Queue
    private int readForReProcessor(final IDeferredSourceQueue queue, final String logBsnDt, int maxReadSize, int failRetryCnt, int lostRetryCnt) {
        DeferredSourceRowHandler rowHandler = new DeferredSourceRowHandler() {
            public void handleRowImpl(Object obj) {
                handleRowForReProcessor(queue, logBsnDt, (Map) obj);
            }
        };
        deferredLogDAO.getDeferredLogForRetry(logBsnDt, initSeqNo, lastSeqNo, maxReadSize, failRetryCnt, lostRetryCnt, rowHandler);
        
        if(getLogger().isDebugEnabled()) {
        	getLogger().debug(this, "handleCount=" + rowHandler.handleCount);
        }
        return rowHandler.handleCount;
    }
    
    //DEFERRED_LOG -> DEFERRED_SOURCE Queue
    private void handleRowForReProcessor(final IDeferredSourceQueue queue, final String logBsnDt, Map<?,?> deferredLog) {
    	// The casts expect SEQ_NO as a Long and EXE_CNT as an Integer from the DAO. exeCnt is
    	// raised by one for lost and no-target updates, but it is passed unchanged to writeTarget.
    	long seqNo = (Long)deferredLog.get("SEQ_NO");
    	int exeCnt = ((Integer)deferredLog.get("EXE_CNT")).intValue();
    	DeferredStatus status = DeferredStatus.get((String)deferredLog.get("STATUS"));
        String sourceTxId = (String)deferredLog.get("SOURCE_TR_CD");
        String targetTxId = (String)deferredLog.get("TARGET_TR_CD");
        
        //1. trans_log get
    	Map<String, String> transLog = transLogDAO.getTransLog(logBsnDt, seqNo);
    	
    	//2. null
    	if(transLog == null) {
    		//2-1. write lost seq
    		writeLostSeqNo(logBsnDt, seqNo, targetTxId, status, exeCnt+1);
    		// No TRANS_LOG row exists for this number, so the row is marked LOST_SEQ again and
    		// nothing is queued.
    		return;
    	}
    	
    	//3. LOST_SEQ, NoTarget라도 types에 속하면 TargetTxId 재산출 시도... 
    	if(DeferredStatus.LOST_SEQ.equals(status) ||
    	  (DeferredStatus.RETRY.equals(status) && IDeferredConstants.DEFERRED_TX_NOT_EXIST.equals(targetTxId))) {
    		// The source is taken again from TRANS_LOG because a LOST_SEQ row holds
    		// DEFERRED_TX_NOT_EXIST as its source.
    		sourceTxId = transLog.get("TR_CD");
            List<String> targetList = getTargetList(transLog);
            // Still no target: the existing row becomes NOT_DEFERRED.
            if (targetList == null || targetList.size() < 1){
            	// 3.1 NoTarget
            	writeNoTarget(logBsnDt, seqNo, targetTxId, sourceTxId, status, exeCnt+1);
	        } else {
	        	//3.2 Deferred
	            for(int i=0; i<targetList.size(); i++) {
	            	String newTargetTxId = targetList.get(i);
	                // The index makes the first target take over the existing row, which is
	                // matched by its old target id, and adds each later target as a new row.
	                // Example: targets A and B give the old row updated to A and a new row
	                // inserted for B.
	                writeTarget(queue, true, logBsnDt, seqNo, newTargetTxId, targetTxId, sourceTxId, status, exeCnt, transLog, i);
	            }
	        }
    	} else {
    		//4. 일반 처리
            writeTarget(queue, true, logBsnDt, seqNo, targetTxId, sourceTxId, status, exeCnt, transLog);
    	}
    }

    //readForProcessor 전용 method
    private long currExecutedSeqNo;
    // Set by restore on the thread that switches the processor to active; read on the reader's
    // own thread, so the position never changes in the middle of a read.
    private volatile boolean positionFromLog;
    /**
     * Uses the in-memory position once it has moved past initSeqNo, unless restore has run since.
     * Otherwise it asks DEFERRED_LOG, where 0 means nothing has been written since initSeqNo, and
     * caches the result in currExecutedSeqNo.
     */
    private long getLastExecutedSeqNo(String logBsnDt) {
        // This initial value is overwritten on both branches.
        long lastExecutedSeqNo = 0;
        
        // Example: with initSeqNo 100, after rows up to 150 the in-memory 150 is used. While the
        // position is still 100, each call queries DEFERRED_LOG.
        if(currExecutedSeqNo > initSeqNo && !positionFromLog) {
        	lastExecutedSeqNo = currExecutedSeqNo; 
        } else {
        	// Cleared before the query, so a restore causes just one lookup.
        	positionFromLog = false;
            //get an initial seqNo
            lastExecutedSeqNo = deferredLogDAO.getLastExecutedSeqNo(logBsnDt, initSeqNo, lastSeqNo);
            if(lastExecutedSeqNo == 0) {
                //initSeqNo 선언후 DEFERRED_LOG 테이블에 아무런 DATA가 없을때 
                lastExecutedSeqNo = initSeqNo;
            }
            // Keeps memory in step with the log, so gap detection in handleRowForProcessor counts
            // from this number.
            currExecutedSeqNo = lastExecutedSeqNo;
        }
        
        return lastExecutedSeqNo;
    }
    
    //LOST_SEQ INSERT용
    private void writeLostSeqNo(String logBsnDt, List<Long> lostSeqNoList) {
    	DeferredStatus status = null;
    	String description = null;
        if(lostSeqNoList.size() > 0) {
            Iterator<Long> iter = lostSeqNoList.iterator();
            while(iter.hasNext()) {
                long lostSeqNo = iter.next().longValue();
                try {
                    deferredLogWriteDAO.startSession();

                    status = DeferredStatus.LOST_SEQ;
                    description = "Lost Seq";
                    // The final argument, 1, is the initial EXE_CNT for a lost row.
                    deferredLogWriteDAO.insert(logBsnDt, lostSeqNo, IDeferredConstants.DEFERRED_TX_NOT_EXIST, IDeferredConstants.DEFERRED_TX_NOT_EXIST, status, description, 1);
                    deferredLogWriteDAO.commit();
                } finally {
                    if(deferredLogWriteDAO.isSessionStatred()) {
                        deferredLogWriteDAO.endSession();
                    }
                }
            }
        }
    }
    
    //lost seq UPDATE용
    private void writeLostSeqNo(String logBsnDt, long seqNo, String targetTxId, DeferredStatus status, int exeCnt) {
        try {
        	String description = DeferredStatus.LOST_SEQ.equals(status)? "Lost Seq" : "(" + status + " => " + DeferredStatus.LOST_SEQ +")";
            deferredLogWriteDAO.startSession();
            deferredLogWriteDAO.update(logBsnDt, seqNo, targetTxId, DeferredStatus.LOST_SEQ, description, exeCnt);
            deferredLogWriteDAO.commit();
        } finally {
            if(deferredLogWriteDAO.isSessionStatred()) {
                deferredLogWriteDAO.endSession();
            }
        }
    }
    
    //NoTarget INSERT용
    private void writeNoTarget(String logBsnDt, long seqNo, String sourceTxId) {
        try {
            DeferredStatus status = DeferredStatus.NOT_DEFERRED;
            String description = "No Target";
            deferredLogWriteDAO.startSession();
            deferredLogWriteDAO.insert(logBsnDt, seqNo, IDeferredConstants.DEFERRED_TX_NOT_EXIST, sourceTxId, status, description, 1);
            deferredLogWriteDAO.commit();
        } finally {
            if(deferredLogWriteDAO.isSessionStatred()) {
                deferredLogWriteDAO.endSession();
            }
        }
    }

    //NoTarget UPDATE용
    private void writeNoTarget(String logBsnDt, long seqNo, String targetTxId, String sourceTxId, DeferredStatus status, int exeCnt) {
        try {
        	String description = "(" + status + " => " + DeferredStatus.NOT_DEFERRED +")";
            deferredLogWriteDAO.startSession();
            deferredLogWriteDAO.update(logBsnDt, seqNo, targetTxId, sourceTxId, DeferredStatus.NOT_DEFERRED, description, exeCnt);
            deferredLogWriteDAO.commit();
        } finally {
            if(deferredLogWriteDAO.isSessionStatred()) {
                deferredLogWriteDAO.endSession();
            }
        }
    }
    
    //DEFERRED INSERT용
    private boolean writeTarget(IDeferredSourceQueue queue, boolean reprocess, String logBsnDt, long seqNo, String targetTxId, String sourceTxId, Map<String, String> transLog) {
        try {
            deferredLogWriteDAO.startSession();

            //1. insert
            deferredLogWriteDAO.insert(logBsnDt, seqNo, targetTxId, sourceTxId, DeferredStatus.IN_QUEUE, null);
            deferredLogWriteDAO.commit();

            //2. put
            SampleDeferredSource deferredSource = makeDeferredSource(reprocess, logBsnDt, seqNo, sourceTxId, targetTxId, 0, transLog);
            if(queue.put(deferredSource)) { 
                return true;
            }
            
            //3. fail
            deferredLogWriteDAO.update(logBsnDt, seqNo, targetTxId, DeferredStatus.FAIL, "Exception while put DeferredSource Queue.", 0);
            deferredLogWriteDAO.commit();
            return false;
            
        } finally {
            if(deferredLogWriteDAO.isSessionStatred()) {
                deferredLogWriteDAO.endSession();
            }
        }
    }
    
    //DEFERRED UDATE용 (RETRY, LOST_SEQ가 Deferred로 전환될때)
    private boolean writeTarget(IDeferredSourceQueue queue, boolean reprocess, String logBsnDt, long seqNo, String newTargetTxId, String oldTargetTxId, String sourceTxId, DeferredStatus status, int exeCnt, Map<String, String> transLog, int index) {
        try {
            deferredLogWriteDAO.startSession();

            //1. update, insert
            String description = "(" + status + " => " + DeferredStatus.IN_QUEUE +")";
            // Only the first target may update the row found under oldTargetTxId; the others would
            // find no such row, so they are inserted.
            if(index == 0) {
            	deferredLogWriteDAO.update(logBsnDt, seqNo, newTargetTxId, sourceTxId, DeferredStatus.IN_QUEUE, description, exeCnt, oldTargetTxId);
            } else {
            	deferredLogWriteDAO.insert(logBsnDt, seqNo, newTargetTxId, sourceTxId, DeferredStatus.IN_QUEUE, description, exeCnt);
            }
            deferredLogWriteDAO.commit();
            
            //2. put
            SampleDeferredSource deferredSource = makeDeferredSource(reprocess, logBsnDt, seqNo, sourceTxId, newTargetTxId, exeCnt, transLog);
            if(queue.put(deferredSource)) { 
                return true;
            }
            
            //3. fail
            deferredLogWriteDAO.update(logBsnDt, seqNo, newTargetTxId, DeferredStatus.FAIL, "Exception while put DeferredSource Queue.", exeCnt);
            deferredLogWriteDAO.commit();
            return false;
            
        } finally {
            if(deferredLogWriteDAO.isSessionStatred()) {
                deferredLogWriteDAO.endSession();
            }
        }
    }

    //DEFERRED UPDATE용 (일반 재처리)
    private boolean writeTarget(IDeferredSourceQueue queue, boolean reprocess, String logBsnDt, long seqNo, String targetTxId, String sourceTxId, DeferredStatus status, int exeCnt, Map<String, String> transLog) {
        try {
            deferredLogWriteDAO.startSession();
            String description = "(" + status + " => " + DeferredStatus.IN_QUEUE +")";
            deferredLogWriteDAO.update(logBsnDt, seqNo, targetTxId, DeferredStatus.IN_QUEUE, description, exeCnt);
            deferredLogWriteDAO.commit();
            
            // exeCnt is passed unchanged.
            SampleDeferredSource deferredSource = makeDeferredSource(reprocess, logBsnDt, seqNo, sourceTxId, targetTxId, exeCnt, transLog);
            if(queue.put(deferredSource)) { 
                return true;
            }
            
            deferredLogWriteDAO.update(logBsnDt, seqNo, targetTxId, DeferredStatus.FAIL, "Exception while put DeferredSource Queue.", exeCnt);
            deferredLogWriteDAO.commit();
            return false;
        } finally {
            if(deferredLogWriteDAO.isSessionStatred()) {
                deferredLogWriteDAO.endSession();
            }
        }
    }

    /**
     * Applies the error-file entries first and then the DAO-level restore in a separate session.
     * It returns the sum of the row counts from both steps.
     */
    public int restoreVolatileLog(String logBsnDt, long from, long to) {
		int row = 0;
		//1. restore error file에서 복원
		if(restoreFileHandler != null) {
			row += restoreVolatileLogFromErrorFile(logBsnDt, from, to);
		}
		//2. restore switching
		try {
            deferredLogWriteDAO.startSession();
    		row += deferredLogWriteDAO.restoreVolatileLog(logBsnDt, from, to);
            deferredLogWriteDAO.commit();
        } finally {
            if(deferredLogWriteDAO.isSessionStatred()) {
                deferredLogWriteDAO.endSession();
            }
        }
    	return row;
    }
    
    /**
     * A null pattern excludes nothing. matches() must cover the whole TR_CD, so "AB.*" matches
     * "AB01" but not "XAB01".
     */
    private boolean isDisabledDeferredTransaction(String sourceTxId) {
        if (disabledTxIdPattern != null) {
            return disabledTxIdPattern.matcher(sourceTxId).matches();
        }
        return false;
    }

    /**
     * The status is always IN_QUEUE. The TRANS_LOG map is copied into a new HashMap, so the item
     * does not share the caller's map.
     */
    private SampleDeferredSource makeDeferredSource(boolean reprocess, String logBsnDt, long seqNo, String sourceTxId, String targetTxId, int exeCnt, Map<String, String> transLog) {
    	SampleDeferredSource deferredSource = new SampleDeferredSource();
    	deferredSource.setReprocess(reprocess);
        deferredSource.setStatus(DeferredStatus.IN_QUEUE);
        deferredSource.setLogBsnDt(logBsnDt);
        deferredSource.setSeqNo(seqNo);
        deferredSource.setSourceTxId(sourceTxId);
        deferredSource.setTargetTxId(targetTxId);
        deferredSource.setExeCnt(exeCnt);
        // Copies the map so that later changes to transLog do not reach the queued item.
        deferredSource.setSource(new HashMap<String, String>(transLog));
        return deferredSource;
    }
    
	/**
	 * A field rather than a local because the anonymous handler must add to it; each call resets
	 * it.
	 */
	private int restoreCount = 0;
    /**
     * Reads the file entries for the date, then checks every volatile DEFERRED_LOG row in the
     * range against them by seqNo and target. Each match gets status, EXE_CNT and update date from
     * the file, in its own committed session. It returns the total of updated rows, and 0 when
     * there are no entries.
     */
    private int restoreVolatileLogFromErrorFile(final String logBsnDt, long from, long to) {
		restoreCount = 0;
		if(restoreFileHandler != null) {
			final Properties props = restoreFileHandler.read(logBsnDt);
			if(props != null && props.size() > 0) {
				DeferredSourceRowHandler rowHandler = new DeferredSourceRowHandler() {
					public void handleRowImpl(Object obj) {
						@SuppressWarnings("unchecked")
                        Map<String,Object> map = (Map<String,Object>) obj;
						long seqNo = ((Long)map.get("SEQ_NO")).longValue();
						String targetTxId = (String)map.get("TARGET_TR_CD");
						SampleDeferredRestoreFileHandler.Info info = restoreFileHandler.contains(props, seqNo, targetTxId);
						if(info != null) {
							try {
								deferredLogWriteDAO.startSession();
								int row = deferredLogWriteDAO.updateRestore(logBsnDt
										, seqNo, targetTxId
										, DeferredStatus.get(info.status), "restore"
										, info.exeCnt, info.updDate
								);
								deferredLogWriteDAO.commit();
								restoreCount = restoreCount + row;
								// Logs only when the update actually changed a row.
								if(row > 0)
									getLogger().warn(SampleDeferredSourceReader.this, "[RESTORE] logBsnDt="+logBsnDt
											+", seqNo="+seqNo+", targetTxId="+targetTxId+", "+info
									);
							} finally {
								if (deferredLogWriteDAO.isSessionStatred())
									deferredLogWriteDAO.endSession();
							}
						}
					}
				};
				deferredLogDAO.getVolatileLog(logBsnDt, from, to, rowHandler); 
			}
		}
		return restoreCount;
	}
    
	/**
	 * Used only for side effects, which is why getResult and getResultType return null.
	 * handleCount is raised before delegating, so a row counts even if handling it throws, and
	 * each read builds a fresh handler, so the count starts at 0.
	 */
	private abstract class DeferredSourceRowHandler implements IRowHandler {
    	int handleCount;
    	public Object getResult() {
            return null;
        }
    	public Class<?> getResultType() {
            return null;
        }
        public void handleRow(Object obj) {
        	handleCount++;
        	handleRowImpl(obj);
        }
        public abstract void handleRowImpl(Object obj);
    }
}
