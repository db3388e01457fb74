/*
 * Produces a new random UUID string per call, used as the Postman-Token header value.
 */
package kd.bos.cloudplatformApi;

import java.util.UUID;

public class Auth {

    /**
     * The value of the Postman-Token request header: a new random UUID on each call.
     */
    public static String getToken() {
        return UUID.randomUUID().toString();
    }
}
