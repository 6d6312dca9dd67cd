/*
 * Builds an IMxUpdater by loading a MainUpdater class from plugins/updater.jar beside the
 * executable and constructing it reflectively. The executable itself is also on the class path.
 * The constructor signature picked by version is tried first, and the other one only if that
 * attempt fails. The instance is wrapped in MxUpdater, and create returns only after
 * wait_bk_initialization reports the updater idle. Every attempt runs getUpdaterClass again, so
 * each one gets its own class loader.
 */
package com.st.wb2mx.gen.mxUpdater;

import com.st.wb2mx.gen.cubeMxVersion.CubeMxVer;
import com.st.wb2mx.gen.cubeMxVersion.ICubeMxCtx;

import io.vavr.CheckedFunction0;
import io.vavr.collection.List;
import io.vavr.control.Try;

import java.awt.Frame;
import java.awt.Image;
import java.io.File;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Paths;
import java.util.function.Function;

import javax.swing.ImageIcon;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MxUpdaterFactory {

    private static final Logger LOGGER = LogManager.getFormatterLogger(MxUpdaterFactory.class);

    /**
     * Instantiate Mx Updater reflecting the real MainUpdater.
     * organize logic such that retains a sort of compatibility
     * with any Mx versions.
     * need to take in account that the constructor signature changed with mx 4.27.0.
     */
    public static Try<IMxUpdater> create(ICubeMxCtx cubeMx){
        String cubeMxVersion = cubeMx.getVersion().fullVersion();
        // Cuts the version at its first "-RC", so "4.27.0-RC3" becomes "4.27.0" and a version
        // without it passes through unchanged.
        Function<String, String> getVersionForUpdater = mx_version -> {
            int rcIndex = mx_version.indexOf("-RC");
            return (rcIndex > -1) ? mx_version.substring(0, rcIndex) : mx_version;
        };
        // Versions below 4.27.0-a0 try the seven-argument constructor first; all others try the
        // eight-argument one first.
        boolean up26 = cubeMx.getVersion().isLessThan(CubeMxVer.from("4.27.0-a0"));

        // two possible constructor signatures based on Mx Version - the first one will be used based in up26 boolean value -
        Class<?>[] constructorParameterTypes_26 = new Class<?>[] {Frame.class, int.class, String.class, String.class, String.class, boolean.class, Image.class };
        // in case of error will be used the second one - different than the first though
        Class<?>[] constructorParameterTypes_27 = new Class<?>[] { Frame.class, int.class, String.class, String.class, String.class, boolean.class, Image.class, String.class };


        // Only the executable's parent folder is used later, to find plugins/updater.jar and the
        // db folder.
        File exe =  Paths.get(cubeMx.getExePath()).toFile();
        // With the example above, the updater receives "MX.4.27.0" as its version string.
        String version = "MX." + getVersionForUpdater.apply(cubeMxVersion);

        // The two assignments pick opposite arrays, so each signature is attempted exactly once
        // across both tries.
        Class<?>[] constructorParameterTypes_1 = up26 ? constructorParameterTypes_26 : constructorParameterTypes_27;
        Class<?>[] constructorParameterTypes_2 = (!up26) ? constructorParameterTypes_26 : constructorParameterTypes_27;

        // These are deferred suppliers, so the second construction runs only when recoverWith
        // needs it.
        CheckedFunction0<IMxUpdater> try1 = () -> constructUpdater(exe, version, constructorParameterTypes_1);
        CheckedFunction0<IMxUpdater> try2 = () -> constructUpdater(exe, version, constructorParameterTypes_2);

        // A failed first attempt is only logged and then replaced by the second attempt's outcome.
        // After either attempt succeeds, wait_bk_initialization can still fail the whole result if
        // isWorking stays true past its timeout.
        return Try.of(try1)
                .recoverWith(err -> {
                    // The 26/27 labels name the signature that failed: 7 parameters for 26 and 8
                    // for 27.
                    LOGGER.debug("failed first attempt to instantiate MxUpdater (v_%d)", up26 ? 26 : 27);
                    return Try.of(try2).onFailure(err2 ->  LOGGER.debug("failed second attempt to instantiate MxUpdater (v_%d)", !up26 ? 26 : 27));
                })
                .onSuccess(updater -> LOGGER.debug("Updater instantiated"))
                .flatMap(IMxUpdater::wait_bk_initialization)
                .onSuccess(updater -> LOGGER.debug("Updater initialization complete"));

    }

    /**
     * Throws on a missing jar, an unknown class, a signature with no matching constructor, or a
     * failing constructor, so create can recover by trying the other signature.
     */
    private static IMxUpdater constructUpdater(File exe, String version, Class<?>[] constructorParameterTypes) throws Exception {


        Class<?> updaterClass = getUpdaterClass(exe);
        // retrieve updater constructor with given signature
        Constructor<?> mainUpdaterConstructor = updaterClass.getConstructor(constructorParameterTypes);
        // when needed pass Mx Icon as Updater Image Icon
        ImageIcon icon = new ImageIcon(MxUpdaterFactory.class.getClassLoader().getResource("MicroXplorer16x16.png"));
        // The setup folder supplies both the install path argument and the db subfolder path
        // argument.
        File cubeMxSetupFolder = exe.getParentFile();
        // The order matches the seven parameter types: null Frame, 0, version, setup folder, db
        // folder, false and the icon image.
        List<Object> args = List.of(
                null,
                0,
                version,
                cubeMxSetupFolder.getAbsolutePath(),
                Paths.get(cubeMxSetupFolder.getAbsolutePath(), "db").toString(),
                false,
                icon.getImage());
        // Any signature whose length is not 7 gets an empty String appended as its eighth
        // argument.
        Object updaterInstance = mainUpdaterConstructor.newInstance(
                ((constructorParameterTypes.length == 7) ?
                        args :
                        args.append(""))
                        .toJavaArray());

        return new MxUpdater(updaterClass, updaterInstance);
    }

    /**
     * Resolves the updater class from plugins/updater.jar next to the executable, failing early
     * with the missing path if the jar is absent.
     */
    private static Class<?> getUpdaterClass(File cubeMxExe) throws Exception{
        File updaterJar = Paths.get(cubeMxExe.getParentFile().getAbsolutePath(), "plugins", "updater.jar").toFile();
        if (!updaterJar.exists()){
            throw new Exception("Update jar not found: "+updaterJar.getPath());
        }
        // The "jar:file:...!/" form addresses the root inside each archive, so classes resolve
        // from both the updater jar and the executable.
        URL[] urls = {
                new URL("jar:file:" + updaterJar.getAbsolutePath()+"!/"),
                new URL("jar:file:" + cubeMxExe.getAbsolutePath()+"!/")
        };
        URLClassLoader loader = URLClassLoader.newInstance(urls);
        // A missing class raises ClassNotFoundException, which fails the current construction
        // attempt.
        return loader.loadClass("com.st.microxplorer.plugins.updater.engine.MainUpdater");
    }
}
