/*
 * Keeps one step of undo over the dao. setSettings remembers the current settings before writing
 * the new ones, and revert writes the remembered ones back once.
 */
package com.st.wb2mx.user_params.service.impl;

import com.st.wb2mx.user_params.model.ISettings;
import com.st.wb2mx.user_params.model.impl.Settings;
import com.st.wb2mx.user_params.service.ISettingsManager;
import com.st.wb2mx.user_params.service.dao.ISettingsDao;

/**
 * Reads and stores the settings through its dao; revert puts back the settings there were before
 * the last set.
 */
public class SettingsManager implements ISettingsManager {
    private final ISettingsDao dao;
    private ISettings previous;

    public SettingsManager(ISettingsDao dao) {
        this.dao = dao;
    }

    @Override
    public ISettings getSettings() {
        // A new Settings when the dao returns none.
        return dao.readSettings().getOrElse(Settings::new);
    }

    @Override
    public ISettingsManager setSettings(ISettings settings) {
        // Read before persisting. After two sets, a revert restores the state before the second
        // set, not the first.
        previous = getSettings();
        dao.persistSettings(settings);
        return this;
    }

    @Override
    public ISettingsManager revert() {
        if (previous != null) {
            dao.persistSettings(previous);
            // Cleared, so a second revert writes nothing.
            previous = null;
        }
        return this;
    }
}
