/*
 * Renders a FreeMarker template into an output file, or to standard output when no output path is
 * given, using a data model built from a project XML and an XPath definition file. process drives
 * the whole run: it loads the model, merges an optional extras.wb_def found next to the output,
 * adds version, pack, CubeMX, target and ScanConvMode entries, then renders. In update mode it
 * first reads the existing output as Java properties, drops motor-control middleware keys and
 * rewrites ProjectManager.functionlistsort, passing the result to the template as ioc_parameters.
 * The static helpers share the makeItSafe, strKey and strValue functions, which escape property
 * keys and values.
 */
package com.st.wb2mx.ioc_gen;

import com.st.utils.DataSetUpdater;
import com.st.wb2mx.gen.cubeMxVersion.CubeMxVer;
import com.st.wb2mx.gen.cubeMxVersion.ICubeMxCtx;
import com.st.wb2mx.gen.cubeMxVersion.ICubeMxVer;
import com.st.wb2mx.gen.mcPackDeployer.packInfo.IDEVPack;
import com.st.wb2mx.gen.mcPackDeployer.packInfo.IPackInfo;
import com.st.wb2mx.gen.mxEnvInfo.IMxEnvInfo;
import com.st.wb2mx.gen.mxEnvInfo.TargetDriver;
import com.st.wb2mx.gen.mxEnvInfo.TargetToolchain;
import com.st.wb2mx.mcu.McuFamily;
import com.st.wb2mx.utils.Version;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import io.vavr.Lazy;
import io.vavr.control.Option;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Paths;
import java.util.AbstractMap;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.xml.sax.SAXException;

public class IocGenerator {
    private static final Logger LOGGER = LogManager.getFormatterLogger(IocGenerator.class);

    /**
     * Renders to System.out; process uses this only when the output path is empty.
     */
    private static void createOutput(Map<String, Object> data_model, File template_file) throws IOException, TemplateException {
        createOutput( data_model, template_file, System.out);
    }

    /**
     * FileOutputStream truncates an existing file on open, so in update mode the old content must
     * already have been read into Properties before this call. A template failure can leave a
     * partial or empty file behind.
     */
    private static void createOutput(Map<String, Object> data_model, File template_file, File out_file) throws IOException, TemplateException {
        try (OutputStream outStream = new FileOutputStream(out_file)) {
            createOutput( data_model, template_file, outStream);
        }
    }

    /**
     * A fresh Configuration is built on every call, and its template directory is the template's
     * own parent folder, so includes and imports inside the template resolve relative to that
     * folder.
     */
    private static void createOutput(Map<String, Object> data_model, File template_file, OutputStream outStream) throws IOException, TemplateException {
        LOGGER.debug("Generating file from template %s", template_file);

        // Create your Configuration instance, and specify if up to what FreeMarker
        // version (here 2.3.26) do you want to apply the fixes that are not 100%
        // backward-compatible. See the Configuration JavaDoc for details.
        Configuration cfg = new Configuration(Configuration.VERSION_2_3_26);

        // Specify the source where the template files come from. Here I set a
        // plain directory for it, but non-file-system sources are possible too:
        cfg.setDirectoryForTemplateLoading(template_file.getParentFile());

        // Get the template (uses cache internally)
        Template template = cfg.getTemplate(template_file.getName());

        // Uses the platform default charset. Only flushes; the stream is not closed here, which
        // keeps System.out open (the caller that opens a file closes it).
        Writer out = new OutputStreamWriter(outStream);
        template.process(data_model, out);
        out.flush();
    }

    /**
     * Parses the XPath definition file into a DefineExtractor, which DataModelGenerator applies to
     * the project XML to produce the key/value model handed to the template.
     */
    private static Map<String, Object> loadDataModel(String file_xml_WB_PRJ, String file_xpath) throws XPathExpressionException, ParserConfigurationException, IOException, SAXException {
        Define_Path_and_Definition define_definition = Define_Path_and_Definition.fromFile(file_xpath);
        DefineExtractor defineExtractor = new DefineExtractor(define_definition);
        Map<String, Object> data_model = DataModelGenerator.fromXML(file_xml_WB_PRJ, defineExtractor); // Object or string
        data_model.remove("UID"); // duplicate with function UID
        data_model.remove("UID2"); // duplicate with function UID2

        // log null keys and values
        for(Map.Entry<String, Object> entry : data_model.entrySet()){
            if(entry.getKey()==null) {
                LOGGER.debug("Found 1 null key");
                continue;
            }
            if(entry.getValue()==null) {
                LOGGER.debug("Found null value for key " + entry.getKey());
            }
        }
        return data_model;
    }

