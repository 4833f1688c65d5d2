/*
 * Fills and preserves the list of Wi-Fi networks configured on the device. loadConfiguredNetworks
 * reads WifiManager's configured networks, trims each SSID and drops duplicates, then copies
 * alias, filtered flag and row id from WifiDatabaseHelper for networks already stored.
 * saveToBundle and restoreFromBundle round-trip the list through four parallel Bundle arrays.
 */
package jp.telvotix.imxs.wifiticker;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.widget.Toast;

import java.util.List;

import jp.telvotix.imxs.util.DebugLog;

public class WifiNetworkList {
	private Context context;
	
	public WifiNetworkList(Context context){
		this.context = context;
	}

	public void loadConfiguredNetworks(List<WifiEntry> list){
    	WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
    	// On either failure a toast is shown and the list is left as it was; it is cleared only
    	// after the configurations are obtained.
    	if(wm == null){
    		DebugLog.logError("Can not get WifiManager.");
        	Toast.makeText(context, "WIFIService Error.", Toast.LENGTH_SHORT).show();
        	return;
    	}
    	List<WifiConfiguration> l = wm.getConfiguredNetworks();
    	if(l == null){
    		DebugLog.logError("Can not get WifiConfigurations.");
        	Toast.makeText(context, "getWifiConfig Error.", Toast.LENGTH_SHORT).show();
    		return;
    	}
    	list.clear();
    	DebugLog.logInfo("getConfiguredNetworks() " + l.size());
    	for(WifiConfiguration config: l){
    		DebugLog.logInfo("  ssid      :" + config.SSID);
    		String trimmed = WifiConnectionInfo.trim(config.SSID);
    		WifiEntry item = new WifiEntry(trimmed);
    		boolean duplicated = false;
    		// Checks against entries added so far, so the first configuration with a given trimmed
    		// SSID is the one kept.
    		for(WifiEntry el: list){
    			if(el.essid.equals(trimmed)){
    				//skip duplicated entries like SKRAccess and "SKRAccess".
    				duplicated = true;
    				break;
    			}
    		}
    		if(!duplicated){
    			list.add(item);
    		}
    	}		
    	
    	// Entries with no stored record keep the values WifiEntry was built with.
    	WifiDatabaseHelper dbh = new WifiDatabaseHelper(context);
    	for(WifiEntry item: list){
			WifiRecord r = dbh.queryByEssid(item.essid);
			if(r != null){
				DebugLog.logInfo(item.essid + "is registered.");
				item.rowId = r.rowId;
				item.filtered = r.filtered;
				item.aliasName = r.aliasName;
			}
		}
	}
	
	public void restoreFromBundle(List<WifiEntry> list, Bundle bundle){
		final String[] essids = bundle.getStringArray("essids");
		final String[] aliases = bundle.getStringArray("aliases");
		final boolean[] filtereds = bundle.getBooleanArray("filtereds");
		final int[] rowIds = bundle.getIntArray("ids");
		
		// A bundle without essids leaves the list untouched; otherwise the other three arrays must
		// be at least as long as essids.
		if(essids == null){
			// no stored value. do nothing
		}
		else{
			// restore from bundle
			list.clear();
			for(int i=0, size=essids.length;i<size;i++){
				WifiEntry wifi = new WifiEntry(essids[i]);
				wifi.aliasName = aliases[i];
				wifi.filtered = filtereds[i];
				wifi.rowId = rowIds[i];								
				list.add(wifi);
			}
		}

	}
	
	public void saveToBundle(List<WifiEntry> list, Bundle saveInstanceState){
		// copy ssids to string array.
		String[] essids = new String[list.size()];
		String[] aliases = new String[list.size()];
		boolean[] filtereds = new boolean[list.size()];
		int[] rowIds = new int[list.size()];
		for(int i=0;i<list.size();i++){
			essids[i]= list.get(i).essid;
			aliases[i]= list.get(i).aliasName;
			filtereds[i]= list.get(i).filtered;
			rowIds[i]= list.get(i).rowId;
		}
		saveInstanceState.putStringArray("essids", essids);
		saveInstanceState.putStringArray("aliases", aliases);
		saveInstanceState.putBooleanArray("filtereds", filtereds);
		saveInstanceState.putIntArray("ids", rowIds);
	}
}
