/*
 * Produces the pack info for the motor-control pack of a repository. A development pack declared
 * by dev.extramw.root in the user's wb2mx.properties wins when it is valid. Invalid setups are
 * explained in the log and then ignored. Otherwise the version is read from the reference pack,
 * which is a folder or a zip, with the minimum supported version as fallback. A deployer then
 * copies the pack unless that version is already present. Failures end as an empty result.
 */
package com.st.wb2mx.gen.mcPackDeployer;

import com.st.utils.PropertyFile;
import com.st.wb2mx.gen.mcPackDeployer.packInfo.DevPackInfo;
import com.st.wb2mx.gen.mcPackDeployer.packInfo.IPackInfo;
import com.st.wb2mx.gen.mcPackDeployer.packInfo.RetrieveFirmwareVersion;

import io.vavr.API;
import io.vavr.Function1;
import io.vavr.control.Either;
import io.vavr.control.Option;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.function.BiPredicate;
import java.util.function.Predicate;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PackInfoFactory {
    private static final Logger LOGGER = LogManager.getFormatterLogger(PackInfoFactory.class);

    /**
     * The normal path, which may copy files, runs only when no valid development pack is found.
     */
    public static Option<IPackInfo> generatePackInfo(String packReferenceFileName, File repoFolder) {
        return developmentPack(repoFolder).orElse(() -> normalPack(packReferenceFileName, repoFolder));
    }


    /**
     * Empty when the properties file is missing or lacks dev.extramw.root; the file is looked up
     * again on each call.
     */
    static Option<String> dev_extramw_root() {
        File userConfigFile = Paths.get(System.getProperty("user.home"),
                ".st_motor_control", "wb2mx.properties").toFile();

        // read from the user properties file, if present
        return Option.when(userConfigFile.exists(), userConfigFile)
                .flatMap(file -> PropertyFile.readProperty(file, "dev.extramw.root"));
    }

    /**
     * The configured root is resolved against the repository folder. The pack is accepted only if
     * that folder exists, a root folder read from it equals the configured root, and a mode can be
     * read from it.
     */
    static Option<IPackInfo> developmentPack(File repo) {
        return dev_extramw_root().flatMap(extramw_root -> {
            File dev_mc_pack = Paths.get(repo.getAbsolutePath(), extramw_root).toFile();

            if (!dev_mc_pack.exists()) {
                LOGGER.info("/!\\ Development version declared but the referenced Path was not found:\n" +
                        "  \"%s\"\n", dev_mc_pack.getAbsolutePath());
                return Option.none();
            }

            // check validity: file system structure

            Function1<String, String> trim_slash = s ->
                    StringUtils.endsWithAny(s, "\\", "/") ?
                            s.substring(0, s.length() - 1) : s;
            // Ignores case and one trailing slash or backslash on each side, so Libs/MC/ equals
            // libs/mc.
            BiPredicate<String, String> are_the_same  = (left, right) ->
                    trim_slash.apply(left)
                            .compareToIgnoreCase(
                                    trim_slash.apply(right)
                            ) == 0;

            Predicate<String> is_valid_root = x -> are_the_same.test(x, extramw_root);

            Option<String> root = RetrieveFirmwareVersion.rootFolder_from_DevPack(dev_mc_pack);
            Option<String> mode = RetrieveFirmwareVersion.mode_from_DevPack(dev_mc_pack);

            // The version comes from the root value, else from the mode, else it is dev; it is
            // computed even when the pack is later rejected.
            String ver = root.flatMap(RetrieveFirmwareVersion::ver_from_rootStr)
                    .orElse(() -> mode.flatMap(RetrieveFirmwareVersion::ver_from_modeStr))
                    .getOrElse("dev");

            Option<String> validRoot = root.filter(is_valid_root);

            // Logging only: it reports a missing or wrong root first, then a missing mode; the
            // result is decided below.
            if (API.Stream(root, mode, validRoot).exists(Option::isEmpty)) {
                LOGGER.info("/!\\ Development version detected but is not valid");

                if (root.isEmpty())
                    LOGGER.info("  Verify that `MotorControl_Configs.xml` exist and the @RootFolder attribute is correctly configured" +
                            "\n");
                else if (validRoot.isEmpty())
                    LOGGER.info("" +
                            "  * Within `MotorControl_Configs.xml` the declared @RootFolder is not correct:\n" +
                            "     + expected \"%s/\" \n" +
                            "     - found    \"%s\"",
                                trim_slash.apply(extramw_root)
                            ,   root.get()
                        )
                    ;

                if (mode.isEmpty())
                    LOGGER.info("  * Verify that `MotorControl<>_Modes.xml` exist");

                LOGGER.info("");
            }


            // Some only when both the valid root and the mode are present.
            return validRoot.flatMap(strRoot -> mode.map(strMode -> new DevPackInfo(strMode, strRoot, ver)));
        });
    }

    /**
     * Any Left from deployment becomes none, and its exception goes no further than the log.
     */
    static Option<IPackInfo> normalPack(String packReferenceFileName, File repositoryFolder) {
        return deployer_factory(packReferenceFileName, repositoryFolder)

                .map(PackInfoFactory::deploy_MCPack_to_MxRepo)
                .flatMap(eitherInfo -> eitherInfo.right()
                        .toOption()
                );
    }


    /**
     * A directory is read through its pack config, anything else as a zip. If no version is found,
     * the minimum supported version is used. PackDeployStrategy decides which deployer layout is
     * built.
     */
    public static Option<IPackDeployer> deployer_factory(String packReferenceFileName, File repositoryFolder) {
        File packSrcFile = new File(packReferenceFileName);

        return
                (packSrcFile.isDirectory() ?
                    RetrieveFirmwareVersion.from_PackConfig_xfile(packSrcFile) :
                    RetrieveFirmwareVersion.from_zip(packSrcFile)
                )
                .orElse(Option.of(RetrieveFirmwareVersion.minimum_supported_version()))

                .map(firmwareVersion ->
                    PackDeployStrategy.VERSIONED_ROOT_FOLDER_STYLE ?
                            new VersionedFolderStyle_MCPackDeployer(packSrcFile, repositoryFolder, firmwareVersion)
                    :
                            new FixedFolderNameStyle_MCPackDeployer(packSrcFile, repositoryFolder, firmwareVersion)
                );
    }

    /**
     * Returns Right with the info when the version is already present, without touching files. A
     * missing source gives Left. Otherwise it deploys and returns Right, or Left holding the
     * IOException.
     */
    private static Either<Exception, IPackInfo> deploy_MCPack_to_MxRepo(IPackDeployer deployer) {
        LOGGER.debug("Deployment strategy class: " + deployer.getClass().getSimpleName());

        if (! deployer.expected_mcPack_isMissing()) {
            LOGGER.debug("Expected MC Pack %s already deployed", deployer.version());
            return Either.right( deployer.getPackInfo());
        }

        // Checked before deploying so that a missing source is reported with its path and not as
        // an IO failure.
        if (! deployer.srcToDeploy().exists()) {
            String errMessage = String.format("MotorControl reference pack not found: %s", deployer.srcToDeploy().getAbsolutePath());
            LOGGER.error(errMessage);
            return Either.left(new RuntimeException(errMessage));
        }

        LOGGER.info("Deploying MotorControl Pack version `%s` to %s"
                , deployer.version()
                , deployer.mcPackRepoFolderPath());

        // Only IOException is caught here; unchecked exceptions from deploy reach the caller.
        try {
            deployer.deploy();
            return Either.right(deployer.getPackInfo());
        } catch (IOException e) {
            LOGGER.error("Unable to deploy MotorControl reference pack to %s", deployer.mcPackRepoFolderPath());
            LOGGER.debug("Deployment error: %s (%s)", e.getMessage(), e.getClass().getSimpleName());
            return Either.left(e);
        }
    }

}
