// Stand-in for the Windows registry library (com.registry): a value of a registry key.
package com.registry;

public abstract class RegistryValue {
    public abstract ValueType getValueType();
}
