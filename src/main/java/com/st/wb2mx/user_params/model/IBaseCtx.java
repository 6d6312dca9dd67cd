/*
 * Offered lists plus installed CubeMx versions, the highest ones, the minimum supported one and
 * the toolchain and driver defaults, read when settings are checked or resolved.
 */
package com.st.wb2mx.user_params.model;

import com.st.wb2mx.gen.cubeMxVersion.ICubeMxVer;

import io.vavr.collection.List;
import io.vavr.control.Option;

public interface IBaseCtx extends IItemLists {
    List<String> getMxAvailables();

    Option<String> getHighestAvailable();

    Option<String> getHighestSuitable();

    ICubeMxVer getMinMxSupported();

    Option<String> getTcDefault();

    Option<String> getDrDefault();
}
