/*
 * Finds which firmware versions of a device family each repository holds. Installations that
 * MxFinder deems suitable for the family's minimum version are each mapped to the release or the
 * test repository. Each distinct repository folder is then scanned for versioned firmware
 * subfolders. Scans are memoized per family and folder, so folders added later in the same run are
 * not seen. Results can be keyed by repository object or by text chosen through the FW.repo_texter
 * setting.
 */
package com.st.wb2mx.gen.fws_ver_availability;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.st.utils.PropertyFile;
import com.st.wb2mx.gen.cubeMxVersion.ICubeMxCtx;
import com.st.wb2mx.gen.cubeMxVersion.ICubeMxExtVer;
import com.st.wb2mx.gen.cubeMxVersion.ICubeMxVer;
import com.st.wb2mx.gen.cubeMxVersion.MinMxVer;
import com.st.wb2mx.gen.mxFinder.MxFinder;

import io.vavr.Function1;
import io.vavr.Function2;
import io.vavr.Function3;
import io.vavr.Lazy;
import io.vavr.Tuple;
import io.vavr.collection.HashMap;
import io.vavr.collection.List;
import io.vavr.collection.Map;
import io.vavr.collection.Stream;
import io.vavr.control.Option;
import io.vavr.gson.VavrGson;

import java.io.File;
import java.lang.reflect.Type;
import java.util.function.Function;
import java.util.regex.Pattern;

public class STM32_FWs {

    /**
     * Parses the FW.recommended_ver setting as a JSON object mapping family to version. Parsing
     * happens once, on first access, and a missing setting gives an empty map.
     */
    public static final Lazy<Map<String, String>> recommended_map = Lazy.of(
            () -> PropertyFile.config("FW.recommended_ver")
                    .map(json -> {
                        Gson gson = VavrGson
                                .registerAllMaps(new GsonBuilder())
                                .create();
                        Type type = new TypeToken<HashMap<String, String>>(){}.getType();
                        return Map.narrow( gson.<Map<String, String>>fromJson(json, type) );
                    })
                    .getOrElse(HashMap::empty)
    );

    /**
     * None when the family has no recommended version.
     */
    public static Option<String> recommended(String family) {
        return recommended_map.get().get(family);
    }

    /**
     * FW.repo_texter, read on each call and compared without case, picks the key. ID gives R1 or
     * R2, HASH gives the path hash, and anything else, including no setting, gives the absolute
     * folder path.
     */
    public static Function<IMxRepo, String> getRepoKey() {
        String wb2_env = PropertyFile.config("FW.repo_texter")
                .getOrElse("");
        switch (wb2_env.toUpperCase()) {
            case "ID" :
                return Function1.of(IMxRepo::id);
            case "HASH" :
                return Function1.of(IMxRepo::sha);
            default:
                return Function1.of(r -> r.getFile().getAbsolutePath());
        }
    }


    /**
     * The flatMap over Option drops installations whose repository cannot be located, and toSet
     * scans each repository only once even when several installations share it.
     */
    public static Map<IMxRepo, List<String>> of_family_fw_by_irepo(String family) {
        ICubeMxVer minMx = MinMxVer.extVersion(family).getVersion();
        return MxFinder.suitableMXs(minMx)
                .toStream()
                .map(ICubeMxExtVer::getVersion)
                .flatMap(STM32_FWs::repo_of_mx)

                // eliminate duplicate repos
                .toSet()
                .toMap(repo -> Tuple.of( repo,
                       fw_in_repo_File_memo.apply(family, repo.getFile())
                ));
    }


    /**
     * Turns repository keys into T with texter; if two repositories give the same key, only one
     * entry remains.
     */
    public static <T> Map<T, List<String>> of_family_fw_by_repo(String family, Function<IMxRepo, T> texter) {
        return of_family_fw_by_irepo(family).mapKeys(texter);
    }


    /**
     * Keys are the text chosen by getRepoKey.
     */
    public static Map<String, List<String>> of_family_fw_by_repo(String family) {
        return of_family_fw_by_irepo(family)
                .mapKeys(getRepoKey());
    }


    /**
     * Versions whose isRc is true map to the release repository and all others to the test
     * repository. The result is none when the matching updater.ini or its entry is absent.
     */
    public static Option<IMxRepo> repo_of_mx(ICubeMxVer mx) {
        return mx.isRc() ? RC_Repo.repo.get() : Test_Repo.repo.get();
    }


    public static <T> Map<ICubeMxCtx, T> mx_to_repo_map(String family, Function<IMxRepo, T> texter) {
        return mx_to_irepo_map(family).mapValues(texter);
    }

    public static Map<ICubeMxCtx, String> mx_to_repo_map(String family) {
        return mx_to_repo_map(family, getRepoKey());
    }

    /**
     * Pairs each suitable installation with its repository; installations with no located
     * repository are left out.
     */
    public static Map<ICubeMxCtx, IMxRepo> mx_to_irepo_map(String family) {
        ICubeMxVer minMx = MinMxVer.extVersion(family).getVersion();
        return MxFinder.suitableMXs(minMx)
                .toMap(mx -> Tuple.of(
                            mx,
                            repo_of_mx(mx.getVersion())
                        )
                )
                .filterValues(Option::isDefined)
                .mapValues(Option::get);
    }


    /**
     * Finds the repository of mx, then that repository's versions; the result is empty when either
     * lookup fails. Both maps are rebuilt on each call, but the folder scans come from the memo.
     */
    public static List<String> availableFws(String family, ICubeMxCtx mx) {
        Map<IMxRepo, List<String>> irepos = of_family_fw_by_irepo(family);
        return mx_to_irepo_map(family)
                .get(mx)
                .flatMap(irepos::get)
                .getOrElse(List.empty());
    }

    /**
     * Returns the text after _V in direct subfolder names that match the pattern built from the
     * family. For family F4, a folder ending in _FW_F4_V1.27.0 gives 1.27.0. Duplicates are
     * removed, and the result order follows the set, not the disk.
     */
    public static List<String> from_Repo(String family, File ... packFolders) {
        Function<String, Option<String>> fromPtrn =
                Function3.of(RexUtil::matchRex).apply(
                        Pattern.compile(
                                String.format("^STM32Cube_FW_%s_V(?<version>.*)$",family)
                        ), "version");

        // Folders that do not exist are skipped; children of the rest are kept only if they are
        // directories.
        return Stream.of(packFolders)
                .filter(File::exists)
                .map(File::listFiles) // folders of FW vers
                .flatMap(Stream::of)
                .filter(File::isDirectory)
                .map(File::getName)
                .flatMap(fromPtrn)
                .toSet()
                .toList();
    }

    public static List<String> fw_in_repo_File(String family, File packFolder) {
        return from_Repo(family, packFolder);
    }

    /**
     * Later calls with the same family and folder return the cached list instead of rescanning.
     */
    private static Function2<String, File, List<String>> fw_in_repo_File_memo =
            Function2.of(STM32_FWs::fw_in_repo_File).memoized();
}
