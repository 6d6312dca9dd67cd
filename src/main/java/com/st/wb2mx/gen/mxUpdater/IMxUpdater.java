/*
 * Declares the updater operations as Try results, so callers get either a value or the failure.
 */
package com.st.wb2mx.gen.mxUpdater;

import io.vavr.control.Try;

import java.io.File;

public interface  IMxUpdater {
    public Try<File> getRepositoryFolder ();
    public Try<Boolean> isWorking();
    public Try<Boolean> checkProxyConnection();
    public Try<Void> settingDisplay();
    public Try<IMxUpdater> wait_bk_initialization();
}
