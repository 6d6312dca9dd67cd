/*
 * Reads a pack's version from the RootFolder attribute of MotorControl_Configs.xml, in a folder or
 * a zip, and finds its modes file by name. Each public reader turns a missing file, an unreadable
 * file or a parse failure into none, so callers only ever handle an Option.
 */
package com.st.wb2mx.gen.mcPackDeployer.packInfo;

import com.st.wb2mx.gen.mcPackDeployer.MCSDK_Version_Matcher;
import com.st.wb2mx.ioc_gen.DataModelGenerator;

import io.vavr.collection.Stream;
import io.vavr.control.Option;
import io.vavr.control.Try;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;


/**
 * Reads the version of a motor-control pack, a zip or a folder holding MotorControl_Configs.xml,
 * whose root element's RootFolder is `MCSDK_v<version>/`, and its MotorControl..._Modes.xml.
 */
public class RetrieveFirmwareVersion {
    public static final String CONFIGS_FILE = "MotorControl_Configs.xml";
    /**
     * Matches the whole name: "MotorControl_Modes.xml" matches, but a zip entry
     * "sub/MotorControl_Modes.xml" does not, so only root-level modes files are found.
     */
    private static final Pattern modes_ptrn = Pattern.compile("^MotorControl.*_Modes\\.xml$");

    public static String minimum_supported_version() {
        return "5.0.0";
    }

    /**
     * getAttribute gives an empty string for an absent attribute, so an absent and an empty
     * RootFolder both yield none. Parse errors are thrown to the callers, which map them to none.
     */
    private static Option<String> rootFolder(InputStream configs) throws Exception {
        return Option.of(DataModelGenerator.domFactory().newDocumentBuilder().parse(configs).getDocumentElement().getAttribute("RootFolder"))
                .filter(root -> !root.isEmpty());
    }

    public static Option<String> rootFolder_from_DevPack(File folder) {
        // withResources closes the stream whether parsing succeeds or fails.
        return Try.withResources(() -> new FileInputStream(new File(folder, CONFIGS_FILE)))
                .of(RetrieveFirmwareVersion::rootFolder)
                .getOrElse(Option::none);
    }

    public static Option<String> mode_from_DevPack(File folder) {
        // list() gives null when the path is not a readable directory, and that becomes none. With
        // several matches, the first one in listing order is returned.
        return Option.of(folder.list())
                .toStream()
                .flatMap(Stream::of)
                .find(name -> modes_ptrn.matcher(name).matches());
    }

    /**
     * The name of the modes file among a zip's root entries.
     */
    public static Option<String> mode_from_zip(File zip) {
        return Try.withResources(() -> new ZipFile(zip))
                .of(z -> Stream.ofAll(z.stream().map(ZipEntry::getName)).find(name -> modes_ptrn.matcher(name).matches()))
                .getOrElse(Option::none);
    }

    public static Option<String> from_PackConfig_xfile(File folder) {
        return rootFolder_from_DevPack(folder).flatMap(RetrieveFirmwareVersion::ver_from_rootStr);
    }

    public static Option<String> from_zip(File zip) {
        // A zip that can't be opened, or that has no configs entry at its root, gives none before
        // any version matching is done.
        return Try.withResources(() -> new ZipFile(zip))
                .of(z -> Option.of(z.getEntry(CONFIGS_FILE)).flatMap(e -> Try.of(() -> rootFolder(z.getInputStream(e))).getOrElse(Option::none)))
                .getOrElse(Option::none)
                .flatMap(RetrieveFirmwareVersion::ver_from_rootStr);
    }

    public static Option<String> ver_from_rootStr(String root) {
        return MCSDK_Version_Matcher.fromConfig.apply(root);
    }

    public static Option<String> ver_from_modeStr(String mode) {
        return MCSDK_Version_Matcher.fromIpMode.apply(mode);
    }
}
