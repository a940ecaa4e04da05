/*
 * Finds a local IPv4 address by walking every network interface and returning the first IPv4
 * address that is not loopback.
 */
package test.liruimin.utils.utils;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * 网络工具
 */
public class NetworkUtils {

    // 本机 IPv4 地址（Wi-Fi 或移动网络），取不到时为 127.0.0.1
    public static String getIpAddress(Context context) {
        try {
            // Interfaces are taken in the order NetworkInterface returns them, so with several
            // active networks the first match wins whatever its type; IPv6 addresses are skipped.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "127.0.0.1";
    }
}
