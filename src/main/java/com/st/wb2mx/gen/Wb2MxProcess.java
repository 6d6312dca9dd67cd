/*
 * Turns a workbench project into a CubeMX .ioc file and reports progress as a Flowable of LineInfo
 * messages. run$ gets a generator from getGenerator, which is built from the command-line
 * arguments. It then takes one of two paths. If no CubeMX call is wanted, it only generates the
 * ioc. Otherwise it checks the motor control pack, generates the ioc, writes a .extSettings file
 * beside it, keeps a .wb copy and hands the file to CubeMxRunner, whose output lines become the
 * flow's items.
 */
package com.st.wb2mx.gen;

import com.st.utils.PropertyFile;
import com.st.wb2mx.cli_args.Iwb2mxArgs;
import com.st.wb2mx.gen.cubeMxVersion.ICubeMxCtx;
import com.st.wb2mx.gen.errs.IocGenerationException;
import com.st.wb2mx.gen.errs.MotorControlPackNotFoundException;
import com.st.wb2mx.gen.fws_ver_availability.RexUtil;
import com.st.wb2mx.gen.mcPackDeployer.packInfo.ExpectedPackInfo;
import com.st.wb2mx.gen.mxEnvInfo.IMxEnvInfo;
import com.st.wb2mx.gen.mxEnvInfo.MxEnvInfo;
import com.st.wb2mx.ioc_gen.IocGenerator;
import com.st.wb2mx.mcu.McuFamily;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.vavr.API;
import io.vavr.CheckedFunction7;
import io.vavr.Function3;
import io.vavr.Tuple3;
import io.vavr.collection.List;
import io.vavr.control.Option;
import io.vavr.control.Try;

import java.io.File;
import java.io.FileWriter;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.function.Function;
import java.util.regex.Pattern;

