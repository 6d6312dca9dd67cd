/*
 * Parses CubeMX version strings such as 4.25.0-a1 and orders them by major, minor, patch and then
 * revision. A version without a revision ranks as the highest RC revision, so a release sorts
 * above every pre-release with the same numbers, and toString prints it without a suffix. Strings
 * that do not fit the format become ZERO, which is 0.0.0.
 */
package com.st.wb2mx.gen.cubeMxVersion;

import io.vavr.API;
import io.vavr.Predicates;
import io.vavr.collection.Stream;
import io.vavr.control.Option;

import java.util.function.BiFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CubeMxVer implements ICubeMxVer {

    /**
     * a string version is an expression like ('major.minor.patch', '-revType<revNum>')
     * Es: 2.4.0-RC1 , 3.0.0-beta12, 4.0.123-a1, 4.0.125-a2-SNAPSHOT
     * the revision is optional: when not present, it means that the version has a
     * release version.
     */
    private static final Pattern mxVersionFormat = Pattern.compile(
            "^(?<major>\\d+)\\.(?<minor>\\d+)\\.(?<patch>\\d+)(?<revision>-(?<revType>[a-zA-Z]+)(?<revNum>\\d+)(?:-SNAPSHOT)?)?$");

    private final Integer major;
    private final Integer minor;
    private final Integer patch;
    private final Option<IMxVersionRevision> revision;

    private CubeMxVer(Integer major, Integer minor, Integer patch, Option<IMxVersionRevision> revision) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
        this.revision = revision;
    }

    private CubeMxVer(Integer major, Integer minor, Integer patch) {
        this(major, minor, patch, Option.none());
    }

    private CubeMxVer() {
        this(0, 0, 0);
    }

    private static class Revision implements IMxVersionRevision {

        /**
         * Used as the revision of versions that have none. RC with Integer.MAX_VALUE outranks
         * every parsed revision, so 4.25.0 is greater than 4.25.0-RC9.
         */
        private static IMxVersionRevision MAX = new Revision("RC", Integer.MAX_VALUE);
        /**
         * Same instance as MAX; toString compares against it to print an empty suffix.
         */
        private static IMxVersionRevision NO_REVISION = MAX;

        private final String revType;
        private final Integer revNum;

        public Revision(String revType, Integer revNum) {
            this.revType = revType;
            this.revNum = revNum;
        }

        @Override
        public String getType() {
            return revType;
        }

        @Override
        public Integer getNum() {
            return revNum;
        }

        @Override
        public boolean isRC() {
            return this.revType.compareToIgnoreCase("RC") == 0;
        }

        /**
         * Types equal when case is ignored compare their numbers unsigned, so a1 < a2. Different
         * types rank RC highest, then compare the type strings case-sensitively, so a3 < beta1 <
         * RC1.
         */
        @Override
        public int compareTo(IMxVersionRevision that) {
            if (this.revType.compareToIgnoreCase(that.getType()) == 0) {
                return Integer.compareUnsigned(this.revNum, that.getNum());
            }
            if (this.isRC()) return 1;
            if (that.isRC()) return -1;
            return this.revType.compareTo(that.getType());
        }

        @Override
        public boolean equals(Object obj) {
            if (super.equals(obj))
                return true;
            if (obj instanceof IMxVersionRevision) {
                return this.compareTo((IMxVersionRevision) obj) == 0;
            }
            return false;
        }

        @Override
        public String toString() {
            // Any revision equal to RC with Integer.MAX_VALUE prints nothing, so a parsed
            // -RC2147483647 also prints like a release.
            return equals(NO_REVISION) ? "" : String.format("-%s%d", this.revType, this.revNum);
        }
    }

    public static final CubeMxVer ZERO = new CubeMxVer();

    /**
     * Groups are parsed unsigned, and a revision is built only when the optional revision group
     * matched. For example, '3.0.0-beta12' gives 3, 0, 0 with beta/12, while '4.25' returns ZERO.
     */
    public static ICubeMxVer from(String version) {
        Matcher mtc = mxVersionFormat.matcher(version);
        if (mtc.matches()) {
            Integer major = Integer.parseUnsignedInt(mtc.group("major"));
            Integer minor = Integer.parseUnsignedInt(mtc.group("minor"));
            Integer patch = Integer.parseUnsignedInt(mtc.group("patch"));

            Option<IMxVersionRevision> revision = Option.when(mtc.group("revision") != null,
                    () -> new Revision(
                            mtc.group("revType"),
                            Integer.parseUnsignedInt(mtc.group("revNum"))
                    ));

            return new CubeMxVer(
                    major, minor, patch, revision
            );
        }
        return ZERO;
    }

    @Override
    public Integer getMajor() {
        return major;
    }

    @Override
    public Integer getMinor() {
        return minor;
    }

    @Override
    public Integer getPatch() {
        return patch;
    }

    @Override
    public Option<IMxVersionRevision> getRevision() {
        return revision;
    }

    @Override
    public String fullVersion() {
        return this.toString();
    }

    @Override
    public String shortVersion() {
        return String.format("%d.%d.%d", major, minor, patch);
    }

    @Override
    public boolean isEqualTo(ICubeMxVer that) {
        return this.compareTo(that) == 0;
    }

    @Override
    public boolean isLessThan(ICubeMxVer that) {
        return this.compareTo(that) < 0;
    }

    @Override
    public boolean isLessOrEqualThan(ICubeMxVer that) {
        return this.compareTo(that) <= 0;
    }

    @Override
    public boolean isGreaterThan(ICubeMxVer that) {
        return this.compareTo(that) > 0;
    }

    @Override
    public boolean isGreaterOrEqualThan(ICubeMxVer that) {
        return this.compareTo(that) >= 0;
    }

    @SuppressWarnings("unchecked")
    @Override
    public int compareTo(ICubeMxVer that) {
        // Compares part by part and returns the first non-zero result, or 0 when all four parts
        // match. A missing revision counts as MAX. So 4.24.0-a0 against 4.25.0-a0 stops at minor
        // with -1, and 4.25.0 against 4.25.0-RC3 reaches the revision and is positive.
        Stream<Comparable> thisParts = API.Stream(
                this.getMajor(),
                this.getMinor(),
                this.getPatch(),
                this.getRevision().getOrElse(Revision.MAX)
        );

        Stream<Comparable> thatParts = API.Stream(
                that.getMajor(),
                that.getMinor(),
                that.getPatch(),
                that.getRevision().getOrElse(Revision.MAX)
        );

        BiFunction<Comparable, Comparable, Integer> merger = (x, y) -> x.compareTo(y);

        return thisParts.zipWith(thatParts, merger)
                .dropWhile(Predicates.is(0))
                .headOption()
                .getOrElse(0);
    }

    @Override
    public boolean equals(Object obj) {
        if (super.equals(obj)) {
            return true;
        }

        // A string is parsed first, so an unparseable string equals only versions comparing equal
        // to 0.0.0 without revision.
        if (obj instanceof String) {
            return this.isEqualTo(CubeMxVer.from((String) obj));
        }

        // Other ICubeMxVer implementations are not CubeMxVer and are unequal here, even though
        // compareTo accepts them.
        if (obj instanceof CubeMxVer) {
            return this.isEqualTo((CubeMxVer) obj);
        }


        return false;
    }

    @Override
    public String toString() {
        return String.format("%d.%d.%d%s", this.major, this.minor, this.patch, this.revision.getOrElse(Revision.NO_REVISION).toString());
    }

    @Override
    public boolean isRc() {
        // No revision counts as RC, matching MAX, whose type is RC.
        return getRevision().map(IMxVersionRevision::isRC).getOrElse(true);
    }
}
