/*
 * Holds a toolchain key-to-label table and two settings taken from the property configuration.
 * Each is evaluated on first get and cached, so later configuration changes are not seen.
 * retrieve_valid_value maps a requested toolchain string to a table key, keeps it as given when no
 * label matches, and replaces it with a default when it fails isValidToolchain.
 */
package com.st.wb2mx.gen.mxEnvInfo;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.st.utils.PropertyFile;
import com.st.wb2mx.ui.new_gui.model.ValueDesc;

import io.vavr.API;
import io.vavr.Function2;
import io.vavr.Lazy;
import io.vavr.collection.List;
import io.vavr.collection.Map;
import io.vavr.control.Option;

import java.lang.reflect.Type;
import java.util.Comparator;
import java.util.function.Supplier;

public class TargetToolchain {

    public final static Lazy<Map<String,String>> dictionary =             Lazy.of(() -> PropertyFile.config("supported_toolchain")
                                                                     .map(json -> {   Type type = new TypeToken<java.util.Map<String, String>>() {}.getType();
                                                                             return Map.narrow(io.vavr.collection.HashMap.ofAll(new Gson().<java.util.Map<String, String>>fromJson(json, type)));

                                                                         })
                                                                     .getOrElse(API::Map));

    /**
     * One ValueDesc per table entry, built from key then label and ordered by getLabel. It is
     * empty when the table is.
     */
    public final static Lazy<List<ValueDesc>>                     list = dictionary.map(dic -> dic.map(Function2.of(ValueDesc::new).tupled())
                                                                    .sorted( Comparator.comparing(ValueDesc::getLabel))
                                                                    .toList());

    /**
     * TrueSTUDIO when default_toolchain is unset.
     */
    public final static Lazy<String>                                                      default_toolchain = Lazy.of(() -> PropertyFile.config("default_toolchain").getOrElse("TrueSTUDIO"));

    public final static Lazy<Boolean>                                                      toolchain_has_to_belongs_to_supported_list = Lazy.of(() ->
        PropertyFile.config("toolchain_has_to_belongs_to_supported_list").map( value -> value.equalsIgnoreCase("true")).getOrElse(false));

    /**
     * Only enforced when the flag property is "true" in any case. The toolchain must then be a
     * key, compared case-sensitively.
     */
    public static final boolean isValidToolchain(String toolchain)
    { return !toolchain_has_to_belongs_to_supported_list.get() || dictionary.get().containsKey(toolchain); }


    public static String getLabelOrElse(String key, String defaultValue) {
        return dictionary.get().getOrElse(key,defaultValue);
    }

    /**
     * The label comparison ignores case, but HashMap order decides which key is taken when several
     * labels match. The default supplier is called only when needed.
     */
    public static String retrieve_valid_value(Option<String> toolChain, Supplier<String> default_) {
        return toolChain.flatMap(sTc -> dictionary.get()
                .filterValues(sTc::equalsIgnoreCase).keySet().headOption())
                .orElse(toolChain).filter(TargetToolchain::isValidToolchain)
                .getOrElse(default_)
                ;
    }

    public static String retrieve_valid_value(Option<String> toolChain) {
        return retrieve_valid_value(toolChain, default_toolchain::get);
    }

}
