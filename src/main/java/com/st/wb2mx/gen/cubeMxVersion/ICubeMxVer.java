/*
 * A parsed CubeMX version with its numeric parts, an optional revision, two string forms and
 * comparison helpers built on the Comparable order.
 */
package com.st.wb2mx.gen.cubeMxVersion;

import io.vavr.control.Option;

public interface ICubeMxVer extends Comparable<ICubeMxVer> {
    Integer getMajor();

    Integer getMinor();

    Integer getPatch();

    Option<IMxVersionRevision> getRevision();

    boolean isRc();

    String fullVersion();

    String shortVersion();

    boolean isEqualTo(ICubeMxVer that);

    boolean isLessThan(ICubeMxVer that);

    boolean isLessOrEqualThan(ICubeMxVer that);

    boolean isGreaterThan(ICubeMxVer that);

    boolean isGreaterOrEqualThan(ICubeMxVer that);
}
