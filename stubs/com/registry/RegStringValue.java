// Stand-in for the Windows registry library (com.registry): a REG_SZ value.
package com.registry;

public class RegStringValue extends RegistryValue {
    private final String value;

    public RegStringValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public ValueType getValueType() {
        return ValueType.REG_SZ;
    }
}
