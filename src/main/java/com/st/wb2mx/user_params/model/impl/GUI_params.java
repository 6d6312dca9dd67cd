/*
 * Builds the choices offered to the user for one STM32 family and reconciles saved settings
 * against them. compute first builds the context with createBaseCtx, then validates the settings
 * against it, then passes any issues to the resolver. It returns the context, the resolved
 * settings and the issues together. createBaseCtx gathers installed and suitable CubeMX versions,
 * toolchains, drivers and firmware data, orders them and turns them into display strings.
 */
package com.st.wb2mx.user_params.model.impl;

import com.st.utils.PropertyFile;
import com.st.wb2mx.gen.cubeMxVersion.CubeMxVer;
import com.st.wb2mx.gen.cubeMxVersion.ICubeMxCtx;
import com.st.wb2mx.gen.cubeMxVersion.ICubeMxExtVer;
import com.st.wb2mx.gen.cubeMxVersion.ICubeMxVer;
import com.st.wb2mx.gen.cubeMxVersion.MinMxVer;
import com.st.wb2mx.gen.fws_ver_availability.IMxRepo;
import com.st.wb2mx.gen.fws_ver_availability.STM32_FWs;
import com.st.wb2mx.gen.mxEnvInfo.TargetDriver;
import com.st.wb2mx.gen.mxEnvInfo.TargetToolchain;
import com.st.wb2mx.gen.mxFinder.MxFinder;
import com.st.wb2mx.gen.mxFinder.low_level_finder.IMxInstallInfo;
import com.st.wb2mx.ui.new_gui.model.ValueDesc;
import com.st.wb2mx.user_params.model.IBaseCtx;
import com.st.wb2mx.user_params.model.IItemLists;
import com.st.wb2mx.user_params.model.ISTM32_Fw_Info;
import com.st.wb2mx.user_params.model.ISettings;
import com.st.wb2mx.user_params.model.SettingsIssues;
import com.st.wb2mx.user_params.service.impl.SettingsIssuesResolver;
import com.st.wb2mx.user_params.service.impl.SettingsValidator;

import io.vavr.Tuple;
import io.vavr.Tuple3;
import io.vavr.collection.List;
import io.vavr.collection.Map;
import io.vavr.control.Option;
import io.vavr.control.Validation;

import java.util.Comparator;

public class GUI_params {
    public static Tuple3<IItemLists, ISettings, SettingsIssues> compute(
        final String family,
        final ISettings settings,
        final ICubeMxVer minMx
    ) {
        final IBaseCtx baseCtx = createBaseCtx(family);

        final Validation<SettingsIssues, ISettings> validation = SettingsValidator.validate(baseCtx, settings);
        // A valid result maps to SettingsIssues.NONE, so the resolver always receives an issues
        // value. The resolver must run after validation because it consumes these issues.
        final SettingsIssues issues = validation.isValid() ? SettingsIssues.NONE : validation.getError();

        final ISettings resolvedSettings = SettingsIssuesResolver.resolveIssues(
            settings,
            baseCtx,
            issues
        );

        return Tuple.of(baseCtx, resolvedSettings, issues);
    }

    public static IBaseCtx createBaseCtx(
        final String family
    ) {
        // The family's minimum CubeMX version decides which installations count as suitable below.
        final ICubeMxVer minMxSupported = MinMxVer.extVersion(family).getVersion();
        final List<IMxInstallInfo> installedMXs = MxFinder.availableMXs.get();
        final List<ICubeMxCtx> suitableMXs = MxFinder.suitableMXs(minMxSupported);
        final List<ValueDesc> supportedToolChains = TargetToolchain.list.get();
        final List<ValueDesc> supportedDrivers = TargetDriver.list.get();

        // Sorted newest first by parsed version rather than by string, so getHighestAvailable can
        // take the head. The raw version strings are kept for display.
        final List<String> mxListAvailable = installedMXs
            .sortBy(
                Comparator.reverseOrder(),
                inf -> CubeMxVer.from(inf.getVersion())
            )
            .map(IMxInstallInfo::getVersion);

        // Also newest first, but stored as short versions, the same form used for the keys of
        // repo_mx below.
        final List<String> mxListSuitable =
            suitableMXs
                .sorted(Comparator.<ICubeMxExtVer, ICubeMxVer>comparing(ICubeMxExtVer::getVersion).reversed())
                .map(ICubeMxExtVer::getVersion)
                .map(ICubeMxVer::shortVersion);

        final List<String> tcSupported = supportedToolChains.map(ValueDesc::getLabel);

        // The configured default is matched case-insensitively against each toolchain's value and
        // turned into its label. A missing property or no match gives none, and on duplicate
        // values the first match wins.
        final Option<String> defTc =
            PropertyFile.config("default_toolchain")
                .flatMap(value ->
                    supportedToolChains.filter(v -> value.equalsIgnoreCase(v.getValue()))
                        .map(ValueDesc::getLabel)
                        .headOption()
                )
            ;

        final List<String> dvrSupported = supportedDrivers.map(ValueDesc::getLabel);

        // Same lookup as the toolchain default, done against the driver list.
        final Option<String> defDr =
            PropertyFile.config("default_driver")
                .flatMap(value ->
                    supportedDrivers.filter(v -> value.equalsIgnoreCase(v.getValue()))
                        .map(ValueDesc::getLabel)
                        .headOption()
                );

        // Repositories with no firmware versions are dropped.
        final Map<String, List<String>> fw_by_repo =
            STM32_FWs
                .of_family_fw_by_repo(family, IMxRepo::id)
                .filterValues(ls -> !ls.isEmpty())
            ;

        // Keys change from CubeMX contexts to short version strings, so they can be looked up with
        // entries from mxListSuitable. Two contexts with the same short version would collapse
        // into one key.
        final Map<String, String> repo_mx =
            STM32_FWs
                .mx_to_repo_map(family, IMxRepo::id)
                .mapKeys(mx -> mx.getVersion().shortVersion());

        final ISTM32_Fw_Info fw_info =
            new STM32_FW_Info(
                STM32_FWs.recommended(family),
                fw_by_repo,
                repo_mx
            )
            ;

        return
            new BaseContext(
                family,
                mxListAvailable,
                mxListSuitable,
                minMxSupported,
                tcSupported,
                defTc,
                dvrSupported,
                defDr,
                fw_info
            );
    }
}
