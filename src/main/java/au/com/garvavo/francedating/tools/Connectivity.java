/*
 * Reports whether the device's active network is connected and is of one kind, Wi-Fi or mobile.
 * Both public checks call isConnected with the matching ConnectivityManager type constant.
 */
package au.com.garvavo.francedating.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Connectivity {

    public static boolean isConnectedWifi(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_WIFI);
    }

    public static boolean isConnectedMobile(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_MOBILE);
    }

    private static boolean isConnected(Context context, int type) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // With no active network, info is null and the result is false rather than an exception; a
        // connected network of the other type also gives false.
        return info != null && info.isConnected() && info.getType() == type;
    }
}
