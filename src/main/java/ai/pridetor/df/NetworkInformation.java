package ai.pridetor.df;

import ai.pridetor.utils.PridetorLogger;

import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * Utility class to gather detailed network information of devices.
 * This class retrieves various details about the devices, such as proxy, DNS,
 * network interfaces, local IP address and carrier.
 * methods of this class are intended to be called to obtain network-related information
 *
 */


public class NetworkInformation extends DeviceFingerprint {

    public NetworkInformation(Context context) {
        super(context);
    }


    /**
     * *  This method is used to detect http_proxy
     *
     * @return The returns http_proxy in string format
     */
    public String detectProxy() {
        // Only the JVM proxy system properties are read here. Both host and port must be set,
        // otherwise "" is returned.
        String proxyStr = "";

        try {
            // Check for HTTP Proxy
            String host = System.getProperty("http.proxyHost");
            String port = System.getProperty("http.proxyPort");
            if (host != null && port != null) {
                proxyStr = host + ":" + port;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(proxyStr==null) proxyStr="";
        return proxyStr;
    }

    /**
     * *
     * Get device DNS
     *
     * @return the information regarding dns
     */
    @Override
    public String getDnsInfo() {
        String dnsInfo = super.getDnsInfo();
        return dnsInfo != null ? dnsInfo : "";
    }

    /**
     * *  This method is used to detect network interfaces
     *
     * @return The returns network interfaces in string format
     */
    @Override
    public String getNetworkInterfacesInfo() {
        String networkInterfaces = super.getNetworkInterfacesInfo();
        return networkInterfaces != null ? networkInterfaces : "";
    }

    /**
     * Gets the mobile or wifi
     *
     * @param context The application context.
     * @return "Mobile", "Wifi" or "Unknown"
     */
    public String isConnectedToWifiOrMobile(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Mobile is checked first, so "Mobile" is returned when both mobile and Wi-Fi report
        // connected.
        if (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected())
            return "Mobile";
        else if (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
            return "Wifi";
        } else {
            return "Unknown";
        }

    }

    /**
     * Get the mobile Local Ip-Address
     *
     * @return The Local Ip-Address in string format
     */
    public String getLocalIpAddress() {
        // This stays null when no interface has a non-loopback IPv4 address or when enumeration
        // throws. Both cases return "".
        String localIpAddress = null;
        try {
            // Stop at the first non-loopback IPv4 address
            search:
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                // The result depends on the order in which interfaces are enumerated. The first
                // qualifying address wins, and IPv6 addresses are skipped.
                NetworkInterface networkInterface = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = networkInterface.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        localIpAddress = inetAddress.getHostAddress();
                        // The labeled break exits both loops at once, so later interfaces cannot
                        // overwrite the first match.
                        break search;
                    }
                }
            }

        } catch (Exception e) {
            PridetorLogger.e("Exception in Local Ip Address >> " + e.getMessage());
        }
        return localIpAddress != null ? localIpAddress : "";
    }

    /**
     * Gets the carriers info
     *
     * @return The Carrier details
     */
    public final String getOperator() {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String carrierName = manager.getNetworkOperatorName();
        if (carrierName == null || carrierName.isEmpty()) carrierName = manager.getSimOperatorName();
        return (carrierName != null ? carrierName : "");
    }

}
