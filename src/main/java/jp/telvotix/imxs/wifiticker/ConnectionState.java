package jp.telvotix.imxs.wifiticker;

/**
 * Connection state of the notified network. The names follow NetworkInfo.State, so
 * WifiConnectionInfo maps one to the other by name.
 */
public enum ConnectionState {
	CONNECTING,
	CONNECTED,
	SUSPENDED,
	DISCONNECTING,
	DISCONNECTED,
	UNKNOWN
}
