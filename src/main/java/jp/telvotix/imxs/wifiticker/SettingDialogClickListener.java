package jp.telvotix.imxs.wifiticker;

import android.content.DialogInterface;
import jp.telvotix.imxs.util.DebugLog;

class SettingDialogClickListener implements DialogInterface.OnClickListener {

  final SettingActivity settingActivity;

  SettingDialogClickListener(SettingActivity settingActivity) {
    this.settingActivity = settingActivity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // which is the dialog item index. Items 3 and 4 are special, and every other index is looked
    // up in DonationProducts.donationProductIds, so the item order must match that array.
    if (which == 3) {
      settingActivity.showDialog(SettingActivity.DIALOG_ID_THANKS);
    } else if (which == 4) {
      // 購入履歴の復元
      DebugLog.logInfo("SettingActivity", "call BillingService.restoerTransactions()");
      settingActivity.billingService.restoreTransactions();
    } else {
      // 商品の購入処理
      String skuToPurchase = DonationProducts.donationProductIds[which];
      DebugLog.logInfo("SettingActivity", "call BillingServer.requestPurchase()");

      // 購入流れの開始
      if (!settingActivity.billingService.requestPurchase(skuToPurchase, null, null)) {
        // 購入要求が送れなかった場合
        settingActivity.showDialog(SettingActivity.DIALOG_ID_BILLING_NOT_SUPPORTED);
      }
    }
  }
}
