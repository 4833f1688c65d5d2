/*
 * Holds one Wi-Fi database row; a null essid becomes empty, and rowId -1 marks none assigned.
 */
package jp.telvotix.imxs.wifiticker;

public class WifiRecord {
	public int rowId;
	public String essid ="";
	public String aliasName = "";
	public boolean filtered = false;

	public WifiRecord(String essid){
		this.essid = essid;
		if(essid == null){
			this.essid = "";
		}
		this.aliasName = "";
		this.filtered = false;
		this.rowId = -1;
	}
}
