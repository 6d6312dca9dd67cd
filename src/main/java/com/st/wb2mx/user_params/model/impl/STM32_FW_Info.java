package com.st.wb2mx.user_params.model.impl;

import com.st.wb2mx.user_params.model.ISTM32_Fw_Info;

import io.vavr.collection.List;
import io.vavr.collection.Map;
import io.vavr.control.Option;

/**
 * Immutable class giving some info about STM32 Firmware packages: recommended version,
 * list of installed firmware in each repository, mapping between MX and repository.
 */
public class STM32_FW_Info implements ISTM32_Fw_Info {
    /**
     * Empty when no recommended version exists for the family.
     */
    private final Option<String> recommendedFw;
    // k: repository id ; v: firmware versions in that repository
    private final Map<String, List<String>> supportedFw_by_repo;
    // k: mx version (short) ; v: repository id
    private final Map<String, String> supportedRepo_by_mx;

    /**
     * Maps are kept as given; the caller decides which repositories with empty lists are left out.
     */
    public STM32_FW_Info(
        final Option<String> recommendedFw,
        final Map<String, List<String>> supportedFw_by_repo,
        final Map<String, String> supportedRepo_by_mx
    ) {
        this.recommendedFw = recommendedFw;
        this.supportedFw_by_repo = supportedFw_by_repo;
        this.supportedRepo_by_mx = supportedRepo_by_mx;
    }

    @Override
    public Option<String> getRecommendedFw() {
        return recommendedFw;
    }

    @Override
    public Map<String, List<String>> getFwInstalled_in_repo() {
        return supportedFw_by_repo;
    }

    @Override
    public Map<String, String> getRepoUsed_by_mx() {
        return supportedRepo_by_mx;
    }
}
