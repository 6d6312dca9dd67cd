/*
 * Decides whether an MCU family, at a library version chosen by the user, supports CMSIS 5.4. It
 * uses a family-to-minimum-version JSON map that is read lazily from the "CMSIS_v5_4" config
 * entry. Both version strings are parsed with CubeMxVer.from and compared with isLessOrEqualThan.
 */
package com.st.wb2mx.gen;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.st.utils.PropertyFile;
import com.st.wb2mx.gen.cubeMxVersion.CubeMxVer;
import com.st.wb2mx.gen.cubeMxVersion.ICubeMxVer;

import io.vavr.API;
import io.vavr.Lazy;
import io.vavr.collection.HashMap;
import io.vavr.collection.Map;
import io.vavr.control.Option;

import java.lang.reflect.Type;

public class CMSIS_v_5_4 {

    public static final Lazy<Map<String, String>> dictionary = Lazy.of(
            () ->
                PropertyFile.config("CMSIS_v5_4")
                    .map(conf_str -> {
                        final Type type = new TypeToken<java.util.Map<String, String>>() {}.getType();
                        return Map.<String, String>narrow(HashMap.ofAll( new Gson().<java.util.Map<String, String>>fromJson(conf_str, type) ));
                    })
                    .getOrElse(API::Map)
    );

    /**
     * Yields false whenever either Option is empty; only when both are present is the String
     * overload consulted.
     */
    public static Boolean implements_CMSIS_v_5_4(Option<String> optFamily, Option<String> optLib) {
        return
                optFamily.flatMap( fam -> optLib.map(lib -> implements_CMSIS_v_5_4(fam, lib) ) )
                .getOrElse(false);
    }


    /**
     * A family with no entry in the map counts as supporting CMSIS 5.4. Otherwise the result is
     * true exactly when the listed minimum version isLessOrEqualThan the selected one. With an
     * empty map, for example from a missing config entry, every family returns true.
     */
    public static Boolean implements_CMSIS_v_5_4(String mcuFamily, String user_selected_lib_version) {

        final Map<String, String> m = dictionary.get();

        // The selected version is parsed before the lookup, so it is parsed even when the family
        // has no entry.
        final ICubeMxVer lib = CubeMxVer.from(user_selected_lib_version);

        return
            m.get(mcuFamily)
                .map(CubeMxVer::from)
                .map(min_ver -> min_ver.isLessOrEqualThan(lib))
                .getOrElse(true)
        ;
    }

}
