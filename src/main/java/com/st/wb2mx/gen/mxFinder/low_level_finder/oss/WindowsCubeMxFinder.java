/*
 * Finds CubeMX installations by reading the Windows uninstall registry key through a registry
 * library, in both the 64-bit and 32-bit views. Each subkey named with the STM32CubeMX prefix that
 * carries DisplayIcon and DisplayVersion as string values becomes a record of icon path and
 * version. A record is kept only if its path names an existing STM32CubeMX.exe. findThem returns a
 * lazy Stream, which find forces into a List.
 */
package com.st.wb2mx.gen.mxFinder.low_level_finder.oss;

import com.registry.RegStringValue;
import com.registry.RegistryKey;
import com.registry.RegistryValue;
import com.registry.ValueType;
import com.st.wb2mx.gen.mxFinder.low_level_finder.ICubeMxInstallationsFinder;
import com.st.wb2mx.gen.mxFinder.low_level_finder.IMxInstallInfo;
import com.st.wb2mx.gen.mxFinder.low_level_finder.MxInstallInfo;

import io.vavr.collection.List;
import io.vavr.collection.Stream;

import java.nio.file.Paths;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WindowsCubeMxFinder implements ICubeMxInstallationsFinder {
    private static final Logger LOGGER = LogManager.getFormatterLogger(WindowsCubeMxFinder.class);

    @SuppressWarnings("RedundantSuppression")
    @Override
    public List<IMxInstallInfo> find(){
        return WindowsCubeMxFinder.findThem().toList();
    }

    public static Stream<IMxInstallInfo> findThem() {

        Function<RegistryKey, Stream<RegistryKey>>   subKeys = key -> key.hasSubKeys() ? Stream.ofAll(key.getSubKeys()) : Stream.empty();
        // Both suppliers return the same key object with its view switched, 64-bit first. Each
        // view is therefore in force only until the next supplier runs.
        Function<String, Stream<RegistryKey>> lookIn = strKey -> _64_32_key_supplier(RegistryKey.parseKey(strKey)).map(Supplier::get);
        Consumer<RegistryKey> logKey = key -> {
            String keyPath   = key.getPath();
            // Replaces the shared CurrentVersion prefix with ~~~ to shorten the debug line.
            String shortPath = keyPath.replace("SOFTWARE\\Microsoft\\Windows\\CurrentVersion","~~~");
            Integer bits = key.isViewing64BitRegistry() ? 64 : 32;
            LOGGER.debug("Found %d-bit subkey %s", bits, shortPath);
        };
        Predicate<IMxInstallInfo> is_STM32CubeMX_exe = info -> info.getExePath().endsWith("\\STM32CubeMX.exe") && Paths.get(info.getExePath()).toFile().exists();

        // Order matters: isCubeMxRegKey must run before installInfo, which casts both values to
        // RegStringValue without checking. An installation listed in both registry views yields
        // one record per view, and nothing is merged.
        return
        lookIn.apply("HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall")
                .flatMap(subKeys)
                .filter(WindowsCubeMxFinder::isCubeMxRegKey)
                .peek(logKey)
                .map(WindowsCubeMxFinder::installInfo)
                .filter(is_STM32CubeMX_exe)
                ;
    }

    @SuppressWarnings("NestedLambdaShadowedParameter")
    private static Stream<Supplier<RegistryKey>> _64_32_key_supplier(RegistryKey key) {
        return Stream.of(
                () -> {key.view64BitRegistry(true);  return key;},
                () -> {key.view64BitRegistry(false); return key;}
        );
    }

    private static boolean isCubeMxRegKey(RegistryKey key) {
        // The prefix check is case-sensitive.
        if (!key.getName().startsWith("STM32CubeMX")) return false;
        // Rejects a missing value (null) as well as a value of any other type, such as a
        // DisplayVersion stored as REG_DWORD.
        Predicate<RegistryValue> isREG_SZ = value -> value !=null && value.getValueType() == ValueType.REG_SZ;

        RegistryValue iconValue = key.getValue("DisplayIcon");
        RegistryValue versionValue = key.getValue("DisplayVersion");
        return Stream.of(iconValue, versionValue).forAll(isREG_SZ);
    }


    @SuppressWarnings("CodeBlock2Expr")
    private static IMxInstallInfo installInfo(RegistryKey key) {
        Function<RegistryValue,String> toStr = value -> ((RegStringValue)value).getValue();
        RegistryValue iconValue = key.getValue("DisplayIcon");
        RegistryValue versionValue = key.getValue("DisplayVersion");
        String path = toStr.apply(iconValue);
        String baseVer = toStr.apply(versionValue);
        return new MxInstallInfo(path, baseVer);
    }

}
