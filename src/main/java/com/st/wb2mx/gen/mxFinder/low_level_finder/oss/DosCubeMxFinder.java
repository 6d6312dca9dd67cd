package com.st.wb2mx.gen.mxFinder.low_level_finder.oss;

import com.st.wb2mx.gen.mxFinder.low_level_finder.ICubeMxInstallationsFinder;
import com.st.wb2mx.gen.mxFinder.low_level_finder.IMxInstallInfo;
import com.st.wb2mx.gen.mxFinder.low_level_finder.MxInstallInfo;

import io.vavr.Function2;
import io.vavr.collection.List;
import io.vavr.collection.Stream;
import io.vavr.control.Option;
import io.vavr.control.Try;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Fallback finder that runs the REG QUERY command and parses its text output instead of using a
 * registry library.
 */
public class DosCubeMxFinder implements ICubeMxInstallationsFinder {
    private static final Logger LOGGER = LogManager.getFormatterLogger(DosCubeMxFinder.class);
    private static Stream<String> read_lines(Process proc) {
        // Reads the whole process output with the platform default charset, then closes it and
        // ends the process.
        return Try.withResources(() -> new BufferedReader(new InputStreamReader(proc.getInputStream())))
                .of(reader -> List.ofAll(reader.lines()).toStream())
                .andFinally(proc::destroy)
                .get();
    }
    private static String to_reg_query(Integer bits, String regKey) {
        // The /reg:64 or /reg:32 switch selects which registry view is queried.
        return String.format("REG QUERY %s /reg:%d", regKey, bits);
    }
    private static final Runtime rt =  Runtime.getRuntime();

    /**
     * A command that fails to start produces an empty stream instead of an exception.
     */
    private static Stream<String> read_key(Integer bits, String regKey) {
        return List.of(to_reg_query(bits,regKey))
                .flatMap(_cmd -> Try.of(() -> rt.exec(_cmd))).toStream().flatMap(  DosCubeMxFinder::read_lines);
    }

    private static boolean file_exist(IMxInstallInfo inf) {
        return new File(inf.getExePath()).exists();
    }

    final static List<String> requiredFields = List.of( "DisplayIcon","DisplayVersion");
    /**
     * Keeps only DisplayIcon and DisplayVersion lines, takes the text after REG_SZ, and pairs the
     * first two found. The first is taken as the path and the second as the version, so this
     * relies on REG QUERY listing DisplayIcon first; a key with only one of them gives none.
     */
    private static Option<IMxInstallInfo> install_info(Integer bits, String regKey) {
        return read_key(bits,regKey)
                .filter(line -> requiredFields.exists( line::contains))
                .map(line -> List.of(line.split("REG_SZ")).last().trim())
                .grouped(2).headOption()
                .filter(ls -> ls.size() == 2)
                .map(ls -> new MxInstallInfo(ls.head(),ls.tail().head()));
    }

    @SuppressWarnings("RedundantSuppression")
    @Override
    public List<IMxInstallInfo> find() {

        Function2<Integer, String, Option<IMxInstallInfo>> to_install_info = Function2.of(DosCubeMxFinder::install_info);
        // Both views are queried, so one installation seen in both may appear twice.
        return List.of(64,32).flatMap(bits ->
                read_key(bits, "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall")
                        .filter(line -> line.contains("\\STM32CubeMX"))
                        .flatMap(to_install_info.apply(bits))
                        .filter(DosCubeMxFinder::file_exist)
        );
    }
}
