/*
 * Keeps one shared instance that turns Wi-Fi lifecycle events into status-bar notification
 * changes. The event methods connectWifi, onConnected, disconnectWifi, onReset, updateSignalLevel,
 * updateElapsedTime and handleNetworkEvent each read or replace the cached connection info,
 * refresh NotificationController through updateSettings, and hand the NotificationFlags that
 * controller builds to applyRequest; handleNetworkEvent does this only while Wi-Fi is connected.
 * applyRequest then posts or cancels notification id 0, starts or stops RssiUpdateService, and
 * arms or cancels a one-shot hide alarm. The cached WifiConnectionInfo, DhcpInfo and
 * connected-time fields are shared by all these paths, and onReset clears them so the next read
 * queries the system again.
 */
package jp.telvotix.imxs.wifiticker;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.RemoteViews;

import java.util.Locale;

import jp.telvotix.imxs.util.DebugLog;

/**
 * Singleton that shows and hides the Wi-Fi status notification.
 */
public class TickerManager {
	
	/**
	 * Created by the first getInstance call and reused for every later call; nothing in this class
	 * clears it.
	 */
	static private TickerManager instance = null;
	
	// Android Framework Components
	private Context context;
	private ConnectivityManager connectivityManager;
	private NotificationManager notificationManager;
	private WifiManager wifiManager;
	
	// On-demand Cached Objects
	private WifiConnectionInfo wifiInfo;
	/**
	 * Cached DHCP lease: re-read by updateWifiInfo, fetched lazily by getDhcpInfo and cleared by
	 * resetState.
	 */
	private DhcpInfo dhcpInfo;
	/**
	 * Milliseconds shown as elapsed minutes; meaningful only while hasConnectedTime is true, which
	 * lets 0 mean a real elapsed time rather than none.
	 */
	private long connectedTime;
	private boolean hasConnectedTime = false;
	
	// Collaborative Objects
	private NotificationController tickerSettings;
	
	/* 
	 * private constructor
	 */
	private TickerManager(Context context) {
		this.context = context;
		connectivityManager = (ConnectivityManager)this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		notificationManager = (NotificationManager)this.context.getSystemService(Context.NOTIFICATION_SERVICE);
		wifiManager = (WifiManager)this.context.getSystemService(Context.WIFI_SERVICE);
    	wifiInfo = null;
		tickerSettings = new NotificationController(context);
		// Nothing is cached yet, so the controller's first settings are built from null info.
		tickerSettings.updateSettings(context, wifiInfo);
	}
	
	/**
	 * apply notification flags to ticker
	 * 
	 * @param flags bit-map of ticker action.
	 * @return errorLevel
	 */
	private int applyRequest(NotificationFlags flags) {
		// show ticker
		if(flags.connectingTicker){
			// Flags are applied in a fixed order: shows before the hide, service start before
			// stop, timer arm before cancel, so when both of a pair are set the later step wins;
			// for example, connectedTicker plus disconnectedState posts and then cancels, leaving
			// the notification hidden.
			DebugLog.logInfo("** showConnectingTicker()");
			showNotification(ConnectionState.CONNECTING);
		}
		if(flags.connectedTicker){
			DebugLog.logInfo("** showConnectedTicker()");
			showNotification(ConnectionState.CONNECTED);
		}
		if(flags.disconnectedState){
			DebugLog.logInfo("** hideNotification()");
			hideNotification();
		}
		// start/stop service
		if(flags.rssiUpdate){
			DebugLog.logInfo("** startService()");
			startRssiUpdateService();
		}
		if(flags.stopRssiUpdate){
			DebugLog.logInfo("** stopService()");
			stopRssiUpdateService();
		}
		// set/reset timer
		if(flags.connectedHidden){
			// connectedHidden arms the hide timer, and cancelHideTimer below cancels it again.
			DebugLog.logInfo("** setNotificationHideTimer()");
			scheduleNotificationHide();
		}
		if(flags.cancelHideTimer){
			DebugLog.logInfo("** cancelNotificationHideTimer()");
			cancelNotificationHide();
		}
		// Always 0 whatever flags were set, so callers return 0 whenever flags were applied.
		return 0;
	}

