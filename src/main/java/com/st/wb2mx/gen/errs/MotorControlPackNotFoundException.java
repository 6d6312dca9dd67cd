/*
 * Unchecked exception for a missing motor-control reference pack. It keeps the pack file name
 * apart from the fixed message, for reporting.
 */
package com.st.wb2mx.gen.errs;

public class MotorControlPackNotFoundException extends RuntimeException {
    private final String packFileName;
    public MotorControlPackNotFoundException(String packFileName) {
        super("MotorControl reference pack not found");
        this.packFileName = packFileName;
    }

    public String getPackFileName() {
        return packFileName;
    }
}
