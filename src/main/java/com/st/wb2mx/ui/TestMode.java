/*
 * Runs generation without the settings dialog. It derives the target family and minimum CubeMx
 * version, then wraps a deferred job in LineInfo_to_exitCode.generator. Quiet mode blocks on that
 * job for its exit code, and otherwise the job goes to ProgressWindow. The job checks
 * installations when CubeMx will be called, resolves toolchain, driver and firmware from
 * command-line arguments, then stored settings, then defaults, picks a CubeMx context, stores the
 * choices when a settings manager exists, and runs the process with an optional timeout.
 */
package com.st.wb2mx.ui;

import com.st.GenForm_InitStore;
import com.st.wb2mx.cli_args.Iwb2mxArgs;
import com.st.wb2mx.gen.LineInfo;
import com.st.wb2mx.gen.LineInfo_to_exitCode;
import com.st.wb2mx.gen.Wb2MxProcess;
import com.st.wb2mx.gen.cubeMxVersion.DummyMxCtx;
import com.st.wb2mx.gen.cubeMxVersion.ICubeMxCtx;
import com.st.wb2mx.gen.cubeMxVersion.ICubeMxVer;
import com.st.wb2mx.gen.cubeMxVersion.MinMxVer;
import com.st.wb2mx.gen.errs.CubeMxTooOldException;
import com.st.wb2mx.gen.errs.NoCubeMxFoundException;
import com.st.wb2mx.gen.fws_ver_availability.STM32_FWs;
import com.st.wb2mx.gen.mxEnvInfo.TargetDriver;
import com.st.wb2mx.gen.mxEnvInfo.TargetToolchain;
import com.st.wb2mx.gen.mxFinder.MxFinder;
import com.st.wb2mx.gen.mxFinder.low_level_finder.IMxInstallInfo;
import com.st.wb2mx.mcu.McuFamily;
import com.st.wb2mx.ui.testMode.ProgressWindow;
import com.st.wb2mx.user_params.model.ISettings;
import com.st.wb2mx.user_params.model.impl.Settings;
import com.st.wb2mx.user_params.service.ISettingsManager;
import com.st.wb2mx.wb_def.WB_def;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.vavr.Function0;
import io.vavr.Function1;
import io.vavr.Function2;
import io.vavr.collection.List;
import io.vavr.control.Option;

import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.Logger;

public class TestMode {
    public static int run(Iwb2mxArgs cli, Logger LOGGER) {
        String target_family = McuFamily.target_mcuFamily_from_wb_def(cli.getXdm());
        ICubeMxVer minMx = MinMxVer.extVersion(target_family).getVersion();

        // CubeMx process
        Function0<Single<Integer>> executor = LineInfo_to_exitCode.generator(() -> {
            Wb2MxProcess process = new Wb2MxProcess(cli);

            List<IMxInstallInfo> availableMxs = MxFinder.availableMXs.get();
            List<ICubeMxCtx> suitableMXs = MxFinder.suitableMXs(minMx);
            // Installations are checked only when CubeMx will actually be called; otherwise the
            // job goes on without any, and a dummy context is used below.
            if (cli.willCallMx()) {
                // No installation at all is reported as not found before the version check, so the
                // too-old error only appears when some installation exists.
                if (availableMxs.isEmpty())
                    return Flowable.error(() -> new NoCubeMxFoundException(minMx));
                if(suitableMXs.isEmpty())
                    return Flowable.error(() -> new CubeMxTooOldException(availableMxs, suitableMXs, minMx));
            }

            // An empty .ioc path gives no settings manager, so no stored settings are read and
            // nothing is saved.
            Option<ISettingsManager> settingsMng  = Option.of(cli.getIoc().isEmpty() ? null : GenForm_InitStore.getSettingsManager(cli.getIoc()));
            Option<ISettings> iSettings = settingsMng.map(ISettingsManager::getSettings);

            // Priority is the command-line value, then the stored toolchain, then the toolchain
            // named in the workbench definition.
            String toolchain = TargetToolchain.retrieve_valid_value(
                    cli.toolChain().orElse(() -> iSettings.flatMap(ISettings::getSelectedTc)).orElse(() -> WB_def.toolchain(cli.getXdm()))
            );
            // Unlike the toolchain, the driver has no third fallback beyond the command line and
            // stored settings.
            String driver = TargetDriver.retrieve_valid_value(
                    cli.driver().orElse(() -> iSettings.flatMap(ISettings::getSelectedDr))
            );
            // Firmware falls back from the command line to stored settings, then to the family's
            // recommended version, and finally to "Latest".
            String STM32_fw = cli.stm32fw().orElse(() -> iSettings.flatMap(ISettings::getSelectedFw)).orElse(() -> STM32_FWs.recommended(target_family)).getOrElse("Latest");

            // The requested version is matched case-insensitively against each suitable
            // installation's short version; no match gives none, which later falls back to the
            // first suitable installation.
            Option<ICubeMxCtx> cli_selectedMx = cli.cubeMx_ver().flatMap(
                    sMx -> suitableMXs.find(x -> sMx.equalsIgnoreCase(x.getVersion().shortVersion()))
            );

            Function1<ICubeMxCtx, Flowable<LineInfo>> run_Mx = mx -> process.run$(mx, toolchain, driver, STM32_fw, cli.isUpdateMode());
            // Stores the chosen settings before running CubeMx
            Function2<ISettingsManager, ICubeMxCtx, Flowable<LineInfo>> storeSettings_and_process_run = (mng, mx) -> {
                mng.setSettings(new Settings(
                        mx.getVersion().shortVersion(),
                        TargetToolchain.getLabelOrElse(toolchain, ""),
                        TargetDriver.getLabelOrElse(driver, ""),
                        STM32_fw
                ));
                return run_Mx.apply(mx);
            };
            // With a settings manager, every run first saves the chosen version, toolchain and
            // driver labels (empty when none is found) and firmware.
            Function1<ICubeMxCtx, Flowable<LineInfo>> process_run = settingsMng.map(storeSettings_and_process_run::apply).getOrElse(run_Mx);

            int timeout_s = cli.getTimeout_s();
            // The CubeMx is chosen as the command-line selection, then the first suitable
            // installation, then a dummy context built from the minimum version; the final get
            // relies on one of these being defined.
            return cli_selectedMx.orElse(suitableMXs::headOption).orElse(() -> Option.of(DummyMxCtx.from(MinMxVer.extVersion(target_family)))).map(process_run).get()
                    .compose(x -> timeout_s <= 0 ? x : x.timeout(timeout_s, TimeUnit.SECONDS));
        });

        // Quiet mode blocks the calling thread until the generation finishes and returns its exit
        // code directly.
        return cli.isQuietMode()
                ? executor.apply().blockingGet() // console output
                : ProgressWindow.launch(executor, cli.isTestMode(), minMx.shortVersion()); // popup
    }
}
