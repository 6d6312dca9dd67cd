package com.st.wb2mx.cli_args;

import com.st.utils.PropertyFile;

import io.vavr.control.Option;

import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Implements Iwb2mxArgs over a string map, normally the one returned by ArgsValue.retrieve. The
 * map is held by reference. Plain getters read keys directly, and flags test only whether a key is
 * present. The derived flags build on each other: willCallMx needs a non-empty ioc and no no_mx
 * key; getTimeout_s parses mx_timeout only when willCallMx is true; isTestMode is true when that
 * timeout is not -1.
 */
public class Wb2MxArgs implements Iwb2mxArgs {
    static private final Logger LOGGER = LogManager.getFormatterLogger(Wb2MxArgs.class);
    private Map<String, String> args = null;

    private Wb2MxArgs(final Map<String, String> args) {
        this.args = args;
    }

    public static Iwb2mxArgs of(final Map<String, String> args) {
        return new Wb2MxArgs(args);
    }

    private Map<String, String> getArgs() {
        return args;
    }

    // *********************
    // *** Common Values ***
    // *********************
    @Override
    public String getFtl() {
        return  args.get("ftl");
    }
    
    @Override
    public String getExp() {
        return args.get("exp");
    }

    @Override
    public String getIoc() {
        return  args.get("ioc");
    }

    @Override
    public String getXdm() {
        return  args.get("xdm");
    }

    @Override
    public String getPack() {
        // The "pack" key exists only when the CLI or a config file supplied it, so its absence
        // gives "".
        return args.getOrDefault("pack", "");
    }

    @Override
    public int getTimeout_s() {
        // For example, with ioc "out.ioc", no no_mx key and mx_timeout "30", this returns 30. With
        // no_mx present it returns -1 whatever the timeout. A non-numeric value throws
        // NumberFormatException.
        return (willCallMx()) ? Integer.parseInt(args.getOrDefault("mx_timeout","-1")) : -1  ;
    }
    
    @Override
    public boolean isUpdateMode() {
        // Only the key's presence counts. ArgsValue adds it only when the ioc file exists.
        return args.containsKey("update");
    }

    @Override
    public String getUpdateFtl() {
        return args.get("updftl");
    }
    
    // **********************
    // *** cubeMx related ***
    // **********************
    @Override
    public Option<String> cubeMx_ver() {
        // Option.of(null) gives None, so a missing key yields an empty Option.
        return Option.of(args.get("cubemx"));
    }
    
    @Override
    public Option<String> toolChain() {
        return Option.of(args.get("toolchain"));
    }

    @Override
    public Option<String> driver() {
        return Option.of(args.get("driver"));
    }
    
    @Override
    public Option<String> stm32fw() {
        return Option.of(args.get("stm32fw"));
    }
    
    
    // *********************
    // *** Flags/Booleans **
    // *********************
    @Override
    public boolean isQuietMode() {
        // containsKey means even a stored "false" would count as set.
        return args.containsKey("Q");
    }
    
    @Override
    public boolean isTestMode() {
        // For example, mx_timeout "30" with willCallMx true gives true. The default "-1", or
        // onlyIoc being set, gives false.
        return getTimeout_s() != -1;
    }
    
    @Override
    public boolean onlyIoc() {
        return args.containsKey("no_mx");
    }

    @Override
    public boolean useMx() {
        return !(onlyIoc());
    }

    @Override
    public boolean willCallMx() {
        // This needs the "ioc" key to be present. ArgsValue always stores "" by default; a map
        // without the key would make getIoc return null and this would throw.
        return (!getIoc().isEmpty() && useMx());
    }

    @Override
    public boolean isCCMRAM() {
        return args.containsKey("ccmram");
    }

    @Override
    public boolean isTestEnv() {
        return args.containsKey("testenv");
    }

    /**
     * If the `forceOldGUI=true` flag is set in the config/wb2mx.properties file
     * or in the user one
     */
    @Override
    public boolean useOldGUI() {
        // Reads the cached merged configuration, compares the value case-insensitively with
        // "true", and returns false when the key is absent or holds any other value.
        return PropertyFile.config("forceOldGUI")//
                           .map( str -> str.equalsIgnoreCase("true"))//
                           .getOrElse(false);
    }
}