    /*
     * Chooses the ScanConvMode values depending on the MCU family and the cubemx version.
     * Plain ENABLE/DISABLE are used for:
     *  - F4 with cubemx < 4.26.1 or >= 5.2.0
     *  - F7 with cubemx < 4.26.1 or between 5.2.0 and 5.3.0
     * otherwise ADC_SCAN_ENABLE/ADC_SCAN_DISABLE.
     *
     * returns a map, #ENABLE -> value we can use to replace in template code.
     * #DISABLE as well
     */
    private static Map<String, Object> values_for_ScanConvMode(String mcuType, ICubeMxVer mxVer){
        // The family is the first element of the tuple McuFamily returns; an unknown MCU type
        // gives "", which matches neither F4 nor F7 and so yields the ADC_SCAN_* values.
        final String family = McuFamily.mcuFamily(mcuType).map(tp3 -> tp3._1).getOrElse(() -> "");
        // Lazy defers each version comparison until a branch needs it, so non-F4/F7 families never
        // compare versions.
        final Lazy<Boolean> buggyMx = Lazy.of(() -> mxVer.isLessThan(CubeMxVer.from("4.26.1-a0")));
        final Lazy<Boolean> buggy2Mx = Lazy.of(() -> mxVer.isGreaterOrEqualThan(CubeMxVer.from("5.2.0-a0")));
        final Lazy<Boolean> buggy3Mx = Lazy.of(() -> mxVer.isLessOrEqualThan(CubeMxVer.from("5.3.0-a0")));
        boolean bret = false;

        if (family.equalsIgnoreCase("F4")) {
            if (buggyMx.get() || buggy2Mx.get())         bret = true;
        }
        // Example: an F7 at CubeMX 5.4.0 is not below 4.26.1-a0 and is at least 5.2.0-a0, but is
        // not at most 5.3.0-a0, so bret stays false and ADC_SCAN_ENABLE/ADC_SCAN_DISABLE are
        // chosen.
        if (family.equalsIgnoreCase("F7")) {
            if (buggyMx.get() || (buggy2Mx.get() && buggy3Mx.get()))  bret = true;
        }
        return ScanConvMode_value(bret);
    }

    /**
     * The returned map is stored as ScanConvMode_V, so the template reads ScanConvMode_V.ENABLE
     * and ScanConvMode_V.DISABLE.
     */
    private static Map<String, Object> ScanConvMode_value(boolean value) {
        final Map <String, Object> m = new HashMap<>();
        if (value) {
            m.put("ENABLE", "ENABLE");
            m.put("DISABLE", "DISABLE");
        } else {
            //fixed values for cube compliance.
            m.put("ENABLE", "ADC_SCAN_ENABLE");
            m.put("DISABLE", "ADC_SCAN_DISABLE");
        }
        return m;
    }

