/*
 * Abstracts settings storage: an existence check, reading and persisting, with failures reported
 * as Try values.
 */
package com.st.wb2mx.user_params.service.dao;

import com.st.wb2mx.user_params.model.ISettings;

import io.vavr.control.Try;

public interface ISettingsDao {
    boolean settingsExist();
    Try<ISettings> readSettings();
    Try<Boolean> persistSettings(final ISettings settings);
}
