package com.st.wb2mx.user_params.service.impl;

import com.st.wb2mx.user_params.model.IBaseCtx;
import com.st.wb2mx.user_params.model.ISettings;
import com.st.wb2mx.user_params.model.Issue;
import com.st.wb2mx.user_params.model.SettingsIssues;
import com.st.wb2mx.user_params.model.impl.Settings;

import io.vavr.collection.List;
import io.vavr.control.Option;

public class SettingsIssuesResolver {

    /**
     * Keeps each choice that is offered and has no issue; a missing one, or one with an issue, is
     * replaced by its default: the highest suitable CubeMx, the configured toolchain and driver,
     * the recommended firmware.
     */
    public static ISettings resolveIssues(ISettings settings, IBaseCtx ctx, SettingsIssues issues) {
        // mx is resolved first because the offered firmware depends on it, so a replaced mx
        // changes which firmware is kept.
        final Option<String> mx = keep(settings.getSelectedMx(), ctx.getMxSuitables(), issues.getMxIssues())
                .orElse(ctx::getHighestSuitable);
        final Option<String> tc = keep(settings.getSelectedTc(), ctx.getTcSupported(), issues.getTcIssues())
                .orElse(ctx::getTcDefault);
        final Option<String> dr = keep(settings.getSelectedDr(), ctx.getDrSupported(), issues.getDrIssues())
                .orElse(ctx::getDrDefault);
        final Option<String> fw = keep(settings.getSelectedFw(), SettingsValidator.offeredFws(ctx, mx), issues.getFwIssues())
                .orElse(() -> ctx.getFW_Info().getRecommendedFw());
        return new Settings(mx, tc, dr, fw);
    }

    private static Option<String> keep(Option<String> choice, List<String> offered, List<Issue> issues) {
        // Any issue of that kind drops the choice, even an ERROR not about the value itself, such
        // as no CubeMx installed; an empty choice stays empty.
        return choice.filter(c -> issues.isEmpty() && SettingsValidator.isOffered(c, offered));
    }
}
