/*
 * Supplies a Log4j configuration built in code. Whatever source, name or location Log4j asks with,
 * the factory returns a Wb2MxConfiguration carrying the log file path given to its constructor. In
 * doConfigure each appender is started, registered on the configuration and then attached to the
 * root logger with its own level. As a result, a DEBUG event reaches only the file, while INFO and
 * above reach all three appenders.
 */
package com.st.wb2mx.utils.log4j;

import com.st.wb2mx.ui.StandardMode;

import java.net.URI;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.appender.ConsoleAppender;
import org.apache.logging.log4j.core.appender.FileAppender;
import org.apache.logging.log4j.core.config.AbstractConfiguration;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.ConfigurationFactory;
import org.apache.logging.log4j.core.config.ConfigurationSource;
import org.apache.logging.log4j.core.config.Property;
import org.apache.logging.log4j.core.layout.PatternLayout;

/**
 * DEBUG and up to the log file (when a path is given), INFO and up to standard error and to
 * StandardMode.append (info 1, warning 0, error -1), which shows them in the generation dialog.
 * Standard output is left to the .ioc and JSON outputs.
 */
public class LogConfigurationFactory extends ConfigurationFactory {
    private final String logFilePath;

    public LogConfigurationFactory(String logFilePath) {
        this.logFilePath = logFilePath;
    }

    @Override
    protected String[] getSupportedTypes() {
        // The single "*" entry declares support for every configuration file type.
        return new String[] {"*"};
    }

    @Override
    public Configuration getConfiguration(LoggerContext ctx, ConfigurationSource source) {
        // The source is ignored; the setup never depends on any file Log4j found.
        return new Wb2MxConfiguration(ctx, logFilePath);
    }

    @Override
    public Configuration getConfiguration(LoggerContext ctx, String name, URI configLocation) {
        // Like the overload above, this ignores name and location, so both routes give the same
        // setup.
        return new Wb2MxConfiguration(ctx, logFilePath);
    }

    private static class Wb2MxConfiguration extends AbstractConfiguration {
        private final String logFilePath;

        Wb2MxConfiguration(LoggerContext ctx, String logFilePath) {
            // NULL_SOURCE because nothing is read from a file; doConfigure builds everything.
            super(ctx, ConfigurationSource.NULL_SOURCE);
            this.logFilePath = logFilePath;
        }

        @Override
        protected void doConfigure() {
            // The root must be at DEBUG or DEBUG events would be dropped before reaching the file
            // appender; each appender's attach level then filters further.
            getRootLogger().setLevel(Level.DEBUG);
            attach(ConsoleAppender.newBuilder()
                    .setName("Console")
                    .setTarget(ConsoleAppender.Target.SYSTEM_ERR)
                    .setLayout(layout("%m%n"))
                    .build(), Level.INFO);
            // With a null path no file appender exists, so DEBUG events reach no appender at all.
            if (logFilePath != null)
                attach(FileAppender.newBuilder()
                        .setName("File")
                        .withFileName(logFilePath)
                        .setLayout(layout("%d{HH:mm:ss.SSS} %-5level %c{1} - %m%n"))
                        .build(), Level.DEBUG);
            attach(new StandardModeAppender(), Level.INFO);
        }

        private PatternLayout layout(String pattern) {
            return PatternLayout.newBuilder().withPattern(pattern).withConfiguration(this).build();
        }

        private void attach(Appender appender, Level level) {
            // Appenders built this way start stopped and would not accept events, so start comes
            // before attaching.
            appender.start();
            addAppender(appender);
            getRootLogger().addAppender(appender, level, null);
        }
    }

    private static class StandardModeAppender extends AbstractAppender {
        StandardModeAppender() {
            // No filter and no layout; true means exceptions thrown while appending are ignored.
            super("StandardMode", null, null, true, Property.EMPTY_ARRAY);
        }

        @Override
        public void append(LogEvent event) {
            final Level level = event.getLevel();
            // isMoreSpecificThan includes the level itself: FATAL or ERROR give -1, WARN gives 0,
            // and INFO gives 1, the only other level that passes the INFO attach level.
            final int errorLevel = level.isMoreSpecificThan(Level.ERROR) ? -1 : level.isMoreSpecificThan(Level.WARN) ? 0 : 1;
            StandardMode.append(event.getMessage().getFormattedMessage(), errorLevel);
        }
    }
}
