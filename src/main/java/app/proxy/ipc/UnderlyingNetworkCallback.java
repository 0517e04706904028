/*
 * Keeps the service's underlying networks set to whatever ConnectivityManager last reported. An
 * available network or a change in its capabilities sets a one-element array, and losing a network
 * clears the setting.
 */
package app.proxy.ipc;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import com.renvilia.fvpn.ProxyService;

public final class UnderlyingNetworkCallback extends ConnectivityManager.NetworkCallback {
    public final ProxyService service;

    public UnderlyingNetworkCallback(ProxyService service) {
        this.service = service;
    }

    @Override
    public final void onAvailable(Network network) {
        // Each call passes a new array holding only this network, replacing the earlier setting
        // rather than adding to it.
        this.service.setUnderlyingNetworks(new Network[]{network});
    }

    @Override
    public final void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        this.service.setUnderlyingNetworks(new Network[]{network});
    }

    @Override
    public final void onLost(Network network) {
        // Passes null rather than an empty array.
        this.service.setUnderlyingNetworks(null);
    }
}
