/*
 * Reads the supported-driver table, the default driver and two flags from the property
 * configuration, each once on first get, and turns a requested driver name into one the generator
 * accepts. The table maps a driver key to its display label, and list turns it into a sorted
 * choice list. retrieve_valid_value matches the input against labels, falls back to the raw input,
 * and ends at a default when the result fails isValidDriver.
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

public class TargetDriver {

    /**
     * Parsed from the JSON object in supported_driver. An unset property gives an empty map, and
     * with the membership flag on that makes every driver invalid.
     */
    public final static Lazy<Map<String,String>> dictionary =             Lazy.of(() -> PropertyFile.config("supported_driver")
                                                                     .map(json -> {   Type type = new TypeToken<java.util.Map<String, String>>() {}.getType();
                                                                             return Map.narrow(io.vavr.collection.HashMap.ofAll(new Gson().<java.util.Map<String, String>>fromJson(json, type)));

                                                                         })
                                                                     .getOrElse(API::Map));

    public final static Lazy<List<ValueDesc>>                     list = dictionary.map(dic -> dic.map(Function2.of(ValueDesc::new).tupled())
                                                                    .sorted( Comparator.comparing(ValueDesc::getLabel))
                                                                    .toList());

    /**
     * HAL when default_driver is unset.
     */
    public final static Lazy<String>                                                      default_driver = Lazy.of(() -> PropertyFile.config("default_driver").getOrElse("HAL"));
    /**
     * Case-insensitive: "TRUE" enables it, while any other text or an unset property disables it.
     */
    public final static Lazy<Boolean>                                                      use_combo = Lazy.of(() -> PropertyFile.config("driver_use_combo")
                                                                      .map(value -> "true".equalsIgnoreCase(value))
                                                                      .getOrElse(false));

    public final static Lazy<Boolean>                                                      driver_has_to_belongs_to_supported_list = Lazy.of(() ->
        PropertyFile.config("driver_has_to_belongs_to_supported_list").map( value -> value.equalsIgnoreCase("true")).getOrElse(false));

    /**
     * With the flag off every value passes, null included. With it on, the value must be an exact
     * key of dictionary.
     */
    public static final boolean isValidDriver(String value)
    { return !driver_has_to_belongs_to_supported_list.get() || dictionary.get().containsKey(value); }


    public static String getLabelOrElse(String key, String defaultValue) {
        return dictionary.get().getOrElse(key,defaultValue);
    }

    /**
     * A label match wins: with {"LL":"Low Layer"}, input "low layer" gives "LL". Input "LL"
     * matches no label, so it is kept as is and passes because it is a key. None or an invalid
     * name yields default_, which is not itself checked.
     */
    public static String retrieve_valid_value(Option<String> driver, Supplier<String> default_) {
        return driver.flatMap( sDr -> dictionary.get().filterValues(sDr::equalsIgnoreCase).keySet().headOption())
                .orElse(driver).filter(TargetDriver::isValidDriver)
                .getOrElse(default_)
                ;
    }

    public static String retrieve_valid_value(Option<String> driver) {
        return retrieve_valid_value(driver, default_driver::get);
    }



}
