/*
 * Checks stored settings against what an IBaseCtx offers and gathers the issues for each choice.
 * It also defines which values count as offered; SettingsIssuesResolver relies on isOffered and
 * offeredFws with the same meaning.
 */
package com.st.wb2mx.user_params.service.impl;

import com.st.wb2mx.gen.cubeMxVersion.MinMxVer;
import com.st.wb2mx.user_params.model.IBaseCtx;
import com.st.wb2mx.user_params.model.ISTM32_Fw_Info;
import com.st.wb2mx.user_params.model.ISettings;
import com.st.wb2mx.user_params.model.Issue;
import com.st.wb2mx.user_params.model.SettingsIssues;

import io.vavr.collection.HashMap;
import io.vavr.collection.List;
import io.vavr.control.Option;
import io.vavr.control.Validation;

public class SettingsValidator {

    /**
     * Valid when no issue is found: an ERROR when no CubeMx is installed or none reaches the
     * family's minimum version, a WARNING for each stored choice that is not offered.
     */
    public static Validation<SettingsIssues, ISettings> validate(IBaseCtx ctx, ISettings settings) {
        final String minMx = ctx.getMinMxSupported().shortVersion();
        final Issue.Link download = new Issue.Link("Download STM32CubeMX", MinMxVer.download_url());

        final List<Issue> mxIssues;
        // The checks are exclusive and run in order: no installation, then none suitable. Only
        // when some CubeMx is suitable is the stored one compared with the list.
        if (ctx.getMxAvailables().isEmpty())
            mxIssues = List.of(Issue.error("MX_NOT_FOUND",
                    String.format("No STM32CubeMX installation found: version %s or higher is required", minMx), download));
        else if (ctx.getMxSuitables().isEmpty())
            mxIssues = List.of(Issue.error("MX_TOO_OLD",
                    String.format("The installed STM32CubeMX is too old: version %s or higher is required", minMx), download));
        else
            mxIssues = notOffered("MX_NOT_OFFERED", "STM32CubeMX", settings.getSelectedMx(), ctx.getMxSuitables());

        // All four kinds are always present, so isEmpty must look inside the lists. Firmware is
        // checked against the CubeMx chosen by offeredMx, so a stored CubeMx that is not offered
        // is judged by the highest suitable one's firmware.
        final SettingsIssues issues = new SettingsIssues(HashMap.of(
                SettingsIssues.Type.CUBE_MX, mxIssues,
                SettingsIssues.Type.TOOLCHAIN, notOffered("TC_NOT_SUPPORTED", "toolchain", settings.getSelectedTc(), ctx.getTcSupported()),
                SettingsIssues.Type.DRIVER, notOffered("DR_NOT_SUPPORTED", "driver", settings.getSelectedDr(), ctx.getDrSupported()),
                SettingsIssues.Type.FW, notOffered("FW_NOT_AVAILABLE", "STM32 firmware", settings.getSelectedFw(),
                        offeredFws(ctx, offeredMx(ctx, settings.getSelectedMx())))));

        return issues.isEmpty() ? Validation.valid(settings) : Validation.invalid(issues);
    }

    private static List<Issue> notOffered(String type, String what, Option<String> selected, List<String> offered) {
        // An unset choice gives no issue; a set one missing from the list gives one WARNING.
        return selected.filter(s -> !isOffered(s, offered))
                .map(s -> Issue.warning(type, String.format("The stored %s \"%s\" is not available", what, s)))
                .toList();
    }

    static boolean isOffered(String value, List<String> offered) {
        // Case is ignored: "abc" counts as offered when the list holds "ABC".
        return offered.exists(value::equalsIgnoreCase);
    }

    /**
     * The stored CubeMx when it is offered, else the highest suitable one.
     */
    static Option<String> offeredMx(IBaseCtx ctx, Option<String> selectedMx) {
        // Gives getHighestSuitable when nothing is stored or the stored CubeMx is not suitable,
        // and that fallback may itself be none.
        return selectedMx.filter(mx -> isOffered(mx, ctx.getMxSuitables())).orElse(ctx::getHighestSuitable);
    }

    /**
     * The firmware offered for a CubeMx: the versions installed in its repository, and the
     * recommended one.
     */
    static List<String> offeredFws(IBaseCtx ctx, Option<String> mx) {
        final ISTM32_Fw_Info fw_info = ctx.getFW_Info();
        // Goes from CubeMx short version to repository id to installed versions; any missing step
        // gives an empty list. The recommended firmware is then appended, even when it is already
        // in the list.
        return mx.flatMap(fw_info.getRepoUsed_by_mx()::get)
                .flatMap(fw_info.getFwInstalled_in_repo()::get)
                .getOrElse(List::empty)
                .appendAll(fw_info.getRecommendedFw());
    }
}
