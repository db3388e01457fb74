/*
 * Extends Jackson's StreamReadConstraints so that each validate hook first logs a warning when a
 * value reaches a fixed threshold, then throws when it exceeds the limit from
 * JacksonConstraintsInitializer's getters. Those getters reread system properties on every call,
 * so these overrides compare against current property values rather than the ones stored by the
 * constructor. The warning and the throw are separate checks, so one value can trigger both.
 */
package kd.bos.initializer;

import com.fasterxml.jackson.core.StreamReadConstraints;
import com.fasterxml.jackson.core.exc.StreamConstraintsException;

import org.apache.log4j.Logger;

public class WarnLogStreamReadConstraints extends StreamReadConstraints {

    private static Logger logger = Logger.getLogger(WarnLogStreamReadConstraints.class);

    /**
     * Protected, so only subclasses and classes in the same package, such as
     * JacksonConstraintsInitializer, can build one.
     */
    protected WarnLogStreamReadConstraints(int maxNestingDepth, long maxDocLen, int maxNumLen, int maxStringLen, int maxNameLen) {
        super(maxNestingDepth, maxDocLen, maxNumLen, maxStringLen, maxNameLen);
    }

    public void validateNestingDepth(int depth) throws StreamConstraintsException {
        int _maxNestingDepthConf = JacksonConstraintsInitializer.getMaxNestingDepth();
        // The warning threshold is fixed at 1000, the default maximum. With defaults, depth 1000
        // only warns and 1001 warns then throws; with a maximum of 500, depth 600 throws without a
        // warning.
        if (depth >= 1000) {
            logger.warn(String.format("[Jackson-WARN] Document nesting depth (%d) has reached of the limit (%d), approaching upper max (%d)", depth, 1000, _maxNestingDepthConf));
        } if(depth > _maxNestingDepthConf){
            // The message names the property key, so the reader can see which setting to raise.
            throw super._constructException("Document nesting depth (%d) exceeds the maximum allowed (%d, from %s)",
                    depth, _maxNestingDepthConf, JacksonConstraintsInitializer.DEFAULT_MAX_DEPTH_KEY);
        }
    }

    public void validateDocumentLength(long len) throws StreamConstraintsException {
        long _maxDocLenConf = JacksonConstraintsInitializer.getMaxDocumentLength();
        // The warning starts at 80% of the configured maximum; for example, 1,000,000 gives
        // 800,000. With the default -1, warnLen casts to 0, but both checks require a positive
        // maximum, so nothing is logged or enforced.
        long warnLen = (long) (_maxDocLenConf * 0.8);
        if (_maxDocLenConf > 0 && len >= warnLen) {
            logger.warn(String.format("[Jackson-WARN] Document length (%d) has reached of the limit (%d), approaching upper max (%d)", len, warnLen, _maxDocLenConf));
        } if(len > _maxDocLenConf && _maxDocLenConf > 0){
            throw super._constructException("Document length (%d) exceeds the maximum allowed (%d, from %s)",
                    len, _maxDocLenConf, JacksonConstraintsInitializer.DEFAULT_MAX_DOC_LEN_KEY);
        }
    }

    public void validateIntegerLength(int length) throws StreamConstraintsException {
        int _maxNumLenConf = JacksonConstraintsInitializer.getMaxNumberLength();
        if (length >= 1000) {
            logger.warn(String.format("[Jackson-WARN] Number value length (%d) has reached of the limit (%d), approaching upper max (%d)", length, 1000, _maxNumLenConf));
        } if(length > _maxNumLenConf){
            throw super._constructException("Number value length (%d) exceeds the maximum allowed (%d, from %s)",
                    length, _maxNumLenConf, JacksonConstraintsInitializer.DEFAULT_MAX_NUM_LEN_KEY);
        }
    }

    public void validateStringLength(int length) throws StreamConstraintsException {
        int _maxStringLenConf = JacksonConstraintsInitializer.getMaxStringLength();
        // Warns from 20,000,000 characters, a fifth of the default 100,000,000 maximum, so large
        // strings are logged well before they fail.
        if (length >= 20000000) {
            logger.warn(String.format("[Jackson-WARN] String value length (%d) has reached of the limit (%d), approaching upper max (%d)", length, 20000000, _maxStringLenConf));
        } if(length > _maxStringLenConf){
            throw super._constructException("String value length (%d) exceeds the maximum allowed (%d, from %s)",
                    length, _maxStringLenConf, JacksonConstraintsInitializer.DEFAULT_MAX_STRING_LEN_KEY);
        }
    }

    public void validateNameLength(int length) throws StreamConstraintsException {
        int _maxNameLenConf = JacksonConstraintsInitializer.getMaxNameLength();
        if (length >= 50000) {
            logger.warn(String.format("[Jackson-WARN] Name length (%d) has reached of the limit (%d), approaching upper max (%d)", length, 50000, _maxNameLenConf));
        } if(length > _maxNameLenConf){
            throw super._constructException("Name length (%d) exceeds the maximum allowed (%d, from %s)",
                    length, _maxNameLenConf, JacksonConstraintsInitializer.DEFAULT_MAX_NAME_LEN_KEY);
        }
    }
}
