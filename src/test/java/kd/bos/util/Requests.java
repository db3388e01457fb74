/*
 * Builds the HttpServletRequest that the tests hand to code under test, as a JDK dynamic proxy.
 * The handler answers only getHeader, getServerName, getContextPath and getRemoteAddr from the
 * captured arguments. Every other method throws UnsupportedOperationException with the method's
 * name, so a test fails at once if the code asks the request for anything else.
 */
package kd.bos.util;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Makes the HttpServletRequest that a servlet container would hand in, as a JDK proxy.
 */
final class Requests {

    /** headers holds names and values in turn. */
    static HttpServletRequest request(String serverName, String contextPath, String remoteAddr, String... headers) {
        Map<String, String> headerMap = new HashMap<>();
        // The varargs are read in pairs. An odd count throws ArrayIndexOutOfBoundsException on the
        // last name, and a repeated name keeps the later value.
        for (int i = 0; i < headers.length; i += 2) {
            headerMap.put(headers[i], headers[i + 1]);
        }
        return (HttpServletRequest) Proxy.newProxyInstance(Requests.class.getClassLoader(),
                new Class<?>[] {HttpServletRequest.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getHeader":
                            // A header that was not given comes back as null. The lookup is a
                            // plain HashMap, so header names are matched case-sensitively.
                            return headerMap.get((String) args[0]);
                        case "getServerName":
                            return serverName;
                        case "getContextPath":
                            return contextPath;
                        case "getRemoteAddr":
                            return remoteAddr;
                        default:
                            throw new UnsupportedOperationException(method.getName());
                    }
                });
    }
}
