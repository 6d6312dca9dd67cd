/*
 * Lists CubeMX installations found by the finder for the running OS and selects those new enough
 * to use. availableMXs runs the OS lookup once on first get and caches it. suitableMXs turns each
 * installation into a context, filters by version and sorts newest first.
 */
package com.st.wb2mx.gen.mxFinder;

import com.st.wb2mx.gen.cubeMxVersion.CubeMxCtx;
import com.st.wb2mx.gen.cubeMxVersion.ICubeMxCtx;
import com.st.wb2mx.gen.cubeMxVersion.ICubeMxExtVer;
import com.st.wb2mx.gen.cubeMxVersion.ICubeMxVer;
import com.st.wb2mx.gen.cubeMxVersion.MinMxVer;
import com.st.wb2mx.gen.mxFinder.low_level_finder.ICubeMxInstallationsFinder;
import com.st.wb2mx.gen.mxFinder.low_level_finder.IMxInstallInfo;
import com.st.wb2mx.gen.mxFinder.low_level_finder.oss.LinuxCubeMxFinder;
import com.st.wb2mx.gen.mxFinder.low_level_finder.oss.MacOSCubeMxFinder;
import com.st.wb2mx.gen.mxFinder.low_level_finder.oss.Win_or_DosCubeMxFinder;

import io.vavr.API;
import io.vavr.Lazy;
import io.vavr.collection.List;
import io.vavr.control.Option;

import java.util.Comparator;
import java.util.function.Predicate;

import org.apache.commons.lang3.SystemUtils;

public class MxFinder {

    /**
     * Returns null on an OS other than Windows, macOS or Linux. availableMXs turns that null into
     * an empty list.
     */
    @SuppressWarnings("RedundantSuppression")

    private static  ICubeMxInstallationsFinder        os_specific_Mx_finder()
    {
        if (SystemUtils.IS_OS_WINDOWS) return new Win_or_DosCubeMxFinder();
        if (SystemUtils.IS_OS_MAC)     return new MacOSCubeMxFinder();
        if (SystemUtils.IS_OS_LINUX)   return new LinuxCubeMxFinder();
        return null;
    }

    public static  Lazy<List<IMxInstallInfo>> availableMXs = Lazy.of(() -> Option.of(os_specific_Mx_finder())
                                                                .map(ICubeMxInstallationsFinder::find)
                                                                .getOrElse(API::List));

    public static List<ICubeMxCtx> suitableMXs(ICubeMxVer minMx) {
        return MxFinder.suitableMXs(minMx, MxFinder.availableMXs.get());
    }

    public static List<ICubeMxCtx> suitableMXs(ICubeMxVer minMx, List<IMxInstallInfo> available) {

        // The effective minimum is the greater of minMx and
        // MinMxVer.min_supportingMotorControlDynamicLoad, so passing a lower minMx never admits
        // older installations.
        ICubeMxVer lowerBound = List.of(minMx, MinMxVer.min_supportingMotorControlDynamicLoad.get()).max().get();
        Predicate<ICubeMxCtx> iaAcceptable = ctx -> ctx.getVersion().isGreaterOrEqualThan(lowerBound);


        // Installations for which CubeMxCtx.from yields nothing are dropped. The head of the
        // result is the newest acceptable context.
        return
            List.narrow(available.flatMap( CubeMxCtx::from)
                    .filter(iaAcceptable)
                    .sorted(Comparator.comparing(ICubeMxExtVer::getVersion).reversed())) ;
    }

}
