// Stand-in for the Windows registry library (com.registry): the kinds of registry values.
package com.registry;

public enum ValueType {
    REG_SZ
}
