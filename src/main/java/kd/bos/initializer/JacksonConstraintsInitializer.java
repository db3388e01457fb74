/*
 * Replaces Jackson's process-wide default stream read constraints with a
 * WarnLogStreamReadConstraints whose limits come from jackson.* system properties, falling back to
 * the constants here. The work happens in the static block, so calling init() only loads the
 * class, which runs that block once per class loader. The public getters read the properties
 * afresh on each call, and the validators use them. So later property changes move the enforced
 * limits, even though the constructor values are fixed at startup.
 */
package kd.bos.initializer;

import com.fasterxml.jackson.core.StreamReadConstraints;

import org.apache.log4j.Logger;

public class JacksonConstraintsInitializer {
    private static Logger logger = Logger.getLogger(JacksonConstraintsInitializer.class);
    private static final int DEFAULT_MAX_DEPTH = 1000;
    /**
     * A document length of -1 means no limit, because the validator checks length only when the
     * maximum is positive.
     */
    private static final long DEFAULT_MAX_DOC_LEN = -1L;
    private static final int DEFAULT_MAX_NUM_LEN = 1000;
    private static final int DEFAULT_MAX_STRING_LEN = 100000000;
    private static final int DEFAULT_MAX_NAME_LEN = 50000;
    public static final String DEFAULT_MAX_DEPTH_KEY = "jackson.maxNestingDepth";
    public static final String DEFAULT_MAX_DOC_LEN_KEY = "jackson.maxDocumentLength";
    public static final String DEFAULT_MAX_NUM_LEN_KEY = "jackson.maxNumberLength";
    public static final String DEFAULT_MAX_STRING_LEN_KEY = "jackson.maxStringLength";
    public static final String DEFAULT_MAX_NAME_LEN_KEY = "jackson.maxNameLength";

    static {
        try {
            StreamReadConstraints.overrideDefaultStreamReadConstraints(new WarnLogStreamReadConstraints(getMaxNestingDepth(), getMaxDocumentLength(), getMaxNumberLength(), getMaxStringLength(), getMaxNameLength()));
        } catch (Exception e){
            logger.error("JacksonConstraintsInitializer init error:" + e);
        }
    }

    public static void init() {
    }

    /**
     * Unset or empty gives the default, and "2000" gives 2000. "abc" logs the
     * NumberFormatException and gives the default, while negative numbers are returned as parsed.
     */
    private static int getInt(String key, int defaultValue) {
        String val = System.getProperty(key);
        if (val != null && !val.isEmpty()) {
            try {
                return Integer.parseInt(val);
            } catch (NumberFormatException e) {
                logger.error("JacksonConstraintsInitializer getInt error:" + e);
                return defaultValue;
            }
        } else {
            return defaultValue;
        }
    }

    private static long getLong(String key, long defaultValue) {
        String val = System.getProperty(key);
        if (val != null && !val.isEmpty()) {
            try {
                return Long.parseLong(val);
            } catch (NumberFormatException e) {
                logger.error("JacksonConstraintsInitializer getLong error:" + e);
                return defaultValue;
            }
        } else {
            return defaultValue;
        }
    }

    public static int getMaxNestingDepth() {
        return getInt(DEFAULT_MAX_DEPTH_KEY, DEFAULT_MAX_DEPTH);
    }

    public static long getMaxDocumentLength() {
        return getLong(DEFAULT_MAX_DOC_LEN_KEY, DEFAULT_MAX_DOC_LEN);
    }

    public static int getMaxNumberLength() {
        return getInt(DEFAULT_MAX_NUM_LEN_KEY, DEFAULT_MAX_NUM_LEN);
    }

    public static int getMaxStringLength() {
        return getInt(DEFAULT_MAX_STRING_LEN_KEY, DEFAULT_MAX_STRING_LEN);
    }

    public static int getMaxNameLength() {
        return getInt(DEFAULT_MAX_NAME_LEN_KEY, DEFAULT_MAX_NAME_LEN);
    }
}
