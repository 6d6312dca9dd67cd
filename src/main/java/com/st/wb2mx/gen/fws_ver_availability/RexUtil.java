/*
 * Regex helper that returns the named group when the whole string matches the pattern, and none
 * otherwise.
 */
package com.st.wb2mx.gen.fws_ver_availability;

import io.vavr.control.Option;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RexUtil {
    public static Option<String> matchRex(Pattern ptrn, String groupName, String str) {
        return Option.of(ptrn.matcher(str))
                .filter(Matcher::matches)
                .map(m -> m.group(groupName));
    }
}
