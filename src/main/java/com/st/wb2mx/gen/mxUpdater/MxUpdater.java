package com.st.wb2mx.gen.mxUpdater;

import io.vavr.Lazy;
import io.vavr.Predicates;
import io.vavr.collection.Stream;
import io.vavr.control.Try;

import java.awt.Frame;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MxUpdater  implements  IMxUpdater{

    /**
     * Formatter logger, so messages use %s and %d placeholders rather than {}.
     */
    private final static Logger LOGGER = LogManager.getFormatterLogger(MxUpdater.class) ;

    private final Class<?> updaterClass;
    private final Object updaterInstance;

    /**
     * The instance must be of updaterClass, since every method is looked up on the class and
     * invoked on this object.
     */
    public MxUpdater(Class<?> updaterClass, Object updaterInstance){
        this.updaterClass = updaterClass;
        this.updaterInstance = updaterInstance;
    }

    /**
     * Retrieve updater instance method.
     * @param name the method name.
     * @param parameterTypes the method parameter types.
     * @return the method to invoke
     */
    private Try<Method> getMethod(String name, Class<?> ... parameterTypes){
        return Try.of(() -> {
            // getMethod finds only public methods, inherited ones included, with exactly these
            // parameter types.
            return updaterClass.getMethod(name, parameterTypes);
        }).onFailure( err -> LOGGER.debug("unable to get Updater Method reference: %s - err: %s", name, err.getMessage()));
    }
    /**
     * tries to invoke updater instance method.
     * @param     mtd the method to invoke.
     * @param     <T> the method result type.
     * @param     args the method params.
     * @return the method result in case of success, error otherwise
     */
    private <T> Try<T> invokeMethod(Try<Method> mtd, Object... args){
        return mtd.flatMap(m -> invokeMethod(m, args));
    }
    /**
     * tries to invoke updater instance method.
     * @param     mtd the method to invoke.
     * @param     <T> the method result type.
     * @param     args the method params.
     * @return the method result in case of success, error otherwise
     */
    private <T> Try<T> invokeMethod(Method mtd, Object... args){
        return Try.of(() -> {
            // Unchecked cast: a wrong T surfaces only where the result is used, not here;
            // exceptions thrown by the target arrive wrapped in InvocationTargetException.
            return (T) mtd.invoke(updaterInstance, args);
        }).onFailure( err -> LOGGER.debug("error trying to invoke an Updater Method - err: %s", err.getMessage()));
    }

    // LAZY Updater Method references
    private final Lazy<Try<Method>> getRepositoryFolderMethod = Lazy.of(() -> getMethod("getRepositoryFolder"));
    /**
     * Each lookup runs once, on first use, and its Try, success or failure, is cached for later
     * calls.
     */
    private final Lazy<Try<Method>> isWorkingMethod = Lazy.of(() -> getMethod("isWorking"));
    private final Lazy<Try<Method>> checkProxyConnectionMethod = Lazy.of(() -> getMethod("checkProxyConnection"));
    /**
     * The signature must match the call in settingDisplay, which passes null for the Frame and 0
     * for the int.
     */
    private final Lazy<Try<Method>> displaySettingsMethod = Lazy.of(() -> getMethod("settingDisplay", Frame.class, int.class));

    // PUBLIC Updater Methods
    @Override
    public Try<File> getRepositoryFolder (){
        // The updater returns the repository as a String path; a null path makes Paths.get fail,
        // which ends up as a failed Try.
        return this.<String>invokeMethod(getRepositoryFolderMethod.get())
                .map(repositoryPath -> Paths.get(repositoryPath))
                .map(Path::toFile);
    }

    @Override
    public Try<Boolean> isWorking(){
        return invokeMethod(isWorkingMethod.get());
    }

    @Override
    public Try<Boolean> checkProxyConnection(){
        return invokeMethod(checkProxyConnectionMethod.get());
    }

    @Override
    public Try<Void> settingDisplay(){
        // null is passed as the Frame, so the settings window opens with no owner.
        return invokeMethod(displaySettingsMethod.get(), null, 0);
    }

    /**
     * Wait for Mx Updater job completed or exception.
     * exception arise when timeout; RuntimeException has been thrown.
     * @return the updater instance is success, exception otherwise.
     * */
    @Override
    public Try<IMxUpdater> wait_bk_initialization() {
        // A failed lookup of isWorking skips the wait and is returned as the failure; on success
        // the Method is discarded and this updater is returned.
        return  isWorkingMethod.get()
                .andThenTry(m -> wait_while_busy(m, 60000))
                .<IMxUpdater>map(m -> this).onFailure(err -> LOGGER.debug(err.getMessage()));
    }

    /**
     * Wait until the isWorking method return false or raise an exception by timeout
     * @param m the isWorkingMethod Method
     * @param max_wait_ms the Timeout in milliseconds
     * @return true when not busy anymoure
     * @throws InterruptedException when something unexpected happen waiting.
     */
    private Boolean wait_while_busy(Method m, Integer max_wait_ms) throws InterruptedException{

        // Lazy, so the timeout message is only built when the timeout is reached.
        Lazy<String> msg = Lazy.of( () -> String.format("Mx Updater still busy after %d milliseconds - stopped by timeout", max_wait_ms));
        int step = 50;
        // Infinite stream of elapsed times 0, 50, 100, ...; each element polls once and sleeps 50
        // ms while still busy. With 60000 the loop gives up on the first poll past 60000, after
        // about 1201 polls.
        return Stream.from(0,step).map(elapsed -> {
            // May be you could  using Optional to abstract this functionality
            boolean isBusy = this.<Boolean>invokeMethod(m).getOrElse(false);


            // A failed isWorking call counts as not busy, so an invocation error ends the wait
            // instead of running until the timeout.
            if(!isBusy){
                LOGGER.debug("MxUpdater no more busy");
                return true;
            }

            if(elapsed > max_wait_ms) {
                throw new RuntimeException(msg.get());
            } else {
                LOGGER.debug(String.format("MxUpdater still busy - await for %d milliseconds before to retry", step));
                sleep(step);
                return false;
            }

        }).dropWhile(Predicates.is(false)).get();
    }
    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Rethrown unchecked so sleep can be used inside the lambda; the interrupt flag is not
            // restored and the stack trace is lost.
            throw new RuntimeException(e.getMessage());
        }
    }






}
