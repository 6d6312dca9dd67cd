package com.st.wb2mx.ui.new_gui.model;

/**
 * A configured value with the label shown for it.
 */
public class ValueDesc {
    private final String value;
    private final String label;

    /**
     * Both strings are kept as given: value is what gets stored, label is what gets shown.
     */
    public ValueDesc(String value, String label) {
        this.value = value;
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }
}
