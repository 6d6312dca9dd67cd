/*
 * Immutable holder of what the settings screens can choose from for one family: installed and
 * suitable CubeMX versions, the minimum supported version, toolchain and driver labels with
 * optional defaults, and firmware info. It only stores what its constructor receives and returns
 * it unchanged. Ordering, filtering and label conversion are done beforehand by
 * GUI_params.createBaseCtx, which builds it from the installed environment.
 */
package com.st.wb2mx.user_params.model.impl;

import com.st.wb2mx.gen.cubeMxVersion.ICubeMxVer;
import com.st.wb2mx.user_params.model.IBaseCtx;
import com.st.wb2mx.user_params.model.ISTM32_Fw_Info;

import io.vavr.collection.List;
import io.vavr.control.Option;

public final class BaseContext implements IBaseCtx {
    private final String family;
    private final List<String> mxAvailables;
    private final List<String> mxSuitables;
    private final ICubeMxVer minMxSupported;
    private final List<String> supportedToolChains;
    private final Option<String> defaultTc;
    private final List<String> supportedDrivers;
    private final Option<String> defaultDr;
    private final ISTM32_Fw_Info fw_info;

    /**
     * Protected, so instances come from code in this package. No argument is checked or copied, so
     * lists passed in must already be in the wanted order.
     */
    protected BaseContext(
        final String family,
        final List<String> mxAvailables,
        final List<String> mxSuitables,
        final ICubeMxVer minMxSupported,
        final List<String> supportedToolChains,
        final Option<String> defaultTc,
        final List<String> supportedDrivers,
        final Option<String> defaultDr,
        final ISTM32_Fw_Info fw_info
    ) {
        this.family = family;
        this.mxAvailables = mxAvailables;
        this.mxSuitables = mxSuitables;
        this.minMxSupported = minMxSupported;
        this.supportedToolChains = supportedToolChains;
        this.defaultTc = defaultTc;
        this.supportedDrivers = supportedDrivers;
        this.defaultDr = defaultDr;
        this.fw_info = fw_info;
    }

    @Override
    public List<String> getMxAvailables() {
        return mxAvailables;
    }

    @Override
    public Option<String> getHighestAvailable() {
        // Takes the first element, which is the highest version only because createBaseCtx sorts
        // the list newest first. An empty list gives none.
        return getMxAvailables().headOption();
    }

    @Override
    public List<String> getMxSuitables() {
        return mxSuitables;
    }

    @Override
    public Option<String> getHighestSuitable() {
        // Same head-of-list rule as getHighestAvailable. Here the entries are short version
        // strings.
        return getMxSuitables().headOption();
    }

    @Override
    public ICubeMxVer getMinMxSupported() {
        return minMxSupported;
    }

    @Override
    public List<String> getTcSupported() {
        return supportedToolChains;
    }

    @Override
    public Option<String> getTcDefault() {
        return defaultTc;
    }

    @Override
    public List<String> getDrSupported() {
        return supportedDrivers;
    }

    @Override
    public Option<String> getDrDefault() {
        return defaultDr;
    }

    @Override
    public ISTM32_Fw_Info getFW_Info() {
        return this.fw_info;
    }
}
