package com.st.wb2mx.user_params.model;

import io.vavr.collection.List;

/**
 * The labels offered for each choice.
 */
public interface IItemLists {
    List<String> getMxSuitables();

    List<String> getTcSupported();

    List<String> getDrSupported();

    /**
     * This is firmware info rather than a list of labels.
     */
    ISTM32_Fw_Info getFW_Info();
}
