/*
 * Exercises SettingsValidator and SettingsIssuesResolver on a fixed F4 context where CubeMx 6.2.0
 * and 6.1.0 are offered and only 6.2.0's repository holds firmware 1.26.0. The validator's issues
 * feed the resolver, and each test checks the issues' count and severity and which stored values
 * the resolver keeps or replaces by the context's defaults.
 */
package com.st.wb2mx.user_params.model.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.wb2mx.gen.cubeMxVersion.CubeMxVer;
import com.st.wb2mx.user_params.model.IBaseCtx;
import com.st.wb2mx.user_params.model.ISettings;
import com.st.wb2mx.user_params.model.Issue;
import com.st.wb2mx.user_params.model.SettingsIssues;
import com.st.wb2mx.user_params.service.impl.SettingsIssuesResolver;
import com.st.wb2mx.user_params.service.impl.SettingsValidator;

import io.vavr.collection.HashMap;
import io.vavr.collection.List;
import io.vavr.control.Option;
import io.vavr.control.Validation;

import org.junit.jupiter.api.Test;

/**
 * The validator's and the resolver's branches.
 */
class SettingsRulesTest {

    /**
     * CubeMx 6.2.0 uses repository R1 (firmware 1.26.0 installed), 6.1.0 uses R2 (nothing).
     */
    private static IBaseCtx ctx(List<String> available, List<String> suitable) {
        // Besides the given CubeMx lists, the context offers two toolchains and two drivers with
        // STM32CubeIDE and HAL as defaults, and firmware 1.24.1 as default; the tests below show
        // these defaults chosen by the resolver.
        return new BaseContext("F4", available, suitable, CubeMxVer.from("5.0.0"),
                List.of("IAR EWARM", "STM32CubeIDE"), Option.of("STM32CubeIDE"),
                List.of("HAL", "LL"), Option.of("HAL"),
                new STM32_FW_Info(Option.of("1.24.1"), HashMap.of("R1", List.of("1.26.0")),
                        HashMap.of("6.2.0", "R1", "6.1.0", "R2")));
    }

    private static final IBaseCtx INSTALLED = ctx(List.of("6.2.0", "6.1.0"), List.of("6.2.0", "6.1.0"));

    /**
     * An empty issue set stands for a valid result, so the tests can treat both outcomes alike.
     */
    private static SettingsIssues issues(IBaseCtx ctx, ISettings settings) {
        final Validation<SettingsIssues, ISettings> v = SettingsValidator.validate(ctx, settings);
        return v.isValid() ? SettingsIssues.NONE : v.getError();
    }

    @Test
    void cubeMxMissingOrTooOldIsAnError() {
        final ISettings any = new Settings("6.2.0", "STM32CubeIDE", "HAL", "1.24.1");
        // Neither context has a suitable CubeMx: the first has none at all, the second only
        // 4.20.0; each must give exactly one CubeMx issue, an error with a link.
        for (IBaseCtx ctx : List.of(ctx(List.empty(), List.empty()), ctx(List.of("4.20.0"), List.empty()))) {
            final SettingsIssues issues = issues(ctx, any);
            final Issue issue = issues.getMxIssues().single();
            assertTrue(issue.isError());
            assertTrue(issue.getLink().isDefined());
            // no CubeMx to select
            assertEquals(Option.none(), SettingsIssuesResolver.resolveIssues(any, ctx, issues).getSelectedMx());
        }
    }

    @Test
    void offeredChoicesAreValidAndKept() {
        // The lowercase toolchain passes validation and the resolver keeps it as stored, so
        // matching it against IAR EWARM ignores case.
        final ISettings settings = new Settings("6.2.0", "iar ewarm", "LL", "1.26.0");
        assertTrue(SettingsValidator.validate(INSTALLED, settings).isValid());
        final ISettings resolved = SettingsIssuesResolver.resolveIssues(settings, INSTALLED, SettingsIssues.NONE);
        assertEquals(List.of("6.2.0", "iar ewarm", "LL", "1.26.0"), values(resolved));
    }

    @Test
    void choicesNotOfferedAreWarnedAndReplacedByDefaults() {
        final ISettings settings = new Settings("5.9.0", "Atollic", "DMA", "1.20.0");
        final SettingsIssues issues = issues(INSTALLED, settings);
        for (SettingsIssues.Type type : SettingsIssues.Type.values())
            assertEquals(Issue.IssueSeverity.WARNING, issues.getIssues(type).single().getSeverity(), type.name());
        final ISettings resolved = SettingsIssuesResolver.resolveIssues(settings, INSTALLED, issues);
        assertEquals(List.of("6.2.0", "STM32CubeIDE", "HAL", "1.24.1"), values(resolved));
    }

    @Test
    void firmwareIsOfferedByTheRepositoryOfTheCubeMx() {
        // 1.26.0 is installed only in the repository of 6.2.0
        final SettingsIssues issues = issues(INSTALLED, new Settings("6.1.0", null, null, "1.26.0"));
        assertEquals(1, issues.getFwIssues().size());
        assertTrue(issues.getMxIssues().isEmpty());
        // nothing stored: no issue, the defaults
        final ISettings empty = new Settings();
        assertTrue(SettingsValidator.validate(INSTALLED, empty).isValid());
        assertEquals(List.of("6.2.0", "STM32CubeIDE", "HAL", "1.24.1"),
                values(SettingsIssuesResolver.resolveIssues(empty, INSTALLED, SettingsIssues.NONE)));
    }

    private static List<String> values(ISettings s) {
        // An unset choice shows as "-", so the compared lists always hold four entries.
        return List.of(s.getSelectedMx(), s.getSelectedTc(), s.getSelectedDr(), s.getSelectedFw()).map(o -> o.getOrElse("-"));
    }
}
