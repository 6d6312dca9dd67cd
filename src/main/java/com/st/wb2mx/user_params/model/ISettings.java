package com.st.wb2mx.user_params.model;

import io.vavr.control.Option;

/**
 * The user's choices; none when nothing is selected.
 */
public interface ISettings {
    /**
     * Compared with the offered lists ignoring case, so "hal" matches "HAL".
     */
    Option<String> getSelectedMx();

    Option<String> getSelectedTc();

    Option<String> getSelectedDr();

    Option<String> getSelectedFw();
}
