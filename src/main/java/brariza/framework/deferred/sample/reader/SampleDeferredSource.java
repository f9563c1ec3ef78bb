/*
 * Deferred source that adds a log business date to the fields held by DeferredSource, for the
 * sample executor.
 */
package brariza.framework.deferred.sample.reader;

import brariza.framework.deferred.processor.DeferredSource;

/**
 * Sample SOURCE 클래스
 */
public class SampleDeferredSource extends DeferredSource {

    private String logBsnDt;

    public void setLogBsnDt(String logBsnDt) {

        this.logBsnDt = logBsnDt;
    }

    public String getLogBsnDt() {

        return logBsnDt;
    }

    /*
     * (non-Javadoc)
     * 
     * @see brariza.framework.deferred.processor.DeferredSource#toSimpleString()
     */
    @Override
    public String toSimpleString() {

        // Puts the date before the parent's summary, as "logBsnDt=" plus the date, then ", " and
        // the parent text.
        return "logBsnDt=" + logBsnDt + ", " + super.toSimpleString();
    }

}
