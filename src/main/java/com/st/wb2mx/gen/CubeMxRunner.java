/*
 * Runs STM32CubeMX without a UI to generate code for an .ioc file. It writes a temporary script
 * that loads the file, generates the project and exits, then starts the CubeMX jar under javaw
 * with that script. The child's stdout and stderr are exposed as one Flowable of LineInfo. Both a
 * handler for the INT and TERM signals and a doFinally hook destroy the child if it is still
 * alive. Failures while preparing or starting the process come back as an error Flowable instead
 * of being thrown.
 */
package com.st.wb2mx.gen;

import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;
import io.vavr.collection.CharSeq;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.stream.Stream;

import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import sun.misc.Signal;
import sun.misc.SignalHandler;

public class CubeMxRunner {

    /**
     * Signal.handle installs a JVM-wide handler, so each new listen call replaces the catcher
     * registered for an earlier process.
     */
    private static class SignalCatcher implements SignalHandler {
        public SignalCatcher(Process process) { this.process = process; }

        private final Process process;

        private static final Logger LOGGER = LogManager.getFormatterLogger(SignalCatcher.class);

        @Override public void handle(Signal sig) {
            LOGGER.warn("CubeMx Process Destroy");
            LOGGER.debug("Signal received: " + sig.getName());
            destroyProcess(this.process);
        }

        private static void listenTo(String sigName, final SignalCatcher catcher) {
            LOGGER.debug("Listen to signal " + sigName);
            Signal.handle(new Signal(sigName), catcher);
        }

        /**
         * Registers one catcher for both INT and TERM and returns the same process, so it can be
         * chained after start().
         */
        static public final Process listen(Process process) {
            final SignalCatcher catcher = new SignalCatcher(process);
            listenTo("INT",  catcher);
            listenTo("TERM", catcher);
            return process;
        }
    }

    private  static final Logger LOGGER = LogManager.getFormatterLogger(CubeMxRunner.class);

    /**
     * Wraps a string in literal double quotes; used for the paths passed on the command line and
     * written into the script.
     */
    private static String quote(String str) { return '"' + str + '"'; }

    public static Flowable<LineInfo> run$(String cubeMxExePath, File iocFile) {

        try {

            final File cubeMxScript = create_code_generation_script_for(iocFile);

            // Backslashes in the script path are turned into forward slashes before quoting, so a
            // Windows path such as C:\tmp\a.script is passed as "C:/tmp/a.script".
            final ProcessBuilder procBuilder = new ProcessBuilder(
                    "javaw",
                    "-jar",
                    quote(cubeMxExePath),
                    "-s",
                    quote(cubeMxScript.getCanonicalPath().replace("\\", "/")),
                    "-q"
            );

            final Process rawProcess = procBuilder.start();
            final Process mx_process = SignalCatcher.listen(rawProcess);

            LOGGER.info("\nStarted STM32CubeMX for final c-code generation");

            LOGGER.info("Code generation started");

            // doFinally runs on completion, error or cancellation. If the process is still alive,
            // it destroys it and waits 100 ms, holding the process's monitor so that concurrent
            // finalizers do not interleave.
            return out$(mx_process)
                    .doFinally(() -> {
                        synchronized (mx_process) {
                            System.out.println("/!\\ out$.doFinally");
                            if (mx_process.isAlive()) {
                                System.out.println("/!\\ kill process STM32CubeMx");
                                mx_process.destroy();
                                Thread.sleep(100); /// give time to child to exit!
                            }
                        }
                    })
            ;
        } catch (Throwable e) {
            final String msg = String.format("Unable to run command: %s (%s)", e.getMessage(), e.getClass().getSimpleName());
            LOGGER.error(msg);
            return Flowable.error(new RuntimeException(msg));
        }
    }

    /**
     * Lines are read on the io scheduler. share() multicasts one reading of the stream to all
     * current subscribers instead of reading it once per subscriber.
     */
    private static Flowable<String> toFlowable(InputStream inputStream) {
        final Stream<String> out_stream =
                new BufferedReader(new InputStreamReader(inputStream)).lines();

        return
                Flowable.fromIterable(() -> out_stream.iterator())
                    .subscribeOn(Schedulers.io())
                    .share()
                ;
    }

    /**
     * A process that has already exited yields an error at once. stderr lines get the prefix "mx
     * [ERROR] stderr - ", so LineInfo.from treats them as errors: "mx [ERROR] stderr - boom" gives
     * type ERROR with msg "boom".
     */
    private static Flowable<LineInfo> out$(Process process) {

        if ( !process.isAlive() )
            return  Flowable.error(new RuntimeException(" No Process Found "));

        final Flowable<String> raw_err$ =
                toFlowable( process.getErrorStream() )
                    .map(line -> String.format("mx [ERROR] stderr - %s", line));

        final Flowable<String> raw_out$ =
                toFlowable( process.getInputStream() )
                        .mergeWith(raw_err$);

        return
            raw_out$.map(LineInfo::from);
    }

    private static void destroyProcess(Process process) {
        if ( process!= null && process.isAlive() )
            process.destroy();
    }

    /**
     * The script name comes from the .ioc name reduced to the letters a–z. For example,
     * "My_Board-2.ioc" becomes "My_Board-2", then "my_board-2", then "myboard", giving a temp file
     * named "WB_to_Mx-myboard-<random>.script". The script has three lines: config load of the
     * quoted absolute path, project generate, and exit.
     */
    public static File create_code_generation_script_for(File iocFile) throws IOException {

        FileWriter wCubeMxScript = null;
        try {
            final String suffix = CharSeq.of(FilenameUtils.removeExtension(iocFile.getName()))
                            .toLowerCase()
                            .filter(x -> x>='a' && x<='z')
                            .toString();

            final File cubeMxScript = File.createTempFile(String.format("WB_to_Mx-%s-", suffix), ".script");
            // The script file is removed when the JVM exits, not when the run ends.
            cubeMxScript.deleteOnExit();

            wCubeMxScript = new FileWriter(cubeMxScript);

            wCubeMxScript.write("config load " + quote(iocFile.getAbsolutePath()) + "\n");
            wCubeMxScript.write("project generate\n");
            wCubeMxScript.write("exit\n");
            wCubeMxScript.flush();
            // The writer is closed again in finally to cover the exception path; closing a
            // FileWriter twice has no effect.
            wCubeMxScript.close();

            LOGGER.debug("Generated CubeMx script file: %s", cubeMxScript.getAbsolutePath());

            return cubeMxScript;
        } catch (IOException e) {
            LOGGER.debug("ERROR trying to write script file");
            throw e;
        } finally {
            if (wCubeMxScript != null) try { wCubeMxScript.close();} catch (Exception e) {/* do nothing */}
        }
    }


}
