/*
 * Checks connectivity through ConnectivityManager and WifiManager obtained from the application
 * object, with isWiFiConect building on isNetWorkConected.
 */
package jp.milanor.cliplink.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import jp.milanor.cliplink.ClipLinkApp;

public class NetWorkConectionUtility {

    public static boolean isWiFiConect() {
        boolean retValue = false;

        // True needs three things: an active connected network, WiFi switched on, and the WiFi
        // network itself connected. A phone on mobile data with WiFi off returns false.
        if (NetWorkConectionUtility.isNetWorkConected()) {
            WifiManager wm = (WifiManager) ClipLinkApp.getInstance().getSystemService(Context.WIFI_SERVICE);

            if (wm != null && wm.isWifiEnabled()) {
                ConnectivityManager connMgr = (ConnectivityManager) ClipLinkApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (networkInfo != null && networkInfo.isConnected()) {
                    retValue = true;
                }
            }
        }
        return retValue;
    }


    /**
     * ネットワークに接続しているかの判定
     *
     * @return
     */
    public static boolean isNetWorkConected() {
        boolean retValue = false;

        ConnectivityManager cm =    (ConnectivityManager) ClipLinkApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);

        // A missing connectivity service and the lack of an active network both mean not
        // connected.
        if (cm != null){
            NetworkInfo info = cm.getActiveNetworkInfo();

            if(info != null && info.isConnected()){
                retValue = true;
            }
        }

        return retValue;
    }
}
