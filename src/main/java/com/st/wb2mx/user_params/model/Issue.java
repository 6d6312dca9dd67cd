/*
 * Holds one settings problem: its message, its severity, a type code and an optional help link.
 * error and warning are the two shortcut constructors.
 */
package com.st.wb2mx.user_params.model;

import io.vavr.control.Option;

/**
 * A problem found in the settings, with an optional link that helps to solve it.
 */
public class Issue {

    public enum IssueSeverity { ERROR, WARNING }

    /**
     * A label and a target shown with an issue, such as the download offer made by the validator.
     */
    public static class Link {
        public final String label;
        public final String url;

        public Link(String label, String url) {
            this.label = label;
            this.url = url;
        }
    }

    private final String message;
    private final IssueSeverity severity;
    private final String type;
    private final Option<Link> link;

    public Issue(String message, IssueSeverity severity, String type, Option<Link> link) {
        this.message = message;
        this.severity = severity;
        this.type = type;
        this.link = link;
    }

    public static Issue error(String type, String message, Link link) {
        // A null link gives none, so an error may still have no link.
        return new Issue(message, IssueSeverity.ERROR, type, Option.of(link));
    }

    public static Issue warning(String type, String message) {
        // Warnings never carry a link.
        return new Issue(message, IssueSeverity.WARNING, type, Option.none());
    }

    public String getMessage() {
        return message;
    }

    public IssueSeverity getSeverity() {
        return severity;
    }

    /**
     * Severity has only ERROR and WARNING, so false means a warning.
     */
    public boolean isError() {
        return severity == IssueSeverity.ERROR;
    }

    /**
     * A short code naming the kind of problem, e.g. "MX_NOT_FOUND".
     */
    public String getType() {
        return type;
    }

    public Option<Link> getLink() {
        return link;
    }
}
