/*
 * Attaches an in-memory log4j appender to the logger named after this test class and calls
 * SafeLogUtils at the error, info and none levels. It then checks that only the error and info
 * calls reach log4j, each with the expected level, logger name and message.
 */
package kd.bos.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.jupiter.api.Test;

class SafeLogUtilsTest {

    @Test
    void logsThroughSlf4jAtEachLevel() {
        List<String> lines = new ArrayList<>();
        AppenderSkeleton appender = new AppenderSkeleton() {
            @Override
            protected void append(LoggingEvent event) {
                // Only level, logger name and message are recorded, so the exception passed to
                // error does not show in the captured line.
                lines.add(event.getLevel() + " " + event.getLoggerName() + " " + event.getMessage());
            }

            @Override
            public void close() {
            }

            @Override
            public boolean requiresLayout() {
                return false;
            }
        };
        Logger logger = Logger.getLogger(SafeLogUtilsTest.class);
        logger.addAppender(appender);
        try {
            SafeLogUtils.error(SafeLogUtilsTest.class, "e", new IllegalStateException());
            SafeLogUtils.info(SafeLogUtilsTest.class, "i");
            // The expected list has no entry for this call, so none must produce no event at this
            // logger.
            SafeLogUtils.none(SafeLogUtilsTest.class, "n", null);
        } finally {
            // The appender is removed in finally so it does not stay attached to the shared logger
            // if a call throws.
            logger.removeAppender(appender);
        }
        assertEquals("[ERROR kd.bos.util.SafeLogUtilsTest e, INFO kd.bos.util.SafeLogUtilsTest i]", lines.toString());
    }
}
