/*
 * Tests four things on the machine running the tests: local address discovery, the client address
 * taken from proxy headers, the bind address setting and the search for a free port.
 */
package kd.bos.util;

import static kd.bos.util.Requests.request;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;

import org.junit.jupiter.api.Test;

class NetAddressUtilsTest {

    @Test
    void localAddressIsAnIPv4AddressOfThisMachine() throws Exception {
        // With IPv6 not preferred, the local address must be IPv4 and belong to a network
        // interface of this machine.
        assertFalse(NetAddressUtils.isPreferIPv6());
        InetAddress address = InetAddress.getByName(NetAddressUtils.getLocalIpAddress());
        assertTrue(address instanceof Inet4Address);
        assertNotNull(NetworkInterface.getByInetAddress(address));
        assertFalse(NetAddressUtils.getLocalHostName().isEmpty());
    }

    @Test
    void remoteHostFollowsTheProxyHeadersInOrder() {
        // The third argument is the request's own address. X-Forwarded-For is tried first, then
        // Proxy-Client-IP, then WL-Proxy-Client-IP, and the request's address last.
        assertEquals("1.1.1.1", NetAddressUtils.getRemoteHost(request("h", "", "9.9.9.9",
                "X-Forwarded-For", "1.1.1.1", "Proxy-Client-IP", "2.2.2.2")));
        // A header holding unknown, or an empty value, counts as absent, so the next header in
        // order is used.
        assertEquals("2.2.2.2", NetAddressUtils.getRemoteHost(request("h", "", "9.9.9.9",
                "X-Forwarded-For", "unknown", "Proxy-Client-IP", "2.2.2.2", "WL-Proxy-Client-IP", "3.3.3.3")));
        assertEquals("3.3.3.3", NetAddressUtils.getRemoteHost(request("h", "", "9.9.9.9",
                "Proxy-Client-IP", "", "WL-Proxy-Client-IP", "3.3.3.3")));
        assertEquals("9.9.9.9", NetAddressUtils.getRemoteHost(request("h", "", "9.9.9.9")));
        // With no header and no remote address, the result is the word unknown.
        assertEquals("unknown", NetAddressUtils.getRemoteHost(request("h", "", null)));
    }

    @Test
    void bindedHostIpDefaultsToAllInterfaces() {
        assertEquals("0.0.0.0", NetAddressUtils.getBindedHostIP());
        System.setProperty("server.bind.ip", "");
        try {
            assertEquals(NetAddressUtils.getLocalIpAddress(), NetAddressUtils.getBindedHostIP());
        } finally {
            System.clearProperty("server.bind.ip");
        }
    }

    @Test
    void aPortInUseIsNotAvailable() throws Exception {
        // Port 0 lets the operating system pick a free port, which the held socket then occupies.
        try (ServerSocket held = new ServerSocket(0)) {
            int port = held.getLocalPort();
            assertFalse(NetAddressUtils.isAvailable(port));
            // The search goes upward from the taken port and must return a higher port that is
            // free.
            int free = NetAddressUtils.getAvailablePort(port);
            assertTrue(free > port);
            assertTrue(NetAddressUtils.isAvailable(free));
        }
    }
}
