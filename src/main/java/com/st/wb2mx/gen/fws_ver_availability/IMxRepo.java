/*
 * Describes a firmware repository by an identifier, its location as a path and as a file, and a
 * hash.
 */
package com.st.wb2mx.gen.fws_ver_availability;

import java.io.File;
import java.nio.file.Path;

public interface IMxRepo {
    public abstract String id();
    public abstract Path getPath();
    public abstract File getFile();
    public abstract String sha();
}
