/*
 * Classifies one line of CubeMX output into a LineInfo with a type and a user-facing message. Only
 * lines with a bracketed INFO or ERROR tag followed by a " - " separated message are examined.
 * INFO is kept only for "Generated code:" messages; ERROR goes through skip and downgrade lists
 * read lazily from config. Every other tagged line becomes DEBUG, and untagged lines become NONE.
 */
package com.st.wb2mx.gen;

import com.google.gson.Gson;
import com.st.utils.PropertyFile;

import io.vavr.Lazy;
import io.vavr.collection.List;
import io.vavr.collection.Seq;
import io.vavr.control.Validation;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LineInfo {


    public enum Type {
        INFO,
        ERROR,
        WARNING,
        DEBUG,
        NONE
    }

    private final String line;
    private final Type type;
    private final String msg;

    private LineInfo(String line, Type type) { this(line, type, ""); }

    private LineInfo(String line, Type type, String msg) {
        this.line = line;
        this.type = type;
        // A NONE line always has an empty msg, even when from passes the whole line as msg.
        this.msg  = ( this.type == Type.NONE) ?  "" : msg;
    }

    public String getLine() { return line; }

    public Type getType() { return type; }

    public String getMsg() {  return msg; }

    public boolean isInfo()    { return this.getType() == Type.INFO; }

    public boolean isError()   { return this.getType() == Type.ERROR; }

    public boolean isWarning() { return this.getType() == Type.WARNING; }

    public boolean isDebug() { return this.getType() == Type.DEBUG; }

    /**
     * DEBUG and NONE lines are meant for logs only.
     */
    public boolean isForUser() { return this.isInfo() || this.isError() || this.isWarning(); }

    /**
     * The greedy ".+" before the bracket makes the last [INFO] or [ERROR] tag in the line the one
     * that counts. Lines tagged WARNING or DEBUG do not match and become NONE.
     */
    private static final Pattern typ_ptrn = Pattern.compile("^.+\\[(?<type>((INF[O])|(ERROR)))\\](?<tail>.*)$");
    /**
     * The lazy ".+?" splits at the first " - ", so the msg itself may contain " - ". For the tail
     * " stderr - a - b", msg is "a - b".
     */
    private static final Pattern msg_ptrn = Pattern.compile("^.+? - (?<msg>.*)$");


    private static LineInfo _none = new LineInfo("", Type.NONE, "");

    public static LineInfo none() { return _none;  }

    public static LineInfo error(String msg) { return new LineInfo(msg, Type.ERROR, msg);}

    public static LineInfo info(String msg) { return new LineInfo(msg, Type.INFO, msg);}

    public static LineInfo from(String line) {

        final Matcher m_type = typ_ptrn.matcher(line);

        if ( !m_type.matches() )
            return new LineInfo(line, Type.NONE, line);

        // valueOf cannot fail here, because the group can only capture INFO or ERROR.
        final Type  type = Type.valueOf(m_type.group("type"));

        final Matcher m_msg = msg_ptrn.matcher(m_type.group("tail"));

        if ( m_msg.matches() ) {

            final String msg  = m_msg.group("msg");

            // INFO messages without "Generated code:", or ending in ".tmp", fall through to DEBUG,
            // as do ERROR messages that validateErr rejects.
            switch (type) {
                case INFO:
                    if ( msg.contains("Generated code:") && !msg.endsWith(".tmp") )
                        return new LineInfo(line, Type.INFO, msg);
                    break;
                case ERROR:

                    final Validation<String, LineInfo> validation = validateErr(line, msg);

                    if (validation.isValid())
                        return validation.get();
            }

        }
        return new LineInfo(line, Type.DEBUG, line);
    }

    /**
     * The user config "errors_to_skipp" overrides "errors_to_skip" only when the base entry
     * exists. The value is parsed as a JSON string array, and a missing entry gives an empty list.
     */
    @SuppressWarnings("Convert2Lambda")
    private static final Lazy<Seq<String>> to_be_skipped =
            Lazy.of(
                    () ->
                            (PropertyFile.config("errors_to_skip")
                                    .map(s -> PropertyFile.userConfig("errors_to_skipp").getOrElse(s))
                                    .map(value -> List.of(new Gson().<String[]>fromJson(value, String[].class)))
                                    .getOrElse(List::empty)
                            )
            );

    @SuppressWarnings("Convert2Lambda")
    private static final Lazy<Seq<String>> to_be_converted_to_warning =
            Lazy.of(
                    () ->
                            (PropertyFile.config("errors_to_warn")
                                    .map(value -> List.of(new Gson().<String[]>fromJson(value, String[].class)))
                                    .getOrElse(List::empty)
                            )
            );

    /**
     * Matching is by substring, so a list entry of "timeout" skips any message that contains it.
     */
    private static boolean can_skip_error(final String err_msg) {
        return to_be_skipped.get().exists(err_msg::contains);
    }

    private static String error_to_warning(String str) {
        return str.replace("ERROR:", "WARNING:");
    }

    /**
     * An invalid result sends the line to DEBUG. An empty message or a skip-list match is checked
     * first, so skipping wins over downgrading. A downgraded line has "ERROR:" replaced by
     * "WARNING:" in both the line and the msg.
     */
    private static Validation<String, LineInfo> validateErr(final String line, final String err_msg) {

        if ( err_msg.isEmpty() || can_skip_error(err_msg) )
           return Validation.invalid(err_msg);

        if (to_be_converted_to_warning.get().exists(err_msg::contains) )
            return Validation.valid(new LineInfo(error_to_warning(line), Type.WARNING, error_to_warning(err_msg)));

        return Validation.valid(new LineInfo(line, Type.ERROR, err_msg));

    }


}
