/*
 * Every method has an empty body, so calls do nothing. Argument expressions, such as string
 * concatenations, are still evaluated.
 */
package jp.telvotix.imxs.util;

/**
 * ログ出力用クラス。出力は無効化されている。
 */
public class DebugLog {

	
	public static void logInfo(String logMessage) {
	}

	public static void logInfo(String tag, String logMessage) {
	}
	
	public static void logError(String logMessage) {
	}
	
	public static void logError(String tag, String logMessage) {
	}
	
	public static void logDebug(String logMessage) {
	}
	
	public static void logDebug(String tag, String logMessage) {
	}
	
}
