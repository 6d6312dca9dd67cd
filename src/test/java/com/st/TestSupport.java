package com.st;

import cubemx_standin.StandInInstallation;

import io.vavr.collection.List;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.junit.jupiter.api.function.Executable;

/**
 * Test data and set-ups shared by the tests; user.home is target/test-home (see the pom).
 */
public final class TestSupport {
    public static final String SAMPLE = "src/test/resources/sample/app.wb_def";
    public static final File PACK = new File("src/test/resources/pack");
    /**
     * Every folder built from HOME lies under the user.home of the test run.
     */
    public static final File HOME = new File(System.getProperty("user.home"));

    /**
     * A new, empty folder under target/test-out.
     */
    public static File outDir(String name) throws IOException {
        final File dir = new File("target/test-out", name);
        // Deleting first keeps files of an earlier run from making a test pass; a folder that does
        // not exist is simply created.
        FileUtils.deleteDirectory(dir);
        Files.createDirectories(dir.toPath());
        return dir;
    }

    /**
     * Runs Main as its command line does, logging to the file beside this run's .ioc: one JVM
     * runs Main many times here, so the logger is set up again before each run.
     */
    public static int main(String... args) {
        // -ioc must be followed by its value; with no -ioc, null goes to generateLogFileName.
        final int ioc = Arrays.asList(args).indexOf("-ioc");
        Main.initLogger(Main.class, Main.generateLogFileName(ioc < 0 ? null : args[ioc + 1]));
        ((LoggerContext) LogManager.getContext(false)).reconfigure();
        return Main.run(args);
    }

    /**
     * Returns what call printed; System.out is restored even when call throws, and the exception
     * then propagates.
     */
    public static String stdout(Executable call) throws Throwable {
        final PrintStream out = System.out;
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true));
        try {
            call.execute();
        } finally {
            System.setOut(out);
        }
        // Decoded with the platform default charset.
        return bytes.toString();
    }

    /**
     * Read through a Reader, so the file is decoded as UTF-8, not as the ISO-8859-1 that
     * Properties.load(InputStream) uses.
     */
    public static Properties properties(File file) throws IOException {
        final Properties props = new Properties();
        try (Reader in = Files.newBufferedReader(file.toPath())) {
            props.load(in);
        }
        return props;
    }

    public static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()));
    }

    /**
     * The CubeMx repository named by updater.ini in the home folder, holding an F4 firmware.
     */
    public static File repository() throws IOException {
        final File repo = new File(HOME, "repo");
        Files.createDirectories(new File(repo, "STM32Cube_FW_F4_V1.26.0").toPath());
        final File ini = new File(HOME, ".stm32cubemx/plugins/updater/updater.ini");
        Files.createDirectories(ini.getParentFile().toPath());
        // Files.write replaces any earlier updater.ini, so the file holds only this RepositoryPath
        // line.
        Files.write(ini.toPath(), List.of("RepositoryPath=" + repo.getAbsolutePath()).asJava());
        return repo;
    }

    /**
     * Hands a stand-in CubeMx installation of that version to MxFinder.
     */
    public static void useStandIn(String version, long delayMs) throws IOException {
        // One folder per version and delay, e.g. 6.1.0 with 20000 ms gives target/mx-6.1.0-20000.
        StandInInstallation.install(new File("target/mx-" + version + "-" + delayMs), version, delayMs);
    }

    /**
     * Zips only the top-level entries of PACK, by file name; PACK must hold only files, since
     * readAllBytes throws IOException on a folder.
     */
    public static File zipPack(File dir) throws IOException {
        final File zip = new File(dir, "pack.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (File f : PACK.listFiles()) {
                out.putNextEntry(new ZipEntry(f.getName()));
                out.write(Files.readAllBytes(f.toPath()));
            }
        }
        return zip;
    }
}
