package jp.telvotix.imxs.wifiticker;

/**
 * One row of the connection log in log.db. dbState is 0 while the connection is open and 1 once
 * it is closed.
 */
public class ConnectLogEntry {
    public int id;
    public String essid;
    public String bssid;
    public String aliasName;
    public int security;
    public int ipAddr;
    public int netMask;
    public long start;
    public long end;
    public int dbState;
}
