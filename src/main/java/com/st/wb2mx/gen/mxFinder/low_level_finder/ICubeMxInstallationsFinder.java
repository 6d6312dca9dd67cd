/*
 * Contract for an OS-specific search that returns the CubeMX installations it finds.
 */
package com.st.wb2mx.gen.mxFinder.low_level_finder;

import io.vavr.collection.List;

public interface ICubeMxInstallationsFinder {
    List<IMxInstallInfo> find();
}
