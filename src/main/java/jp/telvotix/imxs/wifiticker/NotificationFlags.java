/*
 * Record of boolean actions that NotificationController methods set and return. The constructor
 * starts every flag at false, so a caller acts only on the flags a method turned on; owner holds
 * the controller that created it.
 */
package jp.telvotix.imxs.wifiticker;

public class NotificationFlags {

  final NotificationController owner;

  /* 通常時フラグ群 */
  // RSSI更新フラグ
  boolean rssiUpdate;

  /* 通常時フラグ群終了 */

  /* 複合時フラグ群 */
  boolean stopRssiUpdate;

  /* 複合時フラグ群終了 */

  /* 単品処理フラグ群 */
  // 接続中のチッカー表示
  boolean connectingTicker;
  // 接続時のチッカー表示
  boolean connectedTicker;
  // 切断時のチッカー表示
  boolean disconnectedState;
  // 非表示タイマーを解除する
  boolean cancelHideTimer;

  /* 単品処理フラグ群終了 */
  boolean connectedHidden;

  public NotificationFlags(NotificationController owner) {
    this.owner = owner;
    
    // 通常処理
    this.rssiUpdate = false;

    // 複合処理
    this.stopRssiUpdate = false;

    // 単品処理
    this.connectingTicker = false;
    this.connectedTicker = false;
    this.disconnectedState = false;
    this.connectedHidden = false;
    this.cancelHideTimer = false;
  }
}
