/*
 * Groups issues by the choice they concern. A kind with no entry in the map reads as an empty
 * list.
 */
package com.st.wb2mx.user_params.model;

import io.vavr.collection.HashMap;
import io.vavr.collection.List;
import io.vavr.collection.Map;

/**
 * The issues found in the settings, by kind of choice.
 */
public class SettingsIssues {

    public enum Type { CUBE_MX, TOOLCHAIN, DRIVER, FW }

    /**
     * An empty map: every getter returns an empty list and isEmpty is true.
     */
    public static final SettingsIssues NONE = new SettingsIssues(HashMap.empty());

    private final Map<Type, List<Issue>> issues;

    public SettingsIssues(Map<Type, List<Issue>> issues) {
        this.issues = issues;
    }

    public List<Issue> getIssues(Type type) {
        return issues.get(type).getOrElse(List::empty);
    }

    public List<Issue> getMxIssues() {
        return getIssues(Type.CUBE_MX);
    }

    public List<Issue> getTcIssues() {
        return getIssues(Type.TOOLCHAIN);
    }

    public List<Issue> getDrIssues() {
        return getIssues(Type.DRIVER);
    }

    public List<Issue> getFwIssues() {
        return getIssues(Type.FW);
    }

    public boolean isEmpty() {
        // True when every list is empty, not only when the map is. validate stores all four kinds,
        // often with empty lists.
        return issues.values().forAll(List::isEmpty);
    }
}
