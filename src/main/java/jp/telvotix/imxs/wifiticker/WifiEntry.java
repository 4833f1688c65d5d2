package jp.telvotix.imxs.wifiticker;

/**
 * One row of the filter and alias screen: the stored record of a configured network.
 */
public class WifiEntry extends WifiRecord {

    public WifiEntry(String essid) {
        super(essid);
    }
}
