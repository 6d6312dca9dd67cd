// Lays out a stand-in STM32CubeMX installation (the host program is not rebuilt): the exe, a
// launcher script ahead of a jar of CubeMxStandIn, plugins/updater.jar with the stand-in
// MainUpdater and its version, and db/package.xml. Its main() hands that installation to
// MxFinder.availableMXs and runs Main, since on Linux MxFinder finds none by design.
package cubemx_standin;

import com.st.Main;
import com.st.microxplorer.plugins.updater.engine.MainUpdater;
import com.st.wb2mx.gen.mxFinder.MxFinder;
import com.st.wb2mx.gen.mxFinder.low_level_finder.MxInstallInfo;

import io.vavr.Lazy;
import io.vavr.collection.List;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

public class StandInInstallation {
    public static final String VERSION = "6.1.0";

    /**
     * Lays out the installation in folder and returns its exe; delayMs > 0 makes each run of the
     * exe wait that long first.
     */
    public static File layout(File folder, String version, long delayMs) throws IOException {
        final File exe = new File(folder, "STM32CubeMX.exe");
        Files.createDirectories(new File(folder, "plugins").toPath());
        Files.createDirectories(new File(folder, "db").toPath());

        final Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, CubeMxStandIn.class.getName());
        try (OutputStream out = new FileOutputStream(exe)) {
            out.write("#!/bin/sh\nexec java -jar \"$0\" \"$@\"\n".getBytes(StandardCharsets.US_ASCII));
            writeJar(out, manifest, CubeMxStandIn.class, null);
        }
        exe.setExecutable(true);

        try (OutputStream out = new FileOutputStream(new File(folder, "plugins/updater.jar"))) {
            writeJar(out, new Manifest(), MainUpdater.class, "version=" + version + "\n");
        }

        Files.write(new File(folder, "db/package.xml").toPath(), Arrays.asList(
                "<PackDescriptions>",
                "  <PackDescription Release=\"DB." + version + "\"/>",
                "</PackDescriptions>"));

        final File settings = new File(folder, "standin.properties");
        if (delayMs > 0)
            Files.write(settings.toPath(), Arrays.asList("delay.ms=" + delayMs));
        else
            Files.deleteIfExists(settings.toPath());
        return exe;
    }

    private static void writeJar(OutputStream out, Manifest manifest, Class<?> cls, String pomProperties) throws IOException {
        final String classFile = cls.getName().replace('.', '/') + ".class";
        final JarOutputStream jar = new JarOutputStream(out, manifest);
        jar.putNextEntry(new JarEntry(classFile));
        try (InputStream in = cls.getClassLoader().getResourceAsStream(classFile)) {
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            jar.write(bytes.toByteArray());
        }
        if (pomProperties != null) {
            jar.putNextEntry(new JarEntry("META-INF/maven/com.st.microxplorer/updater/pom.properties"));
            jar.write(pomProperties.getBytes(StandardCharsets.ISO_8859_1));
        }
        jar.finish();
    }

    /**
     * Lays out the installation in folder and hands it to MxFinder.availableMXs as the only one.
     */
    public static void install(File folder, String version, long delayMs) throws IOException {
        final File exe = layout(folder, version, delayMs);
        MxFinder.availableMXs = Lazy.of(() -> List.of(new MxInstallInfo(exe.getAbsolutePath(), version)));
    }

    /**
     * Usage: StandInInstallation &lt;installation folder&gt; &lt;Main's arguments...&gt;
     */
    public static void main(String[] args) throws IOException {
        install(new File(args[0]), VERSION, 0);
        Main.main(Arrays.copyOfRange(args, 1, args.length));
    }
}
