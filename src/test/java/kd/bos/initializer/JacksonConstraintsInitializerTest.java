/*
 * Checks that after JacksonConstraintsInitializer.init, Jackson mappers take their stream limits
 * from jackson.* system properties and name the property in the error message. Each case sets one
 * property, parses with a new ObjectMapper and clears the property in a finally block, so later
 * cases see the defaults again.
 */
package kd.bos.initializer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.core.exc.StreamConstraintsException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Strings;

class JacksonConstraintsInitializerTest {

    @BeforeAll
    static void install() {
        // init runs once for the whole class; the cases below set their limits afterwards, so the
        // limits are read when a mapper parses.
        JacksonConstraintsInitializer.init();
    }

    /** Parses json with a mapper built after init(), with the limit under key set to limit. */
    private static String failureOf(String key, String limit, String json) {
        System.setProperty(key, limit);
        try {
            return assertThrows(StreamConstraintsException.class,
                    () -> new ObjectMapper().readTree(new StringReader(json))).getMessage();
        } finally {
            System.clearProperty(key);
        }
    }

    @Test
    void eachLimitIsReadFromItsPropertyAndNamedInTheFailure() {
        // Four levels of nesting against a limit of 3; the message quotes both the limit and the
        // property it came from.
        assertTrue(failureOf("jackson.maxNestingDepth", "3", "[[[[1]]]]")
                .contains("exceeds the maximum allowed (3, from jackson.maxNestingDepth)"));
        // The string is long enough that the document clearly exceeds the limit of 10 characters.
        assertTrue(failureOf("jackson.maxDocumentLength", "10", "[\"" + Strings.repeat("a", 9000) + "\"]")
                .contains("from jackson.maxDocumentLength"));
        // Seven digits against a limit of 5; the string and name cases also use seven characters
        // against 5.
        assertTrue(failureOf("jackson.maxNumberLength", "5", "[1234567]")
                .contains("from jackson.maxNumberLength"));
        assertTrue(failureOf("jackson.maxStringLength", "5", "[\"abcdefg\"]")
                .contains("from jackson.maxStringLength"));
        assertTrue(failureOf("jackson.maxNameLength", "5", "{\"abcdefg\":1}")
                .contains("from jackson.maxNameLength"));
    }

    @Test
    void withinTheLimitsParsingSucceeds() throws Exception {
        System.setProperty("jackson.maxNestingDepth", "4");
        try {
            // With a depth of 4 allowed, the four-level array parses and its innermost value is 1.
            assertEquals(1, new ObjectMapper().readTree("[[[[1]]]]").get(0).get(0).get(0).get(0).asInt());
        } finally {
            System.clearProperty("jackson.maxNestingDepth");
        }
    }
}
