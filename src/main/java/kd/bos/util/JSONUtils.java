/*
 * Converts between JSON text and Java objects through one shared Jackson ObjectMapper; parse and
 * write errors reach the caller as IOException.
 */
package kd.bos.util;

import java.io.IOException;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * JSON conversion on Jackson.
 */
public class JSONUtils {

    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    public static <T> T cast(String json, Class<T> type) throws IOException {
        return OBJECT_MAPPER.readValue(json, type);
    }

    public static String toString(Object obj) throws IOException {
        return OBJECT_MAPPER.writeValueAsString(obj);
    }
}
