/*
 * macOS finder that always returns an empty list. MxFinder.availableMXs is therefore empty on
 * macOS, and only an explicitly passed list can give suitable contexts there.
 */
package com.st.wb2mx.gen.mxFinder.low_level_finder.oss;

import com.st.wb2mx.gen.mxFinder.low_level_finder.ICubeMxInstallationsFinder;
import com.st.wb2mx.gen.mxFinder.low_level_finder.IMxInstallInfo;

import io.vavr.collection.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MacOSCubeMxFinder implements ICubeMxInstallationsFinder {

    private static final Logger LOGGER = LogManager.getFormatterLogger(MacOSCubeMxFinder.class);

    @Override
    public List<IMxInstallInfo> find() {
        return List.of();
    }
}
