/*
 * Looks up the motor control reference pack for a CubeMX installation. It creates an updater for
 * that installation, asks the validator for its repository folder, and passes the folder to
 * PackInfoFactory.generatePackInfo together with the reference file name. If any step fails or
 * finds nothing, the result is an empty Option.
 */
package com.st.wb2mx.gen;

import com.st.wb2mx.gen.cubeMxVersion.ICubeMxCtx;
import com.st.wb2mx.gen.mcPackDeployer.PackInfoFactory;
import com.st.wb2mx.gen.mcPackDeployer.packInfo.IPackInfo;
import com.st.wb2mx.gen.mxUpdater.MxUpdaterFactory;
import com.st.wb2mx.gen.mxUpdater.MxUpdaterValidator;

import io.vavr.Function1;
import io.vavr.Function2;
import io.vavr.control.Option;

import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EnvironmentChecker {

    private final static Logger LOGGER = LogManager.getFormatterLogger(EnvironmentChecker.class);

    public static Option<IPackInfo> checkPack(ICubeMxCtx cubeMx, String packReferenceFileName) {
        // Curries generatePackInfo on the file name, leaving a function of only the repository
        // folder, which flatMap can apply.
        final Function1<File, Option<IPackInfo>> packInfo = Function2.of(PackInfoFactory::generatePackInfo).apply(packReferenceFileName);

        // The version is used only for the debug log.
        final String cubeMxVersion = cubeMx.getVersion().fullVersion();
        LOGGER.debug("STM32CubeMX.Version: %s", cubeMxVersion);

        // Check if the Repository is available
        return MxUpdaterFactory
                .create(cubeMx)
                .flatMap(MxUpdaterValidator::verifyUpdaterRetrievingRepoFolder)
                .toOption()
                .flatMap(packInfo)
                ;
    }
}
