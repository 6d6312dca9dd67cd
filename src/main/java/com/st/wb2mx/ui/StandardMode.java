/*
 * Runs the interactive generation dialog. It reads the stored settings for the .ioc path, derives
 * the target MCU family and its minimum CubeMx version, and computes the dialog's item lists,
 * initial settings and issues. It then builds an IOCDialogController whose generate callback saves
 * the settings, checks the selections and runs Wb2MxProcess with an optional timeout. The dialog
 * may update only when the .ioc file already exists, and run returns the dialog's code, or 2 when
 * no dialog code is produced.
 */
package com.st.wb2mx.ui;

import com.st.GenForm_InitStore;
import com.st.wb2mx.cli_args.Iwb2mxArgs;
import com.st.wb2mx.gen.LineInfo_to_exitCode;
import com.st.wb2mx.gen.Wb2MxProcess;
import com.st.wb2mx.gen.cubeMxVersion.ICubeMxCtx;
import com.st.wb2mx.gen.cubeMxVersion.ICubeMxVer;
import com.st.wb2mx.gen.cubeMxVersion.MinMxVer;
import com.st.wb2mx.gen.mxEnvInfo.TargetDriver;
import com.st.wb2mx.gen.mxEnvInfo.TargetToolchain;
import com.st.wb2mx.gen.mxFinder.MxFinder;
import com.st.wb2mx.mcu.McuFamily;
import com.st.wb2mx.ui.new_gui.controller.IOCDialogController;
import com.st.wb2mx.ui.new_gui.ui.tornadofx.IOCDialogFX;
import com.st.wb2mx.user_params.model.IItemLists;
import com.st.wb2mx.user_params.model.ISettings;
import com.st.wb2mx.user_params.model.SettingsIssues;
import com.st.wb2mx.user_params.model.impl.GUI_params;
import com.st.wb2mx.user_params.service.ISettingsManager;

import io.reactivex.Single;
import io.vavr.Tuple3;
import io.vavr.control.Option;

import java.io.File;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.functions.Function1;

import org.apache.logging.log4j.Logger;

public class StandardMode {

    /**
     * Stays none until run installs a controller, so append calls made before that are dropped.
     */
    private static Option<IOCDialogController> ctrl = Option.none();

    public static void append(String message, int errorLevel) {
        ctrl.peek(c -> c.appendMessage(message, errorLevel));
    }

    public static int run(Iwb2mxArgs cli, Logger LOGGER) {
        ISettingsManager settingsMng = GenForm_InitStore.getSettingsManager(cli.getIoc());
        // An unrecognised definition yields "unknown_target_mcu", and that label is still passed
        // on to MinMxVer and GUI_params.
        String target_mcu_family = McuFamily.target_mcuFamily_from_wb_def(cli.getXdm());
        LOGGER.debug("Targeted MCU family = %s", target_mcu_family);
        ICubeMxVer minMx = MinMxVer.extVersion(target_mcu_family).getVersion();
        LOGGER.debug("Minimum associated CubeMx to the `%s` targeted MCU family is `%s`", target_mcu_family, minMx.fullVersion());
        Tuple3<IItemLists, ISettings, SettingsIssues> params = GUI_params.compute(target_mcu_family, settingsMng.getSettings(), minMx);

        // Looks up the selected CubeMx version among the suitable installations
        Function1<ISettings, Option<ICubeMxCtx>> cubeMxFinder = iSettings -> iSettings.getSelectedMx().flatMap(sMx ->
                MxFinder.suitableMXs(minMx).filter(x -> sMx.equalsIgnoreCase(x.getVersion().shortVersion())).headOption());

        //Initialisation du controlleur
        ctrl = Option.some(new IOCDialogController((settings, updateMode) -> {
            // Settings are saved before validation, so even an incomplete selection is persisted.
            settingsMng.setSettings(settings);

            // validation
            Option<ICubeMxCtx> selectedMx = cubeMxFinder.invoke(settings);
            // The fallback supplier returns null, which Option.of turns into none, so an invalid
            // toolchain or driver counts as missing.
            Option<String> selectedTc = Option.of(TargetToolchain.retrieve_valid_value(settings.getSelectedTc(), () -> null));
            Option<String> selectedDr = Option.of(TargetDriver.retrieve_valid_value(settings.getSelectedDr(), () -> null));
            Option<String> selectedFw = settings.getSelectedFw();
            // Any missing CubeMx, toolchain, driver or firmware selection ends the run with exit
            // code 6 without starting a process.
            if(!(selectedMx.isDefined() && selectedTc.isDefined() && selectedDr.isDefined() && selectedFw.isDefined())) {
                return Single.just(6);
            }

            ICubeMxCtx mxCtx = selectedMx.get();
            String toolchain = selectedTc.get();
            String driver = selectedDr.get();
            String fw = selectedFw.get();

            Wb2MxProcess process = new Wb2MxProcess(cli);
            // A timeout of zero or less leaves the stream as it is; with 30, the stream fails if
            // no line arrives within 30 seconds of the previous one.
            int timeout_s = cli.getTimeout_s();

            return LineInfo_to_exitCode.generation_exitCode(() -> process
                    .run$(mxCtx, toolchain, driver, fw, updateMode)
                    .compose(x -> timeout_s <= 0 ? x : x.timeout(timeout_s, TimeUnit.SECONDS)));
        }, cli.getIoc(), cubeMxFinder));


        //Boucle d'execution du contrôleur
        return ctrl.flatMap(c -> c.initAndShowDialog(
                new IOCDialogFX(), params._1, params._2, params._3, target_mcu_family, new File(cli.getIoc()).exists()
        )).getOrElse(2);

    }
}
