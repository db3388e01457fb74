/*
 * Exercises SendLogConfig and UserLog against a local UserLogServer. The server is started once,
 * on the port of the configured URL, and stopped after all tests have run.
 */
package kd.bos.cloudplatformApi;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URL;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.util.JSONUtils;
import userlog.UserLogServer;

class UserLogTest {

    private static UserLogServer server;

    @BeforeAll
    static void startStandIn() throws Exception {
        // Taking the port from the configured URL makes the server listen exactly where UserLog
        // will send.
        server = new UserLogServer(new URL(new SendLogConfig().getUrlFromConfig()).getPort());
    }

    @AfterAll
    static void stopStandIn() {
        server.stop();
    }

    @Test
    void sendLogConfigBuildsUrlAndHeader() {
        SendLogConfig config = new SendLogConfig();
        assertEquals("http://localhost:18089/userlog", config.getUrlFromConfig());
        // getUrl adds client_id and client_secret as query parameters to the configured URL.
        assertEquals("http://localhost:18089/userlog?client_id=7&client_secret=s", config.getUrl(7, "s"));
        assertEquals("api.userlog.example", config.getHeader().get("Host"));
    }

    @Test
    void userBehaviorLogReturnsTheServiceReply() throws Exception {
        String reply = new UserLog().UserBehaviorLog(7, "s", "{\"action\":\"login\"}");

        Map<?, ?> result = JSONUtils.cast(reply, Map.class);
        assertEquals(0, result.get("errcode"));
        // The reply's data echoes the client id and the log parsed as JSON, while the server
        // records the raw body exactly as it was sent.
        assertEquals("{client_id=7, log={action=login}}", String.valueOf(result.get("data")));
        assertEquals("{\"action\":\"login\"}", server.getReceived().get(server.getReceived().size() - 1));
    }

    @Test
    void userBehaviorLogReportsAnEmptyBody() throws Exception {
        String reply = new UserLog().UserBehaviorLog(7, "s", "");

        // An empty log gets error 40001 back, and UserLog returns the service's JSON text
        // verbatim.
        assertEquals("{\"errcode\":40001,\"description\":\"empty request body\",\"data\":null}", reply);
    }
}
