package jp.telvotix.imxs.wifiticker;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.net.wifi.WifiConfiguration.Protocol;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * The current Wi-Fi connection as the notification shows it, with the SSID out of its quotes.
 */
public class WifiConnectionInfo {
	private String essid;
	private String bssid;
	private int rssi;
	private int linkSpeed;
	private int securityType;
	private ConnectionState state;

	private WifiConnectionInfo(){
	}

	/**
	 * Returns null when there is no WifiManager or ConnectivityManager.
	 */
	public static WifiConnectionInfo create(WifiManager wifiManager, ConnectivityManager connectivityManager){
		if(wifiManager == null || connectivityManager == null){
			return null;
		}
		return create(connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI),
				wifiManager.getConnectionInfo(), wifiManager);
	}

	/**
	 * A null wifiInfo is read from wifiManager. Returns null when no WifiInfo can be had.
	 */
	public static WifiConnectionInfo create(NetworkInfo networkInfo, WifiInfo wifiInfo, WifiManager wifiManager){
		if(wifiInfo == null && wifiManager != null){
			wifiInfo = wifiManager.getConnectionInfo();
		}
		if(wifiInfo == null){
			return null;
		}
		WifiConnectionInfo info = new WifiConnectionInfo();
		info.essid = trim(wifiInfo.getSSID());
		info.bssid = wifiInfo.getBSSID();
		info.rssi = wifiInfo.getRssi();
		info.linkSpeed = wifiInfo.getLinkSpeed();
		info.securityType = readSecurityType(wifiManager, wifiInfo.getNetworkId());
		info.state = (networkInfo != null && networkInfo.getState() != null)?
				ConnectionState.valueOf(networkInfo.getState().name()):
				ConnectionState.UNKNOWN;
		return info;
	}

	/**
	 * Security code of the configured network with this id, 0 (Open) when none matches.
	 */
	private static int readSecurityType(WifiManager wifiManager, int networkId){
		List<WifiConfiguration> configs = (wifiManager != null)? wifiManager.getConfiguredNetworks(): null;
		if(configs == null){
			return 0;
		}
		for(WifiConfiguration config: configs){
			if(config.networkId != networkId){
				continue;
			}
			int type;
			if(config.allowedKeyManagement.get(KeyMgmt.WPA_PSK)){
				type = 3;
			}
			else if(config.allowedKeyManagement.get(KeyMgmt.WPA_EAP)
					|| config.allowedKeyManagement.get(KeyMgmt.IEEE8021X)){
				type = 2;
			}
			else {
				for(String key: config.wepKeys){
					if(key != null){
						return 1;
					}
				}
				return 0;
			}
			// WPA alone keeps 2/3, RSN alone gives WPA2 (4/5), both or neither WPA/WPA2 (6/7).
			boolean wpa = config.allowedProtocols.get(Protocol.WPA);
			boolean rsn = config.allowedProtocols.get(Protocol.RSN);
			if(wpa && !rsn){
				return type;
			}
			return (rsn && !wpa)? type + 2: type + 4;
		}
		return 0;
	}

	/**
	 * Strips one pair of surrounding double quotes. null stays null.
	 */
	public static String trim(String ssid){
		if(ssid != null && ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")){
			return ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}

	public String getEssid(){
		return essid;
	}

	public String getBssid(){
		return bssid;
	}

	public int getRssi(){
		return rssi;
	}

	public void setRssi(int rssi){
		this.rssi = rssi;
	}

	public int getLinkSpeed(){
		return linkSpeed;
	}

	public int getSecurityType(){
		return securityType;
	}

	public ConnectionState getState(){
		return state;
	}

	public void setState(ConnectionState state){
		this.state = state;
	}

	@Override
	public String toString(){
		return "essid=" + essid + ", bssid=" + bssid + ", rssi=" + rssi + ", linkSpeed=" + linkSpeed
				+ ", security=" + securityType + ", state=" + state;
	}
}