    /**
     * Returns the written output file, or new File("") when file_Output is empty and the result
     * went to standard output. The update flag only matters when an output path is present, and
     * then that file must already exist, because it is read before it is overwritten.
     */
    public static File process(String file_ioc_template, String file_xml_WB_PRJ, String file_xpath, String file_Output, boolean updateMode, boolean isTestEnv, IMxEnvInfo mxEnv) throws IOException, TemplateException, XPathExpressionException, SAXException, ParserConfigurationException {

        // 2 step generation process.
        Map<String, Object> data_model = loadDataModel(file_xml_WB_PRJ, file_xpath);
        // extras.wb_def next to the output file
        if (!file_Output.isEmpty()) {
            // toAbsolutePath comes first so a bare name such as "motor.ioc" still has a parent
            // directory (the working directory) rather than a null parent.
            final File extra_wb_def_file = Paths.get(file_Output).toAbsolutePath().getParent().resolve("extras.wb_def").toFile();
            if (extra_wb_def_file.isFile()) {
                final String extra_wb_def_filename = extra_wb_def_file.getAbsolutePath();
                final Map<String, Object> extra_data_model = loadDataModel(extra_wb_def_filename, file_xpath);
                // Extras entries overwrite same-named entries from the main project. The fixed
                // entries put below overwrite both, because they are added afterwards.
                for (Map.Entry<String, Object> entry : extra_data_model.entrySet()) {
                    data_model.put(entry.getKey(), entry.getValue());
                }
            }
        }
        if( isTestEnv )
            data_model.put("TESTENV","true");

        data_model.put("WB_to_Mx_version", Version.getAppVersion());
        data_model.put("WB_to_Mx_template_version", Version.getTemplateVersion());
        // DataSetUpdater sees the model after the extras merge and TESTENV, but before the pack,
        // CubeMX and target entries are added.
        data_model.put("updatedSet", DataSetUpdater.update(data_model));
        data_model.put("MCPack", packInfoHash(mxEnv.getPackInfo()));
        data_model.put("MxInfo", mxInfoHash(mxEnv.getMxInfo()));
        data_model.put("TARGET_TOOLCHAIN",mxEnv.targetToolchain());
        data_model.put("TARGET_DRIVER",mxEnv.targetDriver());
        data_model.put("TARGET_STM32FW", mxEnv.targetFw());

        logModulesVersionInfo(data_model, mxEnv);

        // A missing MCU_TYPE becomes "", which falls through to the ADC_SCAN_* values.
        data_model.put( "ScanConvMode_V", values_for_ScanConvMode(data_model.getOrDefault("MCU_TYPE","").toString(), mxEnv.getMxInfo().getVersion()) );

        final File template = Paths.get(file_ioc_template).toFile();

        if(file_Output.isEmpty()) {
            data_model.put("projectName", "dummy");
            createOutput(data_model, template);
            return new File("");
        }

        LOGGER.debug("%s ioc file: %s", updateMode ? "Updating" : "Generating", file_Output);
        File iocFile = Paths.get(file_Output).toFile();
        // String.replace strips every ".ioc" occurrence, so "motor.ioc" gives projectName "motor".
        data_model.put("projectName", iocFile.getName().replace(".ioc", ""));
        if(updateMode) {
            // ONLY Apply This in update mode
            Properties prop = new Properties();
            // Throws if the output file does not exist; update mode depends on an earlier
            // generated file.
            try (FileReader iocReader = new FileReader(iocFile)) {
                prop.load(iocReader);
            }
            // The original functionlistsort survives this filter, but the next two lines overwrite
            // it with the regenerated value under the same key.
            final Map<String, Object> pureMc_ioc = notMotorControlMiddlewareProperties(prop);
            final Map.Entry<String, String> regeneratedFLS = manage_FLS(prop, mxEnv.targetDriver());
            pureMc_ioc.put(regeneratedFLS.getKey(), regeneratedFLS.getValue());
            data_model.put("ioc_parameters", pureMc_ioc);
        }

        createOutput(data_model, template, iocFile);
        LOGGER.debug("%s ioc file %s", updateMode ? "Updated" : "Generated", iocFile.getAbsolutePath());
        return iocFile;
    }

    /**
     * Backslash-escapes spaces and '#' so keys and values keep their meaning when the template
     * writes them back as properties text, e.g. "My Proj#1" becomes "My\ Proj\#1".
     */
    private static Function<String, String> makeItSafe = str -> str.replace(" ", "\\ ").replace("#", "\\#");
    private static Function<Map.Entry<Object, Object>, String> strKey = kv -> makeItSafe.apply(kv.getKey().toString());
    private static Function<Map.Entry<Object, Object>, String> strValue = kv -> makeItSafe.apply(kv.getValue().toString());

