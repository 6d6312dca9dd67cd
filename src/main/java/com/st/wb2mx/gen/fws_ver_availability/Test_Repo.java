/*
 * Alias for the lazily located test server repository from MxRepo.
 */
package com.st.wb2mx.gen.fws_ver_availability;

import io.vavr.Lazy;
import io.vavr.control.Option;

public class Test_Repo {
    public static final Lazy<Option<IMxRepo>> repo = MxRepo.test_repo;
}
