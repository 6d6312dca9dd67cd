/*
 * Linux installation finder that finds nothing: find always returns an empty list. As a result,
 * MxFinder offers no CubeMX context on Linux unless a list is passed to suitableMXs.
 */
package com.st.wb2mx.gen.mxFinder.low_level_finder.oss;

import com.st.wb2mx.gen.mxFinder.low_level_finder.ICubeMxInstallationsFinder;
import com.st.wb2mx.gen.mxFinder.low_level_finder.IMxInstallInfo;

import io.vavr.API;
import io.vavr.collection.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LinuxCubeMxFinder implements ICubeMxInstallationsFinder {
    private static final Logger LOGGER = LogManager.getFormatterLogger(LinuxCubeMxFinder.class);
    @Override
    public List<IMxInstallInfo> find() {
        return API.List();
    }
}