	/**
	 * Builds "a.b.c.d/prefix" from the lease's ipAddress and netmask and inserts it into the
	 * ip_address_format resource; a null lease gives an empty string.
	 */
	private String formatAddress(DhcpInfo dhcp){
		String formattedIp = "";
		if(dhcp != null){
			int ip = dhcp.ipAddress;
			int mask = dhcp.netmask;
			Resources r = context.getResources();
			
			// parse ipAddress int to String
			int i1 = ((ip >> 24) & 0xff);
			int i2 = ((ip >> 16) & 0xff);
			int i3 = ((ip >> 8) & 0xff);
			int i4 = (ip & 0xff);
			
			// parse netmask int to prefix length
			int[] mask_array = new int[4];
			mask_array[0] = (mask >> 24) & 0xff;
			mask_array[1] = (mask >> 16) & 0xff;
			mask_array[2] = (mask >> 8) & 0xff;
			mask_array[3] = mask & 0xff;
			// Octet order does not matter for the sum; netmask 0x00FFFFFF gives octets
			// 0,255,255,255 and a prefix of 0+8+8+8 = 24.
			int subnetmask = 0;
			for(int i=0; i<mask_array.length; i++){
				// A full 0xff octet adds 8, any other octet its count of leading one bits.
				if(mask_array[i] == 0xff){
					subnetmask = subnetmask + 8;
					continue;
				}
				// Shifts left until the octet's set bits leave the low byte and adds that shift
				// count: 0xF0 reaches 0 at count 4 and adds 4, while 0x00 adds 0 at count 0.
				for(int count=0; count<8; count++){
					if(((mask_array[i] << count) & 0xff) == 0){
						subnetmask = subnetmask + count;
						break;
					}
				}
			}
			
			// format address with subnetmask
			String address = String.format(Locale.US,"%d.%d.%d.%d/%d", 
					i4,i3,i2,i1,
					subnetmask
			);
			formattedIp = 
					String.format(r.getString(R.string.ip_address_format), address);
		}
		return formattedIp;
	}
	
	/* 
	 * return ticker text
	 */
	private String getTickerMessage(WifiConnectionInfo wifiInfo, NotificationController ts){
		// build strings to display		
		// get resource
		Resources r = context.getResources();
		// get notification text
		String tickerText = "";
		// The state check uses the wifiInfo argument while the ESSID comes from the cached field
		// through getFilteredEssid; showNotification passes the cached object, so both agree. Any
		// other state, such as DISCONNECTING, gets the unknown_state text.
		if(wifiInfo.getState() == ConnectionState.CONNECTING){
			tickerText = 
					String.format(
							r.getString(R.string.connecting_ticker_message), 
							ts.getFilteredEssid(this.wifiInfo));
		}
		else if(wifiInfo.getState() == ConnectionState.CONNECTED){
			tickerText = 
					String.format(
							r.getString(R.string.connected_ticker_message),
							ts.getFilteredEssid(this.wifiInfo)
					);
		}
		else { // UNKNOWN
			tickerText = 
					r.getString(R.string.unknown_state);
		}
		
		return tickerText;		
	}
	
	/*
	 * return singleton instance of TickerManager
	 */
	static public TickerManager getInstance(Context context){
		// On reuse the caller's context replaces the stored one and the controller is refreshed
		// from the cached info, so later resources, alarms and services use the most recent
		// caller's context.
		if(instance == null){
			DebugLog.logInfo("Create New TickerManager Instance.");
			instance = new TickerManager(context);
		}
		else {
			DebugLog.logInfo("Reuse TickerManager Instance.");
			instance.context = context;
			instance.tickerSettings.updateSettings(context,instance.getWifiInfo());
		}
		return instance;
	}
	
