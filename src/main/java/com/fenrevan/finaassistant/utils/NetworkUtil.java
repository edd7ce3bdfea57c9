/*
 * Connectivity checks are delegated to Network. The IPv4 lookup first tries the Wi-Fi manager's
 * address when on Wi-Fi, then scans every network interface. It returns an empty string if neither
 * gives an address or if anything throws.
 */
package com.fenrevan.finaassistant.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Enumeration;

/**
 * 网络连接与本机IP
 */
public class NetworkUtil {

	/**
	 * 是否有可用的网络连接
	 */
	public static boolean isConnected(Context context) {
		return Network.isConnected(context);
	}

	/**
	 * 本机的IPv4地址：WIFI 下取 WIFI 地址，否则取第一个非回环的网络接口地址；取不到时为""
	 */
	public static String getLocalIpAddress(Context context) {
		try {
			if (Network.isWifiAvailable(context)) {
				WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				// 0 means no address, and execution falls through to the interface scan.
				int ip = wifi == null ? 0 : wifi.getConnectionInfo().getIpAddress();
				if (ip != 0) {
					// The int holds the first octet in its lowest byte, so bytes are read from low
					// to high. Shifts bind tighter than &, and the mask also strips the sign bits
					// that >> copies in from negative values.
					return (ip & 0xFF) + "." + (ip >> 8 & 0xFF) + "." + (ip >> 16 & 0xFF) + "." + (ip >> 24 & 0xFF);
				}
			}
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			if (interfaces != null) {
				for (NetworkInterface ni : Collections.list(interfaces)) {
					for (InetAddress address : Collections.list(ni.getInetAddresses())) {
						// The first non-loopback IPv4 address in enumeration order wins. IPv6
						// addresses are skipped.
						if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
							return address.getHostAddress();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
