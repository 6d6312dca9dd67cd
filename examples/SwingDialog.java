// A caller of the Swing generation dialog, joined as StandardMode joins the JavaFX one.
// Usage, from the project's root: java -cp target/wb2mx.jar examples/SwingDialog.java
//         <CubeMX stand-in folder> <Main's arguments: -xdm ... -ioc ... [-pack ...]>
// On Linux no CubeMX is found by design, so the stand-in installation is laid out in the folder
// and handed to MxFinder.availableMXs by StandInInstallation.install, as its main does.
import com.st.GenForm_InitStore;
import com.st.Main;
import com.st.wb2mx.cli_args.ArgsValue;
import com.st.wb2mx.cli_args.BasicArgs;
import com.st.wb2mx.cli_args.Iwb2mxArgs;
import com.st.wb2mx.cli_args.Wb2MxArgs;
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
import com.st.wb2mx.ui.new_gui.ui.swing.IOCDialogSwing;
import com.st.wb2mx.user_params.model.IItemLists;
import com.st.wb2mx.user_params.model.ISettings;
import com.st.wb2mx.user_params.model.SettingsIssues;
import com.st.wb2mx.user_params.model.impl.GUI_params;
import com.st.wb2mx.user_params.service.ISettingsManager;

import cubemx_standin.StandInInstallation;

import io.reactivex.Single;
import io.vavr.Tuple3;
import io.vavr.control.Option;

import java.io.File;
import java.util.Arrays;

import kotlin.jvm.functions.Function1;

import org.apache.commons.cli.CommandLine;

public class SwingDialog {
    public static void main(String[] args) throws Exception {
        // the logger first, as Main does: its file is the .log beside the .ioc
        final CommandLine cmdLine = BasicArgs.cli(Arrays.copyOfRange(args, 1, args.length));
        Main.initLogger(SwingDialog.class, Main.generateLogFileName(cmdLine.getOptionValue("ioc")));
        final Iwb2mxArgs cli = Wb2MxArgs.of(ArgsValue.retrieve(cmdLine));

        // This lays out the installation before any MxFinder lookup below, since on Linux those
        // lookups would otherwise find no CubeMX.
        StandInInstallation.install(new File(args[0]), StandInInstallation.VERSION, 0);

        final ISettingsManager settingsMng = GenForm_InitStore.getSettingsManager(cli.getIoc());
        final String family = McuFamily.target_mcuFamily_from_wb_def(cli.getXdm());
        final ICubeMxVer minMx = MinMxVer.extVersion(family).getVersion();
        final Tuple3<IItemLists, ISettings, SettingsIssues> params = GUI_params.compute(family, settingsMng.getSettings(), minMx);
        // The selection is a short version string, matched to the suitable installations without
        // regard to case. The first match wins. The result is none when nothing is selected or
        // nothing matches.
        final Function1<ISettings, Option<ICubeMxCtx>> cubeMxFinder = settings -> settings.getSelectedMx().flatMap(sMx ->
                MxFinder.suitableMXs(minMx).filter(x -> sMx.equalsIgnoreCase(x.getVersion().shortVersion())).headOption());

        final IOCDialogSwing dialog = new IOCDialogSwing(null);
        // A missing or invalid MX, toolchain, driver or firmware selection returns exit code 6
        // without starting a run.
        final IOCDialogController ctrl = new IOCDialogController((settings, updateMode) -> {
            settingsMng.setSettings(settings);
            final Option<ICubeMxCtx> mx = cubeMxFinder.invoke(settings);
            final String toolchain = TargetToolchain.retrieve_valid_value(settings.getSelectedTc(), () -> null);
            final String driver = TargetDriver.retrieve_valid_value(settings.getSelectedDr(), () -> null);
            if (mx.isEmpty() || toolchain == null || driver == null || settings.getSelectedFw().isEmpty())
                return Single.just(6);
            // the run's lines for the user go to the dialog as they come
            return LineInfo_to_exitCode.generation_exitCode(() -> new Wb2MxProcess(cli)
                    .run$(mx.get(), toolchain, driver, settings.getSelectedFw().get(), updateMode)
                    .doOnNext(line -> {
                        if (line.isForUser())
                            dialog.appendMessage(line.getMsg(), line.isError() ? -1 : line.isWarning() ? 0 : 1);
                    }));
        }, cli.getIoc(), cubeMxFinder);

        // A dialog that yields no code exits with 2. The last argument tells the dialog whether
        // the .ioc file already exists.
        final int exitCode = ctrl.initAndShowDialog(dialog, params._1, params._2, params._3, family,
                new File(cli.getIoc()).exists()).getOrElse(2);
        System.out.println("Exit code: " + exitCode);
        // This ends the JVM even while Swing threads are still alive, and the caller sees the
        // code.
        System.exit(exitCode);
    }
}
