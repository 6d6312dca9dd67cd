/*
 * Unchecked exception for when no installation is found at all. It keeps the version that was
 * expected so the caller can report it.
 */
package com.st.wb2mx.gen.errs;

import com.st.wb2mx.gen.cubeMxVersion.ICubeMxVer;

public class NoCubeMxFoundException extends RuntimeException {
    private final ICubeMxVer expectedVersion;

    public NoCubeMxFoundException(ICubeMxVer expectedVersion) {
        super("No CubeMX installation found.");
        this.expectedVersion = expectedVersion;
    }

    public ICubeMxVer getExpectedVersion() {
        return expectedVersion;
    }
}