import org.apache.commons.lang3.text.StrBuilder;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Wb2MxProcess {

    static private final Logger LOGGER = LogManager.getFormatterLogger(Wb2MxProcess.class);

    private final Iwb2mxArgs cli;

    public Wb2MxProcess(Iwb2mxArgs args) {
        this.cli = args;
    }

    /**
     * Partially applies IocGenerator.process to six values taken from the arguments, leaving a
     * function of the environment info alone. Update mode picks the update template instead of the
     * normal one. liftTry turns thrown exceptions into a Failure, and every failure is then
     * wrapped in an IocGenerationException.
     */
    private Function<IMxEnvInfo, Try<File>> getGenerator(boolean isUpdateMode) {
        String ftl = isUpdateMode ? this.cli.getUpdateFtl() : this.cli.getFtl();
        return CheckedFunction7.liftTry(IocGenerator::process)
                .apply(ftl, this.cli.getXdm(), this.cli.getExp(), this.cli.getIoc(), isUpdateMode, this.cli.isTestEnv())
                .andThen(t -> t.mapFailure(API.Case(API.$(), IocGenerationException::new)));
    }

    /**
     * execute the transformation of a .wb to .ioc for the used STM32CubeMx version
     *
     * @param mx_to_be_used version of CubeMx that will be used
     * @param toolchain     the toolchain (es, "MDK-ARM")
     * @param hal_ll_driver MCU lib (es, "STM32F0")
     * @param fw            the used firmware (es, "STM32Cube FW_F0 V1.7.0")
     * @return a process status flow
     */
    public Flowable<LineInfo> run$(ICubeMxCtx mx_to_be_used, String toolchain, String hal_ll_driver, String fw, boolean updateMode) {
        // Each subscription runs this body again, so generation, backups and the CubeMX launch
        // repeat per subscriber; BUFFER keeps emitted lines until they are requested.
        return Flowable.create(emitter -> {
            Function<File, File> log = iocFile -> {
                if (iocFile.exists()) {
                    String msg = String.format("%s ioc: %s",
                            updateMode ? "Updated" : "Generated", iocFile.getAbsolutePath());
                    emitter.onNext(LineInfo.info(msg));
                }
                return iocFile;
            };

            Function<IMxEnvInfo, Try<File>> generateIoc = getGenerator(updateMode)
                    .andThen(file -> file.map(log));

            // In this branch EnvironmentChecker is not used: the expected pack info comes straight
            // from the pack argument, and the flow ends right after generation.
            if (!this.cli.willCallMx()) {
                IMxEnvInfo mxInfo = MxEnvInfo.create(mx_to_be_used, ExpectedPackInfo.of(this.cli.getPack()).get(), toolchain, hal_ll_driver, fw);
                generateIoc.apply(mxInfo).onFailure(emitter::onError);
                emitter.onComplete();
            } else {
                // A new generation keeps the previous ioc as its path plus .bak (project.ioc
                // becomes project.ioc.bak); the result is ignored, so a missing ioc does not stop
                // the run.
                if (!updateMode)
                    backup_file(new File(this.cli.getIoc()), ".bak");
                // An empty pack lookup ends the flow with MotorControlPackNotFoundException;
                // otherwise it ends through a generation error or through the CubeMX process flow.
                EnvironmentChecker.checkPack(mx_to_be_used, this.cli.getPack())
                        .onEmpty(() -> emitter.onError(new MotorControlPackNotFoundException(this.cli.getPack())))
                        .map(packInf -> MxEnvInfo.create(mx_to_be_used, packInf, toolchain, hal_ll_driver, fw))
                        .peek(env -> generateIoc.apply(env).onFailure(emitter::onError).onSuccess(iocFile -> {
                            // Both steps read the freshly generated ioc, so they run before CubeMX
                            // is started on it; their failures are logged or ignored and do not
                            // end the flow.
                            create_extSettings_file_in(iocFile);
                            backup_file(iocFile, ".wb");
                            Flowable<LineInfo> cubeMxProcess = CubeMxRunner.run$(env.getMxInfo().getExePath(), iocFile);
                            // Setting the CubeMX subscription as the emitter's disposable cancels
                            // that process flow when the subscriber cancels; its lines, error and
                            // completion become this flow's.
                            emitter.setDisposable(cubeMxProcess
                                    .subscribe(emitter::onNext, emitter::onError, emitter::onComplete));
                        }));

            }
        }, BackpressureStrategy.BUFFER);


    }

    /**
     * Copies the file to its absolute path plus ext, replacing an earlier copy; a missing source
     * gives a Failure instead of a thrown exception.
     */
    private static Try<File> backup_file(File iocFile, String ext) {

        if (!iocFile.exists())
            return Try.failure(new IllegalArgumentException("No file to backup"));

        Path bakPath = Paths.get(iocFile.getAbsolutePath() + ext);
        URI uri = iocFile.toURI();
        return Try.of(() -> Files.copy(Paths.get(uri), bakPath, StandardCopyOption.REPLACE_EXISTING).toFile());
    }

    private static Try<File> backup_generated_file_log(File ioc, String ext) {
        Path bakPath = Paths.get(ioc.getAbsolutePath() + ext);
        return backup_file(ioc, ext)
                .onSuccess(f -> LOGGER.info("Generated %s", bakPath.toString()))
                .onFailure(err -> LOGGER.info("unable to backup generated ioc file %s: ", bakPath.toString()));
    }

    /**
     * Writes .extSettings into the ioc's folder. Its Define line holds the ARM math define chosen
     * from the MCU family, followed by ;CCMRAM when that flag is set.
     */
    public Try<File> create_extSettings_file_in(File iocFile) {
        File extSettings = Paths.get(iocFile.getParent(), ".extSettings").toFile();
        StrBuilder sb = new StrBuilder();
        StrBuilder defines = new StrBuilder();

        Option<String> mcu_family = PropertyFile.readProperty(iocFile, "Mcu.Family").flatMap(McuFamily::mcuFamily).map(Tuple3::_1);

        defines.append(ARM_MATH_CMx.from(mcu_family));

        if (this.cli.isCCMRAM())
            defines.append(";CCMRAM");

        sb.appendln("[Others]");
        sb.appendln(String.format("Define=%s", defines.toString()));

        Option<String> opt_ProjectManager_FirmwarePackage = PropertyFile.readProperty(iocFile, "ProjectManager.FirmwarePackage");

        // Pulls the firmware version out of ProjectManager.FirmwarePackage. A value like
        // 'STM32Cube FW_<family> V1.7.0' fits the pattern with '1.7.0' in the version group. The
        // result is empty when the family or the property is missing.
        Option<String> selected_fw_lib = mcu_family.map(
                family -> Function3.of(RexUtil::matchRex)
                        .apply(Pattern.compile(String.format("^STM32Cube FW_%s V(?<version>.*)$", family)), "version"))
                .flatMap(opt_ProjectManager_FirmwarePackage::flatMap);

        boolean is_CMSIS_v5_4 = CMSIS_v_5_4.implements_CMSIS_v_5_4(mcu_family, selected_fw_lib);

        // Only for CMSIS 5.4 is a [ProjectFiles] section added, pointing HeaderPath at
        // ../Drivers/CMSIS/DSP/Include/ with the platform's separator.
        if (is_CMSIS_v5_4) {
            sb.appendln("[ProjectFiles]");
            sb.appendln("HeaderPath=" + String.join(File.separator, List.of("..", "Drivers", "CMSIS", "DSP", "Include")) + File.separator);
        }


        // withResources closes the writer even when writing fails. A failure is logged and
        // returned as a Failure rather than thrown, and an existing file is overwritten.
        return Try.withResources(() -> new FileWriter(extSettings))
                .of(wExtSettings -> {
                    wExtSettings.write(sb.toString());
                    LOGGER.info("Generated %s", extSettings.getCanonicalPath());
                    return extSettings;
                })
                .onFailure(err -> LOGGER.info("unable write on %s", extSettings.getAbsolutePath()));

    }

}
