/*
 * The pre-release part of a version: a type label and a number, ordered against other revisions.
 */
package com.st.wb2mx.gen.cubeMxVersion;

public interface IMxVersionRevision extends Comparable<IMxVersionRevision> {
    String getType();

    Integer getNum();

    boolean isRC();
}
