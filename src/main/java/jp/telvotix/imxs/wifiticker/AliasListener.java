package jp.telvotix.imxs.wifiticker;

public interface AliasListener {
    /**
     * Receives the entry with the alias and filter the user saved.
     */
    public void onAliasSaved(WifiEntry entry);
}
