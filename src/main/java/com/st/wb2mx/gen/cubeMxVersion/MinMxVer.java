/*
 * Builds, on first use, a table mapping MCU family keys to minimum CubeMX and DB versions from the
 * MX.required_ver configuration JSON, always keeping an 'otherwise' entry. extVersion reads that
 * table and falls back to 'otherwise' for unknown families.
 */
package com.st.wb2mx.gen.cubeMxVersion;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.st.utils.PropertyFile;

import io.vavr.Function1;
import io.vavr.Lazy;
import io.vavr.Tuple;
import io.vavr.collection.HashMap;
import io.vavr.collection.Map;
import io.vavr.gson.VavrGson;

import java.lang.reflect.Type;

/**
 * Contains configuration about the minimum CubeMx & DB version required for
 * working on a specific family of MCUs.
 */
public class MinMxVer {

    private static final Lazy<ICubeMxExtVer> RECOVERY_MIN = Lazy.of(() -> new CubeMxExtVer(CubeMxVer.from("4.25.0-a0"), "DB.4.0.240"));

    private static final Lazy<String> MX_URL =
            Lazy.of(() -> PropertyFile.config("MX.URL").getOrElse(() -> "http://cubemx-download.example"));

    /**
     * The JSON is an object keyed by family whose values hold MX.MIN_REQUIRED_VERSION and
     * MX.MIN_REQUIRED_DBVERSION. Without the property, the table holds only 'otherwise' with the
     * recovery minimum 4.25.0-a0 / DB.4.0.240.
     */
    public static final Lazy<Map<String, ICubeMxExtVer>> MIN_REQ_VERSIONS = Lazy.of(() -> {
        Gson gson = VavrGson.registerAllMaps(new GsonBuilder()).create();
        Type type = new TypeToken<HashMap<String, HashMap<String, String>>>() {
        }.getType();
        Function1<String, Map<String, Map<String, String>>> decodeJson = json -> gson.fromJson(json, type);

        Map<String, ICubeMxExtVer> table = PropertyFile.config("MX.required_ver")
                .map(decodeJson)
                .map(mp -> mp.map((k, v) -> Tuple
                        .of(k, to_ExtVer(v))))
                .getOrElse(() -> HashMap.of("otherwise", RECOVERY_MIN.get()));



        // Guarantees the 'otherwise' key, which ends the recursion in extVersion.
        return table.containsKey("otherwise") ? table : table.put("otherwise", RECOVERY_MIN.get());
    });


    /**
     * Each missing key falls back to the matching part of RECOVERY_MIN.
     */
    private static ICubeMxExtVer to_ExtVer(Map<String, String> mp) {
        ICubeMxVer mx_minVer = mp.get("MX.MIN_REQUIRED_VERSION")
                .map(CubeMxVer::from)
                .getOrElse(() -> RECOVERY_MIN.get().getVersion());

        String db_minVer = mp.get("MX.MIN_REQUIRED_DBVERSION")
                .getOrElse(() -> RECOVERY_MIN.get().getDb_version());
        return new CubeMxExtVer(
                mx_minVer,
                db_minVer);

    }


    /**
     * An unknown family recurses once into 'otherwise', which the table always contains.
     */
    public static ICubeMxExtVer extVersion(String family) {
        return MIN_REQ_VERSIONS.get().get(family).getOrElse(() -> extVersion("otherwise"));
    }

    public static String download_url() {
        return MX_URL.get();
    }

    /**
     * CubeMx version that supports the MC plugin with dynamic load of libraries
     */
    public static final Lazy<ICubeMxVer> min_supportingMotorControlDynamicLoad = Lazy.of(() -> CubeMxVer.from("4.24.0-a0"));

}
