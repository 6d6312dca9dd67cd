/*
 * Tries the registry-library finder first and, only when it returns no installation, the REG QUERY
 * finder. The result is computed once per instance and then cached.
 */
package com.st.wb2mx.gen.mxFinder.low_level_finder.oss;

import com.st.wb2mx.gen.mxFinder.low_level_finder.ICubeMxInstallationsFinder;
import com.st.wb2mx.gen.mxFinder.low_level_finder.IMxInstallInfo;

import io.vavr.Lazy;
import io.vavr.collection.List;

public class Win_or_DosCubeMxFinder implements ICubeMxInstallationsFinder {

    private final Lazy<List<IMxInstallInfo>> _ls = Lazy.of( () ->
            new WindowsCubeMxFinder().find().orElse(() ->
                    new DosCubeMxFinder().find()
            ));

    @Override
    public List<IMxInstallInfo> find()    { return _ls.get(); }
}