    /**
     * Picks out three lists: the motor-control IPs (plus GPIO), the existing function list sort
     * split on commas, and the peripheral IP names from the Mcu.IPn entries.
     */
    private static Map<String, List<String>> filterIOCInfo_ForFLS(Properties prop) throws IOException {
        // Guards the empty case, because "".split(",") would give a one-element list holding ""
        // instead of an empty list.
        final Function<String, List<String>> strSplit = str -> str.isEmpty() ? Collections.emptyList() : Arrays.asList(str.split(","));
        // GPIO is appended only when MC IPs exist, e.g. "TIM1,ADC1" becomes [TIM1, ADC1, GPIO] and
        // "" stays empty.
        final Function<String, String> addGpioToIps = str -> str.isEmpty() ? str : str.concat(",GPIO");

        /*
          We need to keep the cube Hierarchical structure. so start by picking important elements from the prop file.
          MotorControl.IPs,                         this is used for MC IP
          ProjectManager.functionlistsort,          this is is used to provide FLS order
          Mcu.IP1.configModeList=IP1 config 1;      this is a peripheral IP
        */
        final Map<String, String> collect_McIPs_FuncList = prop.entrySet().stream()
                .filter(kv -> {
                    String key = strKey.apply(kv);
                    // Mcu.IPNb is excluded because it holds a count, not an IP name.
                    return key.startsWith("MotorControl.IPs") ||
                           key.startsWith("ProjectManager.functionlistsort") ||
                           (key.startsWith("Mcu.IP") && !key.equals("Mcu.IPNb"));
                })
                .collect(Collectors.toMap(strKey, strValue));
        final Map<String, List<String>> ret = new HashMap<String, List<String>>() {{
            put("MC_IPs",           strSplit.apply(addGpioToIps.apply(collect_McIPs_FuncList.getOrDefault("MotorControl.IPs", ""))) ); // add also GPIO
            put("functionlistsort", strSplit.apply(collect_McIPs_FuncList.getOrDefault("ProjectManager.functionlistsort", "")) );
            // The Mcu.IPn index order is dropped; the IP names are sorted alphabetically.
            put("Mcu_IPs",          collect_McIPs_FuncList.entrySet().stream()
                                                    .filter(el -> el.getKey().startsWith("Mcu.IP"))
                                                    .map(x -> x.getValue())
                                                    .sorted()
                                                    .collect(Collectors.toList()));
        }};
        return ret;
    }

    /**
     * Builds a function list sort in a fixed order: GPIO, RCC, every DMA entry, the remaining IPs
     * in input order, then MotorControl last. NVIC, SYS, FREERTOS and FATFS are left out, and each
     * item has the form function-IP-false-HAL-visibility.
     */
    private static List<String> create_fls_from_Cube_mcuIP(List<String> mcuIPs) {
        // Example: TIM1 gives MX_TIM1_Init, LPUART1 gives MX_LPUART1_UART_Init, and MotorControl
        // gives MX_MotorControl_Init.
        final Function<String, String> driveFunctionName = ip -> {
            if ("RCC".equals(ip))             return "SystemClock_Config";
            if (ip.startsWith("USART") ||
                ip.startsWith("UART") ||
                ip.startsWith("LPUART"))      return "MX_" + ip + "_UART_Init";
            return "MX_" + ip + "_Init";
        };
        // Only the RCC item gets visibility "false".
        final Function<String, String> driverVisibility = ip -> "RCC".equals(ip) ? "false" : "true";
        final Function<String, String> to_driver_item = (String ip) -> Stream .of( driveFunctionName.apply(ip), ip, "false", "HAL", driverVisibility.apply(ip))
                .collect(Collectors.joining("-"));
        final Stream<String> filtered = mcuIPs.stream().filter(el-> ! "MotorControl".equals(el) && ! "RCC".equals(el) && ! "DMA".equals(el) && ! "NVIC".equals(el) && ! "SYS".equals(el) && ! "FREERTOS".equals(el) && ! "FATFS".equals(el));
        final Stream<String> dma = mcuIPs.stream().filter(el-> "DMA".equals(el));
        final List<String> fls = Stream.concat(Stream.concat(Stream.of("GPIO", "RCC"), dma), Stream.concat(filtered, Stream.of("MotorControl")))
                .map(all -> to_driver_item.apply(all))
                .collect(Collectors.toList());
        /*
         * prepend FLS item index, this is how cube follow the FLS item.
         * 1-MX_GPIO_Init-GPIO-false-HAL-true,
         * 2-SystemClock_Config-RCC-false-HAL-false,
         * 3-MX_DMA_Init-DMA-false-HAL-true,
         * 4-MX_TIM1_Init-TIM1-false-HAL-true,
         * 5-MX_USART2_UART_Init-USART2-false-HAL-true, ...
         */
        return fls
                .stream()
                .map(el -> el.replace(el, String.valueOf(1 + fls.indexOf(el)) + "-" + el))
                .collect(Collectors.toList());
    }

