package com.st.wb2mx.wb_def;

import com.st.wb2mx.ioc_gen.DataModelGenerator;
import com.st.wb2mx.ioc_gen.DefineExtractor;
import com.st.wb2mx.ioc_gen.Define_Path_and_Definition;

import io.vavr.Function1;
import io.vavr.control.Option;
import io.vavr.control.Try;

import java.util.Collections;
import java.util.Map;

/**
 * Reads single defines of a data model file with the default definition.
 */
public class WB_def {
    private static Map<String, Object> defines(String xdm) {
        // Any failure while reading, such as a missing file, gives an empty map, so every define
        // reads as none.
        return Try.of(() -> DataModelGenerator.fromXML(xdm, new DefineExtractor(new Define_Path_and_Definition())))
                .getOrElse(Collections::emptyMap);
    }

    private static Option<String> define(String xdm, String key) {
        // A null value reads as none; any other value becomes its text.
        return Option.of(defines(xdm).get(key)).map(Object::toString);
    }

    /**
     * The MCU_TYPE define of a data model file; "" when the file or the define is missing.
     */
    public static final Function1<String, String> mcu_memoized =
            Function1.<String, String>of(xdm -> define(xdm, "MCU_TYPE").getOrElse("")).memoized();

    /**
     * Not memoized: the file is parsed again on every call.
     */
    public static Option<String> toolchain(String xdm) {
        return define(xdm, "TOOLCHAIN");
    }
}
