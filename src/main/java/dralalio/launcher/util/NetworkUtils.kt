/*
 * Answers two connectivity questions through ConnectivityManager: whether any network is
 * connected, and whether the active one has been validated as reaching the internet.
 */
package dralalio.launcher.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

object NetworkUtils {

    private fun manager(context: Context) =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /** Connected to a network, whether or not it reaches the internet. */
    @Suppress("DEPRECATION")
    fun isConnected(context: Context): Boolean = manager(context).activeNetworkInfo?.isConnected == true

    /** The active network reaches the internet, as the system has checked. */
    fun hasNetwork(context: Context): Boolean {
        // activeNetwork and the validated check are not used below API 23, where the method falls
        // back to isConnected.
        if (Build.VERSION.SDK_INT < 23) return isConnected(context)
        val manager = manager(context)
        // Missing capabilities count as no network.
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    }
}
