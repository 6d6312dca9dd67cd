/*
 * Parses an MCU type string into its family code, series letter and series digit, and derives the
 * target family from a workbench definition, with a fixed label when nothing matches.
 */
package com.st.wb2mx.mcu;

import com.st.wb2mx.wb_def.WB_def;

import io.vavr.Tuple;
import io.vavr.Tuple3;
import io.vavr.control.Option;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class McuFamily {
    public static Option<Tuple3<String, String, Integer>> mcuFamily(String mcuType) {
        Pattern gen_file_ptrn = Pattern.compile("^ST(M|SPIN)32(([FGHL])([0-7])).*$");
        Matcher m_gen = gen_file_ptrn.matcher(mcuType);
        // For "STM32F407" group 2 is "F4", group 3 is "F" and group 4 is "4", giving ("F4", "F",
        // 4); a non-matching string gives none.
        return Option.when(m_gen.matches(), () -> Tuple.of(m_gen.group(2), m_gen.group(3), Integer.decode(m_gen.group(4))));
    }

    public static Option<Integer> n_mcuFamily(String mcuType) {
        return mcuFamily(mcuType).map(Tuple3::_3);
    }

    public static String target_mcuFamily_from_wb_def(String wb_def) {
        return WB_def.mcu_memoized.andThen(McuFamily::mcuFamily)
                .apply(wb_def)
                .map(Tuple3::_1)
                .getOrElse("unknown_target_mcu");
    }
}