    /**
     * Keeps the existing list when there are no MC IPs or when a list is already present. A list
     * is generated from the Mcu IPs only when MC IPs exist but no functionlistsort does.
     */
    private static Map.Entry<String, String> manage_FLS(Properties prop, String drive_type) throws IOException {
        final Map<String, List<String>> IOC_info = filterIOCInfo_ForFLS(prop);
        final List<String> mc_IPs = IOC_info.getOrDefault("MC_IPs", Collections.emptyList());
        final List<String> fls = IOC_info.getOrDefault("functionlistsort", Collections.emptyList());
        final List<String> cube_mcuIPs = IOC_info.getOrDefault("Mcu_IPs", Collections.emptyList());
        // with MC IPs but no functionlistsort, build the FLS from the Cube MCU IPs
        return prj_functionlist_convertion(mc_IPs, mc_IPs.isEmpty() || !fls.isEmpty()? fls : create_fls_from_Cube_mcuIP(cube_mcuIPs), drive_type);
    }

    /**
     * Returns a ProjectManager.functionlistsort entry whose items for motor-control IPs switch
     * driver token to drive_type, with items joined by commas.
     */
    private static Map.Entry<String, String> prj_functionlist_convertion(final List<String> mcIPs, final List<String> functionListSort, String drive_type) {
        /*
         * we will relay on Cube capabilities
         * 1. to reorder the ioc hierarchical structure,
         * 2. to reset driver name in functionlistsort for none MC Driver.
         * the only thing needed, changing drive_type.
         *
         * We really need to look at function list, else FLS will be discarded and we will loose the ability to change the Drive_type
         *  'SystemClock_Config-RCC-false-HAL-true',
         *  MCSDK_MCLib_Repo=HAL/LL Drivers (Mixed)
         *  'SystemClock_Config-RCC-false-LL-true'
         *  MCSDK_MCLib_Repo=LowLayer(LL)
         */
        final Map<String, String> Drivers = new HashMap<String, String>() {{
            // The map is keyed by the target driver and holds the token to replace: for target
            // "LL" it finds "-HAL-" and writes "-LL-", and for target "HAL" the reverse.
            put("HAL", "-LL-");
            put("LL", "-HAL-");
        }};
        final Function<String,String> addStrMinus = str -> "-" + str + "-";
        // An item qualifies when it is not the MotorControl item and either there are no MC IPs or
        // it contains "-IP-" for some MC IP. The dashes stop TIM1 from matching a TIM10 item.
        final Function<String,Boolean> mc_DriveCheck = (String element) -> !element.contains("-MotorControl-") &&
                (mcIPs.isEmpty() || mcIPs.stream().anyMatch( ip -> element.contains(addStrMinus.apply(ip))));
        // Example with MC IPs [TIM1, ADC1, GPIO] and target LL:
        // "4-MX_TIM1_Init-TIM1-false-HAL-true" becomes "...-false-LL-true", while the RCC item
        // keeps HAL because RCC is not an MC IP.
        final Function<String, String> changeDrive = el -> el.replace(Drivers.getOrDefault(drive_type, "HAL") ,addStrMinus.apply(drive_type));
        String functionListSort_converted = functionListSort
                .stream()
                .map(el -> mc_DriveCheck.apply(el) ? changeDrive.apply(el) : el) // We manage only the drive for MC not other (please check list with cube Version).
                .collect(Collectors.joining(","));
        return new AbstractMap.SimpleEntry<String, String>("ProjectManager.functionlistsort", functionListSort_converted);
    }

