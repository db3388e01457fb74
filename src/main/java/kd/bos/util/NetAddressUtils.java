/*
 * Finds and caches this host's outward-facing IP address and host name, and adds helpers for the
 * client IP behind proxies, local port probing and the service bind address. The first lookup
 * walks the network interfaces, skipping loopback, down and docker-prefixed ones. It picks an IPv4
 * or IPv6 address according to java.net.preferIPv6Addresses and falls back to
 * InetAddress.getLocalHost. Results live in static fields filled by the synchronized init, which
 * returns early once the preferred address is known. getLocalIpAddress skips the lock once the
 * volatile sLocalIP is set.
 */
package kd.bos.util;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import kd.sdk.annotation.SdkPublic;

import org.apache.commons.lang3.SystemUtils;

/**
 *
 *
 * <pre>
 * 获取当前网卡IP地址的工具类
 *
 * 支持IPv6, IPv6地址中的接口后缀(如 %17)会被去掉
 *
 * 系统属性 java.net.preferIPv6Addresses 控制是否优先选择IPv6
 * 默认为false, 优先选择IPv4
 * </pre>
 *
 */
@SdkPublic
public class NetAddressUtils {

  /**
   * Read once at class load; only the text "true", in any case, selects IPv6, and an unset value
   * means IPv4.
   */
  private static final boolean isPreferIPv6 =
      Boolean.parseBoolean(SystemProperties.getWithEnv("java.net.preferIPv6Addresses"));

  /**
   * Volatile so that getLocalIpAddress can read it without taking the lock that init holds while
   * writing it.
   */
  private static volatile String sLocalIP;
  private static String sLocalHostName;

  private static InetAddress inet4Address;
  private static InetAddress inet6Address;

  /**
   * Only the preferred family's address is checked for the early return; once it is set, later
   * calls leave both cached strings as they are.
   */
  private static synchronized void init() {
    if (isPreferIPv6) {
      // 优先获取IPv6地址
      if (inet6Address != null) {
        return;
      }
    } else {
      // 优先获取IPv4地址
      if (inet4Address != null) {
        return;
      }
    }
    try {
      Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
      // Reversing the list changes which interface's address is kept, because the scan below keeps
      // the last match it finds.
      if (!SystemUtils.IS_OS_WINDOWS) {
        // 非Windows系统下反转网卡顺序
        List<NetworkInterface> netIFs = Collections.list(networkInterfaces);
        Collections.reverse(netIFs);
        networkInterfaces = Collections.enumeration(netIFs);
      }
      while (networkInterfaces.hasMoreElements()) {
        NetworkInterface ni = networkInterfaces.nextElement();
        if (!isValidNI(ni)) {
          continue;
        }
        Enumeration<InetAddress> addresses = ni.getInetAddresses();
        while (addresses.hasMoreElements()) {
          InetAddress address = addresses.nextElement();
          if (isPreferIPv6) {
            // 优先获取IPv6地址
            if (isValidV6Address(address)) {
              inet6Address = address;
              // This break leaves only the address loop, so a later valid interface overwrites the
              // choice. The kept address is the last match in iteration order, which after the
              // reversal means the first matching interface in the system's own order.
              break;
            }
          } else {
            // 优先获取IPv4地址
            if (isValidV4Address(address)) {
              inet4Address = address;
              break;
            }
          }
        }
      }
      if (isPreferIPv6) {
        // 优先获取IPv6地址
        if (inet6Address == null) {
          // Used when no interface qualifies; this may return a loopback address.
          inet6Address = InetAddress.getLocalHost();
        }
        String localIP = inet6Address.getHostAddress();
        // remove interface name: fe80:0:0:0:1500:5aff:fe9a:c8fa%17
        int delim = localIP.indexOf('%');
        // Drops the IPv6 scope suffix: "fe80:0:0:0:1500:5aff:fe9a:c8fa%17" becomes
        // "fe80:0:0:0:1500:5aff:fe9a:c8fa".
        sLocalIP = delim < 0 ? localIP : localIP.substring(0, delim);
        sLocalHostName = inet6Address.getHostName();
      } else {
        // 优先获取IPv4地址
        if (inet4Address == null) {
          inet4Address = InetAddress.getLocalHost();
        }
        sLocalIP = inet4Address.getHostAddress();
        sLocalHostName = inet4Address.getHostName();
      }
    } catch (IOException e) {
      // Thrown as an Error, so callers that catch only Exception do not absorb the failure.
      throw new Error("Can't get ip address.", e);
    }
  }

