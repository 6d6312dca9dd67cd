/*
 * Each public function binds one pattern into the shared _from.
 */
package com.st.wb2mx.gen.mcPackDeployer;

import io.vavr.Function2;
import io.vavr.control.Option;

import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Extracts the MCSDK version from directory names, config root folder values and mode file names.
 */
public class MCSDK_Version_Matcher {
    /**
     * Returns the version group only when the whole string matches; partial matches give none.
     */
    public static Function2<Pattern, String, Option<String>> _from =
            (ptrn, str) -> Option.of(ptrn.matcher(str))
                    .filter(Matcher::matches)
                    .map(m -> m.group("version"))
            ;


    private static final Pattern dir_ptrn = Pattern.compile("^MCSDK_v(?<version>.*)$");
    public static Function<String, Option<String>> fromDirName = _from.apply(dir_ptrn);


    /**
     * The version stops at the first slash, so MCSDK_v5.4.8/Root gives 5.4.8, while a value with
     * no slash gives none.
     */
    private static final Pattern config_xml_RootFolder_value_ptrn = Pattern.compile("^MCSDK_v(?<version>[^/]*)/.*");
    public static Function<String, Option<String>> fromConfig = _from.apply(config_xml_RootFolder_value_ptrn);


    /**
     * MotorControl-v5.4.8_Modes.xml gives 5.4.8; the dot before xml must be literal.
     */
    private static final Pattern ipMode_ptrn = Pattern.compile("^MotorControl-v(?<version>.*)_Modes\\.xml$");
    public static Function<String, Option<String>> fromIpMode = _from.apply(ipMode_ptrn);

}
