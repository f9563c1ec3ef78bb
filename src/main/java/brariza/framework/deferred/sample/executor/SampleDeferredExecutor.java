/*
 * Runs one deferred task: it calls the service registered under the task's target transaction id,
 * then records the outcome and an incremented execution count through the log DAO. execute unpacks
 * the source and hands its fields to the five-argument invoke. That invoke calls the
 * three-argument invoke, then opens a DAO session, updates the log, commits and ends the session.
 * If recording fails, a restore file is written and the error is rethrown to the caller.
 */
package brariza.framework.deferred.sample.executor;

import java.util.HashMap;
import java.util.Map;

import brariza.framework.core.data.DataSet;
import brariza.framework.core.data.IDataSet;
import brariza.framework.core.data.IOnlineContext;
import brariza.framework.core.data.IResultMessage;
import brariza.framework.core.data.OnlineContext;
import brariza.framework.core.ioc.ComponentRegistry;
import brariza.framework.core.service.IService;
import brariza.framework.core.util.StringUtils;
import brariza.framework.deferred.DeferredStatus;
import brariza.framework.deferred.IDeferredSource;
import brariza.framework.deferred.processor.AbstractDeferredExecutor;
import brariza.framework.deferred.sample.dao.SampleDeferredLogDAO;
import brariza.framework.deferred.sample.helper.SampleDeferredRestoreFileHandler;
import brariza.framework.deferred.sample.reader.SampleDeferredSource;

/**
 * delayed task를 수행한다.
 */
public class SampleDeferredExecutor extends AbstractDeferredExecutor {

    private boolean forcedLocalLookup;
    /**
     * Shared DAO whose session is opened in invoke and ended there and again in execute; it must
     * be injected before init, which calls its init.
     */
    protected SampleDeferredLogDAO deferredLogWriteDAO;
    /**
     * Optional; when null, a failed log update leaves no restore file.
     */
    private SampleDeferredRestoreFileHandler restoreFileHandler;

    /**
     * forcedLocalLookup 여부를 설정한다.
     * 
     * @param forcedLocalLookup      forcedLocalLookup 여부.
     */
    public void setForcedLocalLookup(boolean forcedLocalLookup) {

        this.forcedLocalLookup = forcedLocalLookup;
    }

    /**
     * deferredLogWriteDAO 인젝션을 위한 setter
     * 
     * @param deferredLogWriteDAO deferredLogWriteDAO
     */
    public void setDeferredLogWriteDAO(SampleDeferredLogDAO deferredLogWriteDAO) {

        this.deferredLogWriteDAO = deferredLogWriteDAO;
    }

    /**
     * restoreFileHandler 인젝션을 위한 setter
     * 
     * @param restoreFileHandler restoreFileHandler
     */
    public void setRestoreFileHandler(SampleDeferredRestoreFileHandler restoreFileHandler) {

        this.restoreFileHandler = restoreFileHandler;
    }

    /**
     * Initialises the parent before the DAO, then logs the configured lookup flag.
     */
    @Override
    public void init() {

        super.init();

        deferredLogWriteDAO.init();

        getLogger().info(this,
                getClass().getName() + " init..\nforcedLocalLookup=" + forcedLocalLookup);
    }

    /**
     * Expects a SampleDeferredSource; any other IDeferredSource type fails the cast with
     * ClassCastException before any session is opened.
     */
    @Override
    public DeferredStatus execute(IDeferredSource deferredSource) {

        SampleDeferredSource myDeferredSource = (SampleDeferredSource) deferredSource;
        String logBsnDt = myDeferredSource.getLogBsnDt();
        long seqNo = myDeferredSource.getSeqNo();
        String targetTxId = myDeferredSource.getTargetTxId();
        int exeCnt = myDeferredSource.getExeCnt();
        // The source object is cast unchecked to a string map of the transaction row's fields.
        Map<String, String> transLog = (Map<String, String>) myDeferredSource.getSource();

        try {
            if (!myDeferredSource.isReprocess()) {
                return invoke(logBsnDt, seqNo, targetTxId, exeCnt, transLog);
            } else {
                return invoke(logBsnDt, seqNo, targetTxId, exeCnt, transLog);
            }
        } finally {
            // Ends a session still open after invoke returns or throws, so the DAO is not left
            // holding a session for the next task.
            if (deferredLogWriteDAO.isSessionStatred()) {
                deferredLogWriteDAO.endSession();
            }
        }

    }

