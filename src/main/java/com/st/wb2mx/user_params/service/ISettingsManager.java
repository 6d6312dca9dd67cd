/*
 * Gives access to the current settings, with setter and revert returning an ISettingsManager.
 */
package com.st.wb2mx.user_params.service;

import com.st.wb2mx.user_params.model.ISettings;

public interface ISettingsManager {
    ISettings getSettings();

    ISettingsManager setSettings(ISettings settings);

    ISettingsManager revert();
}
