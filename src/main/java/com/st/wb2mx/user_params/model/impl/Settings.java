/*
 * Value object for the user's four choices (CubeMX version, toolchain, driver and firmware
 * version), each held as an Option. Every constructor except the no-argument one goes through the
 * Option constructor, which turns empty strings into none. As a result, a blank choice and a
 * missing one look the same to readers.
 */
package com.st.wb2mx.user_params.model.impl;

import com.st.wb2mx.user_params.model.ISettings;

import io.vavr.control.Option;

public class Settings
    implements ISettings
{
    /**
     * Fields default to none, which is what the no-argument constructor leaves.
     */
    Option<String> selectedMx = Option.none();
    Option<String> selectedTc = Option.none();
    Option<String> selectedDr = Option.none();
    Option<String> selectedFw = Option.none();

    public Settings() {}

    public Settings(
        final Option<String> selectedMx,
        final Option<String> selectedTc,
        final Option<String> selectedDr,
        final Option<String> selectedFw
    ) {
        this.selectedMx = selectedMx.filter(x -> !x.isEmpty());
        this.selectedTc = selectedTc.filter(x -> !x.isEmpty());
        this.selectedDr = selectedDr.filter(x -> !x.isEmpty());
        this.selectedFw = selectedFw.filter(x -> !x.isEmpty());
    }

    public Settings(
        final String selectedMx,
        final String selectedTc,
        final String selectedDr,
        final String selectedFw
    ) {
        // Option.of maps a null argument to none, so null and empty strings both end up as none.
        this(
            Option.of(selectedMx),
            Option.of(selectedTc),
            Option.of(selectedDr),
            Option.of(selectedFw)
        );
    }

    public Settings(
        final ISettings settings
    ) {
        // Copies another settings object and applies the empty-string filter again.
        this(
            settings.getSelectedMx(),
            settings.getSelectedTc(),
            settings.getSelectedDr(),
            settings.getSelectedFw()
        );
    }


    @Override
    public Option<String> getSelectedMx() {
        return selectedMx;
    }

    @Override
    public Option<String> getSelectedTc() {
        return selectedTc;
    }

    @Override
    public Option<String> getSelectedDr() {
        return selectedDr;
    }

    @Override
    public Option<String> getSelectedFw() {
        return selectedFw;
    }
}
