/*
 * Unchecked exception that wraps the failure that stopped an ioc file from being generated.
 */
package com.st.wb2mx.gen.errs;

public class IocGenerationException extends RuntimeException {
    public IocGenerationException(Throwable cause) {
        super("Unable to generate ioc file", cause);
    }
}
