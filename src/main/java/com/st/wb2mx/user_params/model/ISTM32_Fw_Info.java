package com.st.wb2mx.user_params.model;

import io.vavr.collection.List;
import io.vavr.collection.Map;
import io.vavr.control.Option;

public interface ISTM32_Fw_Info {
    Option<String> getRecommendedFw();

    /**
     * k: repository id ; v: firmware versions installed in that repository
     */
    Map<String, List<String>> getFwInstalled_in_repo();

    /**
     * k: CubeMx short version ; v: repository id
     */
    Map<String, String> getRepoUsed_by_mx();
}