    /**
     * Keeps every property except MotorControl.* keys (MotorControl.IPs* stays),
     * ExtraMW.MotorControl*, VP_MotorControl_MC_ENABLED.*, and an ExtraMW key whose value is
     * exactly MotorControl. Keys and values come back escaped by makeItSafe.
     */
    private static Map<String, Object> notMotorControlMiddlewareProperties(Properties prop) throws IOException {
        final Map<String, Object> filtered_ioc = prop.entrySet().stream()
                .filter(kv -> {
                    String key = strKey.apply(kv);
                    return (
                            !key.startsWith("MotorControl.") || // Filter for MC lib property
                                    key.startsWith("MotorControl.IPs")
                    ) &&
                            !key.startsWith("ExtraMW.MotorControl") &&
                            !key.startsWith("VP_MotorControl_MC_ENABLED.") &&
                            !(key.equals("ExtraMW") && (strValue.apply(kv)).equals("MotorControl"));
                })
                .collect(Collectors.toMap(strKey, strValue));
        return filtered_ioc;
    }

    /**
     * Loads the named file as properties and applies the same filter as the Properties overload.
     */
    private static Map<String, Object> notMotorControlMiddlewareProperties(String file_Output) throws IOException {
        Properties prop = new Properties();
        prop.load(new FileReader(file_Output));
        return notMotorControlMiddlewareProperties(prop);
    }

    /**
     * Logs at info level; getLabelOrElse shows a readable label for the toolchain and driver, or
     * the raw value when there is none. A pack that is an IDEVPack is flagged as a development
     * version.
     */
    private static void logModulesVersionInfo(Map<String, Object> data_model, IMxEnvInfo mxEnv) {
        String toolchain = TargetToolchain.getLabelOrElse(mxEnv.targetToolchain(), mxEnv.targetToolchain());
        String driver = TargetDriver.getLabelOrElse(mxEnv.targetDriver(), mxEnv.targetDriver());
        LOGGER.info("Version info: ");
        LOGGER.info("  MC Workbench       : %s", data_model.getOrDefault("MC_WORKBENCH_VERSION", "unknown"));
        LOGGER.info("  WB_to_Mx           : %s.template-%s",  Version.getAppVersion(), Version.getTemplateVersion());
        LOGGER.info("  STM32CubeMX        : %s", mxEnv.getMxInfo().getVersion().shortVersion());
        LOGGER.info("  MC Firmware Library: %s%s", mxEnv.getPackInfo().getVersion(), Option.when(mxEnv.getPackInfo() instanceof IDEVPack, " /!\\ Development version").getOrElse(""));
        LOGGER.info("Generation options: ");
        LOGGER.info("  Target Toolchain   : %s", toolchain );
        LOGGER.info("  Target Driver      : %s", driver );
        LOGGER.info("  Target STM32 FW    : %s\n", mxEnv.targetFw() );
    }

    /**
     * Stored as MCPack, so the template reads MCPack.mode, MCPack.root and
     * MCPack.firmware_version.
     */
    private static Map<String, Object> packInfoHash(IPackInfo packInfo) {
        Map<String, Object> motorControlPack_params = new HashMap<>();
        motorControlPack_params.put("mode", packInfo.getPackMode());
        motorControlPack_params.put("root", packInfo.getPackRoot());
        motorControlPack_params.put("firmware_version", packInfo.getVersion());
        return motorControlPack_params;
    }

    /**
     * Stored as MxInfo; version holds the short form of the CubeMX version, the same one shown in
     * the log.
     */
    private static Map<String, Object> mxInfoHash(ICubeMxCtx mxInfo) {
        Map<String, Object> mxInfo_params = new HashMap<>();
        mxInfo_params.put("version", mxInfo.getVersion().shortVersion());
        mxInfo_params.put("DB_version", mxInfo.getDb_version());
        return mxInfo_params;
    }
}