	/*
	 * show or update the Wi-Fi status notification
	 */
	private void showNotification(ConnectionState state){
		// Default only; every branch below reassigns it.
		int icon = R.drawable.stat_notify_wifi_connected_secure;
		final WifiConnectionInfo wifiInfo = getWifiInfo();
		
		// Without connection info nothing is posted and any existing notification stays as it was.
		if(wifiInfo == null){
    		DebugLog.logInfo("can not get wifiInfo correctly.");
    		return;
		}
		
		// build strings to display		
		String tickerText = getTickerMessage(wifiInfo, tickerSettings);
		// get notification title
		String notificationTitle = getNotificationTitle(wifiInfo, tickerSettings);
		// get notification text
		String notificationText = getNotificationMessage(wifiInfo, tickerSettings);
		// format ip address and subnet mask
		String notificationText2 = formatAddress(getDhcpInfo());
		// get elapsed time notification text
		String notificationText3 = getElapsedTimeText();
		// get pending intent for the notification
		PendingIntent contentIntent = tickerSettings.createContentIntent();
		
		// check pending intent 
		if(contentIntent == null){
    		// Same for a missing content intent: the current notification is left unchanged.
    		DebugLog.logError("can not get pendingIntent");
    		return;
		}

		// determine icon by state and security
		if(state == ConnectionState.CONNECTING){
			// The icon follows the state argument, while the texts and the ongoing flag below
			// follow wifiInfo's own state; any state besides CONNECTING gets a connected icon,
			// secure or plain per isSecureNetwork.
			icon = (tickerSettings.isSecureNetwork(wifiInfo))? 
				R.drawable.stat_notify_wifi_connecting_secure:
				R.drawable.stat_notify_wifi_connecting;
		}
		else if(state == ConnectionState.CONNECTED){
			icon = (tickerSettings.isSecureNetwork(wifiInfo))? 
				R.drawable.stat_notify_wifi_connected_secure:
				R.drawable.stat_notify_wifi_connected;
		}
		else {
			icon = (tickerSettings.isSecureNetwork(wifiInfo))? 
				R.drawable.stat_notify_wifi_connected_secure:
				R.drawable.stat_notify_wifi_connected;
		}
		
		Notification n = new Notification(icon, tickerText,System.currentTimeMillis());

		// make expandable notification
		RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification);
		contentView.setImageViewResource(R.id.icon,icon);
		contentView.setTextViewText(R.id.title,notificationTitle);
		contentView.setTextViewText(R.id.text, notificationText);
		// text2 is set to GONE when IP display is off, so it takes no space in the layout.
		if(tickerSettings.isShowIpAddress()){
			contentView.setViewVisibility(R.id.text2, View.VISIBLE);
			contentView.setTextViewText(R.id.text2, notificationText2);
		}
		else{
			contentView.setViewVisibility(R.id.text2, View.GONE);
		}
		contentView.setTextViewText(R.id.time,notificationText3);
		n.contentView = contentView;
		
		// make ongoing/not ongoing notification
		if(wifiInfo.getState() == ConnectionState.CONNECTED){
			// Only a connected notification is ongoing and cannot be cleared by the user; a
			// connecting one can be.
			n.flags |= Notification.FLAG_ONGOING_EVENT;
		}
		n.contentIntent = contentIntent;
		// The notify id 0 is the same id hideNotification cancels, so each show replaces the
		// previous notification.
		n.when=System.currentTimeMillis();

