/*
 * Turns the LineInfo stream of a code generation run into a single exit code. Each line is logged
 * at the level that matches its type. The stream is reduced to 0, or to 1 once any ERROR line has
 * appeared. A failure of the stream is mapped to a code by its exception class, and the known
 * exception classes also log a specific message.
 */
package com.st.wb2mx.gen;

import com.st.wb2mx.gen.cubeMxVersion.ICubeMxVer;
import com.st.wb2mx.gen.errs.CubeMxTooOldException;
import com.st.wb2mx.gen.errs.IocGenerationException;
import com.st.wb2mx.gen.errs.MotorControlPackNotFoundException;
import com.st.wb2mx.gen.errs.NoCubeMxFoundException;
import com.st.wb2mx.gen.mxFinder.low_level_finder.IMxInstallInfo;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.disposables.Disposable;
import io.vavr.Function0;
import io.vavr.collection.List;

import java.util.Arrays;
import java.util.concurrent.TimeoutException;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LineInfo_to_exitCode {

    private static final Logger LOGGER = LogManager.getFormatterLogger(LineInfo_to_exitCode.class);

    /**
     * NONE lines match no case and are not logged.
     */
    public static void log_LineInfo(LineInfo inf) {
        switch (inf.getType()) {
            case INFO:    LOGGER.info(inf.getMsg());  break;
            case ERROR:   LOGGER.error(inf.getMsg()); break;
            case WARNING: LOGGER.warn(inf.getMsg());  break;
            case DEBUG:   LOGGER.debug(inf.getMsg()); break;
        }
    }

    /**
     * Single.create calls the supplier on each subscription, so every subscriber to the Single
     * starts a fresh stream.
     */
    public static Function0<Single<Integer>> generator(Function0<Flowable<LineInfo>> supplier) {
        return  () -> generation_exitCode(supplier);
    }


    public static Single<Integer> generation_exitCode(
            Function0<Flowable<LineInfo>> outs$_supplier
    ) {

        return Single.<Integer>create(

                (SingleEmitter<Integer> emitter) -> {
                    // Once an ERROR line sets the accumulator to 1, later lines keep it at 1.
                    // INFO, ERROR, DEBUG gives 0, then 1, then 1, so the result is 1; an empty
                    // stream gives 0.
                    final Disposable disposable = outs$_supplier.get()
                                .doOnNext(LineInfo_to_exitCode::log_LineInfo)
                                .reduce(0, (acc, inf) -> inf.isError() ? 1 : acc)
                                .onErrorReturn(
                                        err -> {
                                            if ( err instanceof TimeoutException )
                                                return 3;

                                            if ( err instanceof IocGenerationException ) {
                                                manage_IocGenerationError((IocGenerationException) err);
                                                return 5;
                                            }

                                            if ( err instanceof NoCubeMxFoundException ) {
                                                manage_NoCubeMxFound((NoCubeMxFoundException) err);
                                                return 6;
                                            }

                                            if ( err instanceof CubeMxTooOldException ) {
                                                manage_CubeMxTooOld((CubeMxTooOldException) err);
                                                return 7;
                                            }

                                            if ( err instanceof MotorControlPackNotFoundException ) {
                                                manage_MCPackNotFound((MotorControlPackNotFoundException) err);
                                                return 8;
                                            }

                                            return 2;
                                        }
                                )
                                .subscribe(emitter::onSuccess, emitter::onError)
                    ;

                    // Disposing the Single cancels the subscription to the LineInfo stream.
                    emitter.setDisposable(disposable);
                }
        );
    }


    /**
     * Logs only the first line of the trimmed cause message, so a multi-line stack-like cause
     * message shrinks to one line.
     */
    private static void manage_IocGenerationError(IocGenerationException err) {
        final String rootCause =
                Arrays.stream(StringUtils.trim(err.getCause().getMessage()).split("\\R"))
                        .findFirst()
                        .orElse("unknown reason");
        LOGGER.error("%s due to: %s...", err.getMessage(), rootCause);
    }

    private static void manage_NoCubeMxFound(NoCubeMxFoundException err) {
        LOGGER.error("STM32CubeMX not found. Ver. \"%s\" or higher is required",
                     err.getExpectedVersion().shortVersion());
    }


    /**
     * The version of the first listed install is reported as the one found; the wording changes
     * when more than one install is listed.
     */
    private static void manage_CubeMxTooOld(CubeMxTooOldException err) {

        final List<IMxInstallInfo> availableMXs = err.getAvailableMXs();

        final ICubeMxVer expectedVersion = err.getExpectedVersion();
        final String shortVersion = expectedVersion.shortVersion();

        final String highestVersion = err.getAvailableMXs().get(0).getVersion();

        if ( availableMXs.size() > 1 )
            LOGGER.error("The installed versions of STM32CubeMX are too old. Newest is \"%s\" expected \"%s\" or higher", highestVersion, shortVersion);
        else
            LOGGER.error("The installed version of STM32CubeMX is too old. Found \"%s\" expected \"%s\" or higher", highestVersion, shortVersion);

    }

    private static void manage_MCPackNotFound(MotorControlPackNotFoundException err) {
        LOGGER.error("MotorControl reference pack not found: \"%s\"", err.getPackFileName());
    }


}