    /**
     * Always calls the service first and records its outcome afterwards, so a service failure
     * still produces a FAIL log row rather than an exception.
     */
    private DeferredStatus invoke(String logBsnDt, long seqNo, String targetTxId, int exeCnt,
            Map<String, String> transLog) {

        DeferredStatus resultStatus = null;
        String description = null;

        try {
            // Passes a copy because getOnlineContext writes TR_CD into the map, leaving the
            // source's own map unchanged.
            IDataSet responseDataSet = invoke(seqNo, targetTxId, new HashMap<String, String>(transLog));
            resultStatus = DeferredStatus.SUCESS;
            description = responseDataSet.getResultMessage().getMessageId();
        } catch (Throwable t) {
            getLogger().error(this, "exception while invoke DeferredService.", t);
            resultStatus = DeferredStatus.FAIL;
            // Keeps the stored failure text to a fixed length of 497, with ".." as the marker
            // passed to fixLength.
            description = StringUtils.fixLength(t.toString(), 497, "..");
        }

        try {
            deferredLogWriteDAO.startSession();

            // The stored count is the previous one plus one, e.g. a source with exeCnt 2 is
            // recorded as 3.
            deferredLogWriteDAO.update(logBsnDt, seqNo, targetTxId, resultStatus, description,
                    exeCnt + 1);

            deferredLogWriteDAO.commit();
        } catch (Throwable t) {
            // 로그 갱신 실패 시 복구용 파일을 남긴다
            writeErrorFile(logBsnDt, seqNo, targetTxId, resultStatus, exeCnt + 1);

            // Unchecked exceptions are rethrown as they are; checked ones and errors are wrapped,
            // so callers only need to handle RuntimeException.
            if (t instanceof RuntimeException) {
                throw (RuntimeException) t;
            } else {
                throw new RuntimeException(t);
            }
        } finally {
            if (deferredLogWriteDAO.isSessionStatred()) {
                deferredLogWriteDAO.endSession();
            }
        }

        return resultStatus;
    }

    /**
     * Sends only the sequence number, as TR_PK, in the request; the row's fields travel in the
     * online context.
     */
    private IDataSet invoke(long seqNo, String targetTxId, Map<String, String> transLog)
            throws Exception {

        IOnlineContext onlineCtx = getOnlineContext(targetTxId, transLog);
        IDataSet requestDataSet = new DataSet();
        requestDataSet.putField("TR_PK", Long.toString(seqNo));

        // The target transaction is the service registered under the target TX id; a missing one
        // throws from the lookup and is recorded as FAIL by the caller.
        IDataSet responseDataSet = ((IService) ComponentRegistry.lookup(targetTxId)).execute(requestDataSet, onlineCtx);
        // A null response skips these checks and is returned as is.
        if (responseDataSet != null) {
            IResultMessage reslutMessage = responseDataSet.getResultMessage();
            if (reslutMessage == null) {
                throw new Exception(
                        "DeferredProcess[" + targetTxId + "] reslutMessage is null.");
            } else if (reslutMessage.getStatus() == 0) {
                throw new Exception("DeferredProcess[" + targetTxId + "] resultCode="
                        + reslutMessage.getMessageId());
            }
        }

        return responseDataSet;
    }

    private IOnlineContext getOnlineContext(String targetTxId, Map<String, String> transLog) {

        // Writes into the map passed in, then the context takes the row's fields.
        transLog.put("TR_CD", targetTxId);

        IOnlineContext onlineCtx = new OnlineContext(transLog);

        return onlineCtx;
    }

    private void writeErrorFile(String logBsnDt, long seqNo, String targetTxId,
            DeferredStatus resultStatus, int exeCnt) {

        // Errors here are logged and dropped, so the exception rethrown by the caller is always
        // the original log-update failure.
        try {
            if (restoreFileHandler != null) {
                restoreFileHandler.write(logBsnDt, seqNo, targetTxId, resultStatus, exeCnt);
            }
        } catch (Exception e) {
            getLogger().error(this, "writeErrorFile fail.", e);
        }
    }
}