		// show notification
		notificationManager.notify(0, n);
	}

	/**
	 * Same state selection as getTickerMessage, using the notification title resources.
	 */
	private String getNotificationTitle(WifiConnectionInfo wifiInfo, NotificationController ts){
		// get resource
		Resources r = context.getResources();
		// get notification text
		
		String notificationText = "";
		if(wifiInfo.getState() == ConnectionState.CONNECTING){
			notificationText = 
					String.format(r.getString(R.string.connecting_notif_title), 
							ts.getFilteredEssid(this.wifiInfo));
		}
		else if(wifiInfo.getState() == ConnectionState.CONNECTED){
			notificationText = 
					String.format(r.getString(R.string.connected_notif_title), 
					ts.getFilteredEssid(this.wifiInfo));
		}
		else { // UNKNOWN
			notificationText = 
					r.getString(R.string.unknown_state);
		}
		return notificationText;
	}
	
	/**
	 * Storing any value, including 0, marks the elapsed time as known.
	 */
	private void setConnectedTime(long value){
		this.connectedTime = value;
		this.hasConnectedTime = true;
	}
	
	/**
	 * Returns an empty string for null info.
	 */
	private String getNotificationMessage(WifiConnectionInfo wifiInfo, NotificationController ts){
		// get resource
		Resources r = context.getResources();
		// get notification text
		String notificationText = "";
		if(wifiInfo != null){
			final int rssi = wifiInfo.getRssi();
			final int linkSpeedMbps = wifiInfo.getLinkSpeed();
			// map security type to display text
			String securityStringMessage = "";
			// Security codes 0 to 7 map to fixed labels; any other code leaves the label empty but
			// the message is still formatted.
			switch(wifiInfo.getSecurityType()){
			case 0:
				securityStringMessage = "Open";
				break;
			case 1:
				securityStringMessage = "WEP";
				break;
			case 2:
				securityStringMessage = "WPA-EAP";
				break;
			case 3:
				securityStringMessage = "WPA-PSK";
				break;
			case 4:
				securityStringMessage = "WPA2-EAP";
				break;
			case 5:
				securityStringMessage = "WPA2-PSK";
				break;
			case 6:
				securityStringMessage = "WPA/WPA2-EAP";
				break;
			case 7:
				securityStringMessage = "WPA/WPA2-PSK";
				break;
			default:
				break;
			}
			if(wifiInfo.getState() == ConnectionState.CONNECTING){
				// Format arguments in order: security label, link speed, RSSI; the resource
				// pattern must take them in that order.
				notificationText = 
					String.format(r.getString(R.string.connecting_notif_message),
							securityStringMessage,linkSpeedMbps,rssi);
			}
			else if(wifiInfo.getState() == ConnectionState.CONNECTED){
				notificationText = 
					String.format(r.getString(R.string.connected_notif_message),
							securityStringMessage, linkSpeedMbps,rssi);
			}
			else { // UNKNOWN
				notificationText = 
					r.getString(R.string.unknown_state);
			}
		}

		return notificationText;
	}
	
	/**
	 * Replaces the cache with the given info and always re-reads DHCP from WifiManager before
	 * refreshing the controller, so connectWifi and onConnected get a fresh lease reading for each
	 * connection.
	 */
	private void updateWifiInfo(WifiConnectionInfo wifiInfo){
		// get and set wifi info
		this.wifiInfo = wifiInfo;
    	DebugLog.logInfo("WifiInfo:" + this.wifiInfo.toString());

    	// get and set dhcp info
		this.dhcpInfo = wifiManager.getDhcpInfo();
    	DebugLog.logInfo("DhcpInfo:" + this.dhcpInfo.toString());
    	
    	tickerSettings.updateSettings(context, this.wifiInfo);
	}
	
	/**
	 * Lazy cache: returns the stored info, or builds one from the Wi-Fi and connectivity managers
	 * when nothing is cached.
	 */
	private WifiConnectionInfo getWifiInfo(){
		if(this.wifiInfo != null){
			// returning cached wifi info 
			return this.wifiInfo; 
		}
		else{
			// construct and returning new wifi info
			this.wifiInfo = WifiConnectionInfo.create(wifiManager, connectivityManager);
			// A null from WifiConnectionInfo.create is not cached, so the next call tries again.
			if(this.wifiInfo == null){
		    	DebugLog.logInfo("WifiInfo is null");
		    	return null;
			}
	    	DebugLog.logInfo("WifiInfo:" + this.wifiInfo.toString());
			return this.wifiInfo;
		}
	}
	
	/**
	 * Lazy cache like getWifiInfo, but filled straight from WifiManager.
	 */
	private DhcpInfo getDhcpInfo(){
		if(this.dhcpInfo != null){
			// returning cached dhcp info
			return this.dhcpInfo;
		}
		else {
			// construct and returning new dhcp info 
			this.dhcpInfo = wifiManager.getDhcpInfo();
	    	DebugLog.logInfo("DhcpInfo:" + this.dhcpInfo.toString());
	    	return this.dhcpInfo;
		}
	}
	
	/**
	 * -1 when no time has been recorded; getElapsedTimeText checks hasConnectedTime first, so -1
	 * is never formatted there.
	 */
	private long getConnectedTime(){
		return (hasConnectedTime)? connectedTime: -1;
	}
	
	/**
	 * Clears every cache so the next getWifiInfo or getDhcpInfo call queries the system again.
	 */
	private void resetState(){
		wifiInfo = null;
		dhcpInfo = null;
		hasConnectedTime = false;
		connectedTime = 0;
	}
	
	/**
	 * Hide timing is in seconds: 0 hides at once, a positive value arms a one-shot alarm (5
	 * becomes 5000 ms), and a negative value does nothing.
	 */
	private int scheduleNotificationHide(){
    	int secT = tickerSettings.getHideNotificationTiming();
    	if(secT == 0){
    		hideNotification();
    	}
    	else if(secT > 0){
    		AlarmScheduler as = new AlarmScheduler(context);
    		as.scheduleOneShotKill(secT * 1000);
    	}
		return 0;
	}
	
	private int cancelNotificationHide(){
		AlarmScheduler as = new AlarmScheduler(context);
    	as.cancelOneShotRun();
    	return 0;
	}
	
	/**
	 * Sets the connected time to 0 so the elapsed text is formatted from 0 right away, then starts
	 * an alarm every 60000 ms delivered to PeriodicAlarmReceiver.
	 */
	private void startPeriodicAlarm(){
		setConnectedTime(0);
    	new AlarmScheduler(context).startPeriodicKill(1 * 60 * 1000,PeriodicAlarmReceiver.class);		
	}
	
	/**
	 * Cancels the repeating alarm and forgets the connected time, so the next notification shows
	 * the no_elapsed_time text.
	 */
	private void stopPeriodicAlarm(){
		new AlarmScheduler(context).cancelPeriodicRun();
		connectedTime = 0;
		hasConnectedTime = false;
	}
		
	private String getElapsedTimeText(){
		final Resources r = context.getResources();
		String elapsedTimeText = "";
		
		if(hasConnectedTime){
			// Whole minutes by integer division: 150000 ms gives 2.
			final long tMillis = getConnectedTime();
			elapsedTimeText = 
				String.format(r.getString(R.string.elapsed_time_format),tMillis/(1 * 60 * 1000));
		}
		else {
			elapsedTimeText = r.getString(R.string.no_elapsed_time);
		}
		return elapsedTimeText;
	}
	
	/**
	 * update signal level and apply the resulting notification flags.
	 * 
	 */
	public int updateSignalLevel(int level){
		// The new level is written into the cached info itself, so later notifications show it; -1
		// is returned when no info can be obtained, otherwise applyRequest's result.
		final WifiConnectionInfo wifiInfo = getWifiInfo();
		if(wifiInfo == null){
			DebugLog.logError("Can not get WifiInfo");
			return -1;
		}
		wifiInfo.setRssi(level);
		tickerSettings.updateSettings(context, wifiInfo);
		return applyRequest(tickerSettings.buildSignalLevelFlags());
	}
	
	/**
	 * request to show notification when receiving network broadcast.
	 * 
	 */
	public int handleNetworkEvent(String action, Object obj){
		// ignore unless wifi is connected
		if(connectivityManager
			.getNetworkInfo(ConnectivityManager.TYPE_WIFI) 
			.getState() != NetworkInfo.State.CONNECTED ){
			return 0;
		}
		
		// cache wifiInfo obj and update ticker settings to notify
		// latest wifi status at first.
		tickerSettings.updateSettings(context, getWifiInfo());
		// then determine correct ticker behavior and apply
		return applyRequest(tickerSettings.onSettingChanged(action, obj));
	}
	
	/**
	 * request to show notification as connecting.
	 * 
	 */
	public int connectWifi(WifiConnectionInfo wifiInfo){
		// A null argument means query the system; -1 is returned if that also fails.
		if(wifiInfo == null){
			wifiInfo = WifiConnectionInfo.create(wifiManager, connectivityManager);
		}
    	if(wifiInfo == null){
    		DebugLog.logError("Can not get WifiInfo");
    		return -1;
    	}
    	// The info is cached before its state is set, so the cached object itself carries
    	// CONNECTING.
    	updateWifiInfo(wifiInfo);
		wifiInfo.setState(ConnectionState.CONNECTING);
		tickerSettings.updateSettings(context, wifiInfo);
		// Each lifecycle method passes its own code to buildNotificationFlags: 0 here, 1 in
		// onConnected, 2 in disconnectWifi, 3 in onReset.
		return applyRequest(tickerSettings.buildNotificationFlags(0));
	}
	
	public WifiManager getWifiManager(){
		return this.wifiManager;
	}
	
	public void updateElapsedTime(long tMillis){
		// The time is stored before the info check, so it is kept even if the lookup fails;
		// applyRequest's result is discarded.
		setConnectedTime(tMillis);
    	WifiConnectionInfo wifiInfo = getWifiInfo();
    	if(wifiInfo == null){
    		DebugLog.logError("Can not get WifiInfo");
    		return;
    	}
    	tickerSettings.updateSettings(context, wifiInfo);
    	applyRequest(tickerSettings.buildConnectedFlags(wifiInfo,tMillis));
	}
	
	public int disconnectWifi(){
    	// The alarm is stopped and the connected time cleared first, even when the info lookup
    	// below fails.
    	stopPeriodicAlarm();
    	final WifiConnectionInfo wifiInfo = getWifiInfo();
    	if(wifiInfo == null){
    		DebugLog.logError("Can not get WifiInfo");
    		return -1;
    	}
    	// The cached info is marked DISCONNECTING but stays cached, while the controller is
    	// refreshed with null.
    	wifiInfo.setState(ConnectionState.DISCONNECTING);
		tickerSettings.updateSettings(context, null);
		return applyRequest(tickerSettings.buildNotificationFlags(2));
	}
	
	public int onConnected(WifiConnectionInfo wifiInfo){
		if(wifiInfo == null){
			wifiInfo = WifiConnectionInfo.create(wifiManager, connectivityManager);
		}
    	if(wifiInfo == null){
    		DebugLog.logError("Can not get WifiInfo");
    		return -1;
    	}
    	// startPeriodicAlarm runs before caching, so this connection's elapsed time starts at 0.
    	startPeriodicAlarm();
    	updateWifiInfo(wifiInfo);
		wifiInfo.setState(ConnectionState.CONNECTED);
    	tickerSettings.updateSettings(context, wifiInfo);
		// recordConnection gets the DHCP info that updateWifiInfo just re-read.
		tickerSettings.recordConnection(wifiInfo,getDhcpInfo());
		return applyRequest(tickerSettings.buildNotificationFlags(1));
	}
	
	public int onReset(){
    	stopPeriodicAlarm();
    	// Caches are cleared first, so getWifiInfo and getDhcpInfo below query the system afresh
    	// and recordDisconnection sees current values, possibly null info.
    	resetState();
		tickerSettings.updateSettings(context, null);
		
		tickerSettings.recordDisconnection(getWifiInfo(),getDhcpInfo());
		return applyRequest(tickerSettings.buildNotificationFlags(3));
	}
	
	public int hideNotification(){
		DebugLog.logInfo("hideNotification()");
		notificationManager.cancel(0);
		return 0;
	}
	
	public int startRssiUpdateService(){
		Intent service = new Intent(context,RssiUpdateService.class);
		context.startService(service);
		return 0;
	}
	
	public int stopRssiUpdateService(){
		Intent service = new Intent(context,RssiUpdateService.class);
		context.stopService(service);
		return 0;
	}

}
