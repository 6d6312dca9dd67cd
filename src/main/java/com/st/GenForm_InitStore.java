/*
 * Reads an .ioc path from the command line, derives the target MCU family and its minimum CubeMX
 * version, loads the user settings stored beside the .ioc, and prints a pretty-printed JSON
 * document to standard output. The document lists the selectable CubeMX versions, toolchains,
 * drivers and STM32 firmware packages, with the current selections and any issues. run drives the
 * flow: it parses arguments, starts logging, calls GUI_params.compute, then to_json, which
 * assembles each section through jsonIssues/jsonIssue and the two firmware layouts FWs_json_1 and
 * FWs_json_2. Any exception along the way becomes exit code 2 instead of a stack trace.
 */
package com.st;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.st.utils.JsonBuilder;
import com.st.utils.PropertyFile;
import com.st.wb2mx.cli_args.GenFormInit_Args;
import com.st.wb2mx.gen.cubeMxVersion.ICubeMxVer;
import com.st.wb2mx.gen.cubeMxVersion.MinMxVer;
import com.st.wb2mx.gen.fws_ver_availability.STM32_FWs;
import com.st.wb2mx.mcu.McuFamily;
import com.st.wb2mx.user_params.model.IItemLists;
import com.st.wb2mx.user_params.model.ISTM32_Fw_Info;
import com.st.wb2mx.user_params.model.ISettings;
import com.st.wb2mx.user_params.model.Issue;
import com.st.wb2mx.user_params.model.SettingsIssues;
import com.st.wb2mx.user_params.model.impl.GUI_params;
import com.st.wb2mx.user_params.service.ISettingsManager;
import com.st.wb2mx.user_params.service.dao.impl.SettingsDaoProp;
import com.st.wb2mx.user_params.service.impl.SettingsManager;

import io.vavr.Tuple3;
import io.vavr.collection.List;
import io.vavr.collection.Map;
import io.vavr.control.Try;

import java.io.File;
import java.nio.file.Paths;

import org.apache.commons.io.FilenameUtils;

/**
 * Main class of the GenForm_InitStore
 */
public class GenForm_InitStore {

    public static void main(String[] args) {
        // The value from run becomes the process status: 0 when the JSON was printed, 2 on any
        // failure.
        System.exit(run(args));
    }

    public static int run(String[] args) {

        // Exceptions thrown inside the map lambda are also captured by the Try, so getOrElse(2)
        // covers parsing, settings loading and JSON building alike.
        return Try.of(() -> GenFormInit_Args.cli(args))
                .map(cmd -> {
                    String ioc = cmd.getOptionValue("ioc");
                    // Logging is configured before any other work so that later log output goes to
                    // the .log file beside the .ioc.
                    Main.initLogger(GenForm_InitStore.class, Main.generateLogFileName(ioc));
                    // The family comes from the .wb_def file that shares the .ioc base name, e.g.
                    // /p/app.ioc gives /p/app.wb_def.
                    String target_family = McuFamily.target_mcuFamily_from_wb_def(Main.wb_def_of(ioc));

                    ICubeMxVer minMx = MinMxVer.extVersion(target_family).getVersion();

                    // The triple holds the offered item lists, the resolved settings and the
                    // issues per category, and is unpacked in that order by to_json.
                    Tuple3<IItemLists, ISettings, SettingsIssues> params =
                            GUI_params.compute(target_family,
                                               getSettingsManager(ioc).getSettings(),
                                               minMx);

                    System.out.println(to_json(target_family, params));

                    // Reached only when every step above completed without throwing.
                    return 0;
                }).getOrElse(2);
    }

    public static ISettingsManager getSettingsManager(String ioc) {
        // Only the last extension is swapped, e.g. proj/app.ioc gives proj/app.settings; unlike
        // Main.generate_sibling_file_name, a relative path stays relative and resolves against the
        // working directory.
        String settingFileName =
                FilenameUtils.removeExtension(ioc) + ".settings";

        File settings_file = Paths.get(settingFileName).toFile();

        // The manager is built fresh on each call; run reads the settings from it once through
        // getSettings.
        return new SettingsManager(new SettingsDaoProp(settings_file));
    }