  /**
   * @return 是否当前环境优先IPv6地址
   */
  public static boolean isPreferIPv6() {
    return isPreferIPv6;
  }

  /**
   * @return 获取本机ip地址， 非 127.0.0.1 或者 localhost, 也可能是IPv6
   */
  public static String getLocalIpAddress() {
    // Lock-free fast path after the first successful lookup.
    if (sLocalIP != null) {
      return sLocalIP;
    }
    init();
    return sLocalIP;
  }

  /**
   * Synchronized as a whole; init returns early after the first lookup, so this only reads the
   * cached name.
   */
  public static synchronized String getLocalHostName() {
    init();
    return sLocalHostName;
  }

  /**
   * 判断网卡是否可用
   *
   * @throws SocketException
   */
  private static boolean isValidNI(NetworkInterface ni) throws SocketException {
    return !ni.isLoopback() && ni.isUp() && !ni.getName().startsWith("docker");
  }

  /**
   * 判断ip4地址是否有效
   *
   * @throws IOException
   */
  private static boolean isValidV4Address(InetAddress address) throws IOException {
    // Private ranges such as 10.x or 192.168.x are accepted, because only any-local, link-local
    // and loopback addresses are excluded.
    return !address.isAnyLocalAddress() // 非全0
        && !address.isLinkLocalAddress() // 非linklocal地址
        && !address.isLoopbackAddress() // 非loopback地址(127.x.x.x)
        && address instanceof Inet4Address;
  }

  /**
   * 判断ip6地址是否有效 要求地址不能为全0, 不能为linklocal(fe80), 不能为loopback,不能为site-local(fec0), 不能为multicast(FF)地址
   *
   * @throws IOException
   */
  private static boolean isValidV6Address(InetAddress address) throws IOException {
    return !address.isAnyLocalAddress() // 非全0
        && !address.isLinkLocalAddress() // 非以fe80开头(linklocal address)
        && !address.isLoopbackAddress() // 非loopback地址(::1)
        && !address.isSiteLocalAddress() // 非site local(fec0)
        && !address.isMulticastAddress() // 非多播地址
        && address instanceof Inet6Address;
  }

  /**
   * 获取客户端IP地址
   *
   * @param request
   */
  public static final String getRemoteHost(HttpServletRequest request) {
    // The header value is returned whole, so a comma-separated chain of addresses is passed
    // through unsplit.
    String ip = request.getHeader("X-Forwarded-For");
    if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
      ip = request.getHeader("Proxy-Client-IP");
    }
    if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
      ip = request.getHeader("WL-Proxy-Client-IP");
    }
    if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
      // Reached only when every proxy header is missing, empty or "unknown"; it gives the address
      // of the direct peer.
      ip = request.getRemoteAddr();
    }

    if (ip == null || ip.length() == 0) {
      ip = "unknown";
    }
    return ip;
  }

  public static boolean isAvailable(int port) throws UnknownHostException {
    // Probes the address getLocalHost resolves to, not the loopback or bind address, so a port
    // bound only to another interface can look free.
    return !isPortUsed(InetAddress.getLocalHost().getHostAddress(), port);
  }

  private static boolean isPortUsed(String host, int port) {
    try (Socket s = new Socket()) {
      // A port counts as used only if a connection is accepted within 100 ms; a refused or
      // timed-out connect is treated as free.
      s.connect(new InetSocketAddress(host, port), 100);
      return true;
    } catch (IOException e) {
      return false;
    }
  }

  /**
   * 获取空闲的端口号
   *
   * @return 从startPort开始的第一个空闲端口号，找不到则抛出异常
   */
  public static int getAvailablePort(int startPort) throws IOException {
    // Scans up to 65534, since 65535 is excluded, and each probe can take up to 100 ms.
    for (int i = startPort; i < 65535; i++) {
      if (isAvailable(i)) {
        return i;
      }
    }
    throw new IOException("Can't not find available port from " + startPort);
  }

  /**
   * 获取服务绑定的IP地址，可通过启动参数 -Dserver.bind.ip 配置，未配置时为 0.0.0.0；
   * 配置为空字符串时返回 getLocalIpAddress
   */
  public static String getBindedHostIP() {
    // The default applies only when the property is absent; the fallback below runs only when it
    // is set to an empty string.
    String ip = System.getProperty("server.bind.ip", "0.0.0.0");
    if (ip != null && ip.length() > 0) {
      return ip;
    } else {
      return getLocalIpAddress();
    }
  }
}
