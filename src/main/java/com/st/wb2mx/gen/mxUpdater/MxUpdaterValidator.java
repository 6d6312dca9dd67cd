package com.st.wb2mx.gen.mxUpdater;

import io.vavr.control.Try;

import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MxUpdaterValidator {

    private static final Logger LOGGER = LogManager.getFormatterLogger(MxUpdaterValidator.class);

    /**
     * Verifies the repository folder and the proxy connection of the updater.
     *
     *  @param updater: any valid updater instance.
     *  @return the repository folder when everything is ok, or error otherwise.
     */
    public static Try<File> verifyUpdaterRetrievingRepoFolder(IMxUpdater updater){

        return getVerifiedRepositoryFolder(updater).andThen(folder  -> {
            // get() rethrows a failed proxy check, which turns the result into a failure even
            // though the folder is valid.
            isProxyOk(updater).get();
        });

    }

    /**
     * Ensure repository folder exists or try to create it.
     */
    private  static Try<File> getVerifiedRepositoryFolder(IMxUpdater updater){
        return updater.getRepositoryFolder()
                .mapTry(repositoryFolder -> {
                    if (repositoryFolder.exists()) {
                        LOGGER.debug("Repository Folder Exist: %s", repositoryFolder.getAbsolutePath());
                        return repositoryFolder;
                    }

                    LOGGER.debug("Creating Repository Folder %s", repositoryFolder.getAbsolutePath());
                    // mkdirs also creates missing parent folders and returns false if it could not
                    // create the folder.
                    if (repositoryFolder.mkdirs()) return repositoryFolder;

                    LOGGER.debug("Unable to create Repository Folder: %s", repositoryFolder.getAbsolutePath());

                    throw new Exception("Unable to create Mx Repository Folder");
                });
    }

    /**
     * if proxy not ok, should be enabled by hand with updater settings.
     */
    private static Try<Boolean> isProxyOk(IMxUpdater updater) {
            return updater.checkProxyConnection()
                    .map(proxyOk -> {
                        if (!proxyOk) {
                            LOGGER.debug("Open proxy settings window");
                            // The returned Try is ignored, so a failure to open the settings
                            // window is not reported; the result is true whatever the proxy state.
                            updater.settingDisplay();
                        }
                        return true;
                    });

    }
}
