// Stand-in for the STM32CubeMX host program, which is not rebuilt: it runs the commands of a script
// (`-s <script>`: config load "<ioc>", project generate, exit), reads the .ioc and writes the
// project's files beside it from the .ioc's values, printing a line for each, as the real program
// logs. Started with an .ioc path alone, it loads that .ioc. Only JDK classes: it runs from its own
// jar, laid out by StandInInstallation.
package cubemx_standin;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TreeMap;

public class CubeMxStandIn {
    private Path iocPath;
    private Properties ioc;

    public static void main(String[] args) throws Exception {
        pause();
        final CubeMxStandIn mx = new CubeMxStandIn();
        final int script = java.util.Arrays.asList(args).indexOf("-s");
        if (script >= 0)
            mx.runScript(Paths.get(args[script + 1]));
        else if (args.length > 0)
            mx.load(args[0]);
    }

    /**
     * The time the real program takes to start: `delay.ms` of standin.properties beside the exe.
     */
    private static void pause() throws Exception {
        final Path exe = Paths.get(CubeMxStandIn.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        final Path settings = exe.resolveSibling("standin.properties");
        if (Files.exists(settings)) {
            final Properties props = new Properties();
            try (Reader in = Files.newBufferedReader(settings)) {
                props.load(in);
            }
            Thread.sleep(Long.parseLong(props.getProperty("delay.ms", "0")));
        }
    }

    /**
     * Only config load, project generate and exit are acted on here; the real STM32CubeMX script
     * runner accepts further commands, such as project toolchain or project path, which this stub
     * logs as unknown and skips.
     */
    private void runScript(Path script) throws IOException {
        for (String line : Files.readAllLines(script)) {
            final String command = line.trim();
            if (command.startsWith("config load "))
                load(command.substring("config load ".length()).replace("\"", ""));
            else if (command.equals("project generate"))
                generate();
            else if (command.equals("exit"))
                return;
            else if (!command.isEmpty())
                log("ERROR", "ScriptRunner", "Unknown command: " + command);
        }
    }

    private void load(String path) {
        final Properties props = new Properties();
        try (Reader in = Files.newBufferedReader(Paths.get(path))) {
            props.load(in);
        } catch (IOException e) {
            log("ERROR", "ScriptRunner", "Unable to load the configuration " + path + ": " + e.getMessage());
            return;
        }
        if (props.getProperty("Mcu.Name", "").isEmpty()) {
            log("ERROR", "ScriptRunner", "Unable to load the configuration " + path + ": no Mcu.Name");
            return;
        }
        iocPath = Paths.get(path).toAbsolutePath();
        ioc = props;
        log("INFO", "ScriptRunner", "Loaded configuration " + iocPath);
    }

    /**
     * The real program generates the full project sources and toolchain files; this stub writes
     * only Inc/main.h, Src/main.c and Inc/mc_config.h, filled from the .ioc's values.
     */
    private void generate() throws IOException {
        if (ioc == null) {
            log("ERROR", "ProjectGenerator", "No configuration loaded: nothing to generate");
            return;
        }
        final Path dir = iocPath.getParent();
        final String project = ioc.getProperty("ProjectManager.ProjectName", "project");

        final List<String> mainH = new ArrayList<>();
        mainH.add("/* " + project + ": " + ioc.getProperty("Mcu.Name") + " */");
        mainH.add("#define TOOLCHAIN \"" + ioc.getProperty("ProjectManager.TargetToolchain", "") + "\"");
        mainH.add("#define FIRMWARE_PACKAGE \"" + ioc.getProperty("ProjectManager.FirmwarePackage", "") + "\"");
        write(dir.resolve(Paths.get("Inc", "main.h")), mainH);

        final List<String> mainC = new ArrayList<>();
        mainC.add("#include \"main.h\"");
        mainC.add("#include \"mc_config.h\"");
        for (String item : ioc.getProperty("ProjectManager.functionlistsort", "").split(",")) {
            final String[] fields = item.split("-");
            if (fields.length > 4)
                mainC.add("void " + fields[1] + "(void); /* " + fields[2] + " driver: " + fields[4] + " */");
        }
        mainC.add("int main(void) { return 0; }");
        write(dir.resolve(Paths.get("Src", "main.c")), mainC);

        final List<String> mcConfig = new ArrayList<>();
        new TreeMap<>(ioc).forEach((key, value) -> {
            if (key.toString().startsWith("MotorControl."))
                mcConfig.add("#define " + key.toString().substring("MotorControl.".length()) + " " + value);
        });
        write(dir.resolve(Paths.get("Inc", "mc_config.h")), mcConfig);
    }

    private void write(Path file, List<String> lines) throws IOException {
        Files.createDirectories(file.getParent());
        Files.write(file, lines);
        log("INFO", "ProjectGenerator", "Generated code: " + file);
    }

    private static void log(String level, String origin, String message) {
        System.out.println(LocalTime.now() + " [" + level + "] " + origin + " - " + message);
        System.out.flush();
    }
}