    private static String to_json(String target_family,
            Tuple3<IItemLists, ISettings, SettingsIssues> specs) {

        IItemLists lists = specs._1;
        ISettings resolvedSettings = specs._2;
        SettingsIssues issues = specs._3;
        ISTM32_Fw_Info fw_info = lists.getFW_Info();


        // CubeMx, Toolchain and Driver share one shape (list, selected, issues); an absent
        // selection is written as an empty string, so the "selected" key is always present.
        // STM32_FWs and STM32_FWs_2 carry the same recommended, selected and allow_latest values
        // but different layouts of the repository data, and allow_latest falls back to the string
        // "false" when the config key is missing.
        JsonBuilder jb = new JsonBuilder()
                .add("Target_MCU",target_family)
                .add("CubeMx",
                        new JsonBuilder()
                                .add("list", lists.getMxSuitables())
                                .add("selected",
                                        resolvedSettings.getSelectedMx()
                                        .getOrElse(""))
                                .add("issues",
                                        jsonIssues(issues.getMxIssues())))
                .add("Toolchain",
                        new JsonBuilder()
                                .add("list", lists.getTcSupported())
                                .add("selected",
                                        resolvedSettings.getSelectedTc()
                                        .getOrElse(""))
                                .add("issues",
                                jsonIssues(issues.getTcIssues())))
                .add("Driver",
                        new JsonBuilder()
                                .add("list", lists.getDrSupported())
                                .add("selected",
                                        resolvedSettings.getSelectedDr()
                                        .getOrElse(""))
                                .add("issues",
                                        jsonIssues(issues.getDrIssues())))
                .add("STM32_FWs",
                        FWs_json_1(
                                fw_info.getFwInstalled_in_repo(),
                                fw_info.getRepoUsed_by_mx())
                        .add("recommended",
                                STM32_FWs.recommended(target_family))
                        .add("selected",
                                resolvedSettings.getSelectedFw()
                                .getOrElse(""))
                        .add("allow_latest",
                                PropertyFile.config("FW.allow_latest")
                                .getOrElse("false")))

                .add("STM32_FWs_2",
                        FWs_json_2(
                                fw_info.getFwInstalled_in_repo(),
                                fw_info.getRepoUsed_by_mx())
                        .add("recommended",
                                STM32_FWs.recommended(target_family))
                        .add("selected",
                                resolvedSettings.getSelectedFw()
                                .getOrElse(""))
                        .add("allow_latest",
                                PropertyFile.config("FW.allow_latest")
                                        .getOrElse("false")));

        // Pretty printing makes the output span several lines rather than one compact line.
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        return gson.toJson(jb.json);
    }

    private static  JsonArray jsonIssues(List<Issue> xs) {

        // Issues keep their list order; an empty list yields an empty JSON array.
        JsonArray js_issues = new JsonArray();
        xs.forEach(i -> js_issues.add(jsonIssue(i)));

        return js_issues;
    }

    private static JsonObject jsonIssue(Issue i) {
        // Severity is written as one of two strings: anything other than ERROR is reported as
        // "WARNING".
        JsonBuilder js =
                new JsonBuilder()
                        .add("msg", i.getMessage())
                        .add("severity",
                             i.getSeverity() == Issue
                                     .IssueSeverity
                                     .ERROR ? "ERROR" : "WARNING")
                        .add("type", i.getType());

        // The "link" key, a nested object with label and url, is present only when the issue
        // carries a link.
        return i.getLink()
                .map(link -> js.add("link",
                                    new JsonBuilder()
                                            .add("label", link.label)
                                            .add("url", link.url)))
                .getOrElse(js)
                .json;
    }

    /**
     * JSON Object FW/repositories producer.
     */
    public static <T> JsonBuilder FWs_json_1(Map<String, List<String>> fw_in_repo,
                                  Map<String, String> repo_by_mx) {

        // Keeps only CubeMX entries whose repository is a key of fw_in_repo, matched
        // case-sensitively, e.g. {mxA→repo1, mxB→repo9} with repositories {repo1} leaves
        // {mxA→repo1}.
        Map<String, String> mxs = repo_by_mx.filterValues(fw_in_repo
                                                                  .keySet()::contains);

        // Each repository becomes a key whose value is its firmware list.
        JsonBuilder j_repos = fw_in_repo
                .foldLeft(new JsonBuilder(),
                          (acc, t) -> acc.add(t._1, t._2));
        JsonBuilder j_mxs = mxs
                .foldLeft(new JsonBuilder(),
                          (acc, t) -> acc.add(t._1, t._2));

        return new JsonBuilder().add("FWs_by_repo",j_repos)
                .add("repos_by_CubeMx", j_mxs);
    }

    /**
     * Produces one array element per repository instead of two parallel maps. Example: repository
     * "R1" with firmware [a, b] and mapping {mx1→"r1"} gives
     * {"id":"R1","Mxs":["mx1"],"FWs":["a","b"]}, because the match here ignores case. A repository
     * used by no CubeMX version gets an empty Mxs array.
     */
    public static <T> JsonBuilder FWs_json_2(Map<String, List<String>> fw_in_repo,
                                  Map<String, String> repo_by_mx) {

        return new JsonBuilder()
                .add("repos",
                        fw_in_repo.foldLeft(new JsonArray(),(acc,t)-> {
                            String repo = t._1;
                            List<String> fws = t._2;
                            List<String> mxs =
                                    repo_by_mx
                                            .filterValues(r -> r
                                                    .equalsIgnoreCase(repo))
                                            .keySet()
                            .toList();
                            acc.add(new JsonBuilder()
                                            .add("id", repo)
                                            .add("Mxs", mxs
                                                    .foldLeft(new JsonArray(),
                                                            (arr,i) -> {
                                                                // JsonArray.add mutates in place, so the same array
                                                                // is returned to carry the fold along.
                                                                arr.add(i);
                                                                return arr;
                                                            }))
                                            .add("FWs", fws
                                                    .foldLeft(new JsonArray(),
                                                            (arr,i) -> {
                                                                arr.add(i);
                                                                return arr;
                                                            }))
                                                .json);
                            return acc;
                        })
                );

    }

    /**
     * Builds an object that holds only the recommended firmware for the given family.
     */
    public static <T> JsonBuilder FWs_json_(String family) {
        return new JsonBuilder().add("recommended", STM32_FWs.recommended(family));
    }
}
