/*
 * Locates the firmware repositories by reading the RepositoryPath entry of two updater.ini files
 * under the user's .stm32cubemx plugin folder: a release one and one under testserver. Both
 * lookups run lazily on first use. A memoized factory turns each found path into one shared
 * MxRepo.
 */
package com.st.wb2mx.gen.fws_ver_availability;

import com.st.utils.SHA;

import io.vavr.Function1;
import io.vavr.Function3;
import io.vavr.Lazy;
import io.vavr.control.Option;
import io.vavr.control.Try;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.Function;
import java.util.regex.Pattern;

public class MxRepo implements IMxRepo {
    private static final Lazy<String> infoRoot = Lazy.of(() ->
            Paths.get(System.getProperty("user.home"),
                    ".stm32cubemx", "plugins", "updater")
            .toAbsolutePath()
            .toString()
    );

    /**
     * Release repository path; none when its updater.ini or the entry is missing.
     */
    private static final Lazy<Option<Path>> rc_repo_Path = infoRoot.map(root ->
            repoPath(root, dir -> Paths.get(dir, "updater.ini"))
    );

    private static final Lazy<Option<Path>> test_repo_Path = infoRoot.map(root ->
            repoPath(root, dir -> Paths.get(dir, "testserver", "updater.ini"))
    );

    /**
     * Reads the ini file that ini_path gives for rootPath and returns the value of its first line
     * of the form RepositoryPath=<value>, so RepositoryPath=D:/Repo gives Some(D:/Repo). A missing
     * or unreadable file, no such line, or an invalid path all give none, because the Try failure
     * is turned into none.
     */
    private static Option<Path> repoPath(String rootPath, Function1<String, Path> ini_path) {
        Function<String, Option<String>> fromPtrn =
                Function3.of(RexUtil::matchRex)
                        .apply(Pattern.compile("^RepositoryPath=(?<path>.*)$"), "path");

        Path ini = ini_path.apply(rootPath);

        // the lines are consumed while the file is still open
        return Try.withResources(() -> Files.lines(ini))
                .of(lines -> io.vavr.collection.Stream.ofAll(lines)
                        .map(fromPtrn)
                        .find(Option::isDefined)
                        .flatMap(Function.identity())
                        .map(Paths::get)
                )
                .getOrElse(Option::none);
    }

    private static IMxRepo create(Path p) {
        return new MxRepo(p);
    }

    /**
     * Memoizing keeps one MxRepo per path, so equal lookups return the same object. This matters
     * because MxRepo keeps Object's equality and is used as a set and map key in STM32_FWs.
     */
    private static final Function1<Path, IMxRepo> create_memoized = Function1.of(MxRepo::create).memoized();

    public static final Lazy<Option<IMxRepo>> rc_repo =
            rc_repo_Path.map(o ->
                    o.map(create_memoized)
            );

    public static final Lazy<Option<IMxRepo>> test_repo =
            test_repo_Path.map(o ->
                    o.map(create_memoized)
            );

    private final Path path;
    private MxRepo(Path path) {
        this.path = path;
    }

    @Override
    public String id() {
        // R1 when this path compares equal to the release repository path, otherwise R2, including
        // when no release path exists.
        return rc_repo_Path.get()
                .filter(pth -> pth.compareTo(getPath()) == 0)
                .map(x -> "R1")
                    .getOrElse("R2");
    }

    @Override
    public Path getPath() {
        return path;
    }

    @Override
    public File getFile() {
        return getPath().toFile();
    }

    /**
     * The hash input is the absolute path string, not the folder contents; it is computed on the
     * first call to sha() and reused.
     */
    private final Lazy<String> sha = Lazy.of(() -> SHA.from(getPath().toAbsolutePath().toString()));

    @Override
    public String sha() {
        return sha.get();
    }
}
