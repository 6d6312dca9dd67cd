/*
 * Unchecked exception raised when installations were found but none is new enough. It carries the
 * installations found, the ones judged suitable and the expected version, so a handler can report
 * all three.
 */
package com.st.wb2mx.gen.errs;

import com.st.wb2mx.gen.cubeMxVersion.ICubeMxCtx;
import com.st.wb2mx.gen.cubeMxVersion.ICubeMxVer;
import com.st.wb2mx.gen.mxFinder.low_level_finder.IMxInstallInfo;

import io.vavr.collection.List;

public class CubeMxTooOldException extends RuntimeException {
    private final List<IMxInstallInfo> availableMXs;
    private final List<ICubeMxCtx> suitableMXs;
    private final ICubeMxVer expectedVersion;

    /**
     * Keeps the given references without checking any of them for null.
     */
    public CubeMxTooOldException(List<IMxInstallInfo> availableMXs, List<ICubeMxCtx> suitableMXs, ICubeMxVer expectedVersion) {
        super("CubeMX installation too old.");
        this.availableMXs = availableMXs;
        this.suitableMXs = suitableMXs;
        this.expectedVersion = expectedVersion;
    }

    public List<IMxInstallInfo> getAvailableMXs() {
        return availableMXs;
    }

    public List<ICubeMxCtx> getSuitableMXs() {
        return suitableMXs;
    }

    public ICubeMxVer getExpectedVersion() {
        return expectedVersion;
    }
}
