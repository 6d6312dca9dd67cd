/*
 * Maps an MCU family name to an ARM math define string. The lookup table is a JSON object read
 * once, lazily, from the "ARM_MATH" config entry. Both from overloads fall back to the table's
 * "otherwise" entry, or to "ARM_MATH_CMx" when that key is also absent.
 */
package com.st.wb2mx.gen;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.st.utils.PropertyFile;

import io.vavr.API;
import io.vavr.Lazy;
import io.vavr.collection.HashMap;
import io.vavr.collection.Map;
import io.vavr.control.Option;

import java.lang.reflect.Type;

public class ARM_MATH_CMx {

    /**
     * When the config entry is missing, the table is empty, so every lookup yields the default.
     */
    public static final Lazy<Map<String, String>> dictionary = Lazy.of(
            () ->
                PropertyFile.config("ARM_MATH")
                    .map(conf_str -> {
                        Type type = new TypeToken<java.util.Map<String, String>>() {}.getType();
                        return Map.<String, String>narrow(HashMap.ofAll( new Gson().<java.util.Map<String, String>>fromJson(conf_str, type) ));
                    })
                    .getOrElse(API::Map)
    );

    public final static Lazy<String> default_arm_math =
            dictionary.map(m -> m.get("otherwise").getOrElse("ARM_MATH_CMx"));

    /**
     * An empty Option goes straight to default_arm_math; the Lazy acts as the Supplier, so it is
     * evaluated only when needed.
     */
    public static String from(Option<String> opt_mcuFamily) {
        return opt_mcuFamily
                .map(ARM_MATH_CMx::from)
                .getOrElse(default_arm_math);
    }

    /**
     * A null family is handled like an unknown one and gets the default.
     */
    public static String from(String mcuFamily) {
        Map<String, String> m = dictionary.get();
        return Option.of(mcuFamily)
                .flatMap(m::get)
                .getOrElse(default_arm_math);
    }
}
