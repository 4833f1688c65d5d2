/*
 * Handles in-app billing callbacks for SettingActivity by logging each result and telling the user
 * with a long Toast built from string resources. A purchase request is reported as sent, canceled
 * or failed. A successful restore clears the stored restore-needed flag. The purchased and
 * refunded states make the activity refresh its purchase state, and the billing-support check
 * chooses between the donate dialog and the not-supported dialog. The handler given to the
 * constructor is passed to PurchaseObserver unchanged.
 */
package jp.telvotix.imxs.wifiticker;

import android.os.Handler;
import android.widget.Toast;
import jp.telvotix.imxs.billing.BillingPreferences;
import jp.telvotix.imxs.billing.PurchaseObserver;
import jp.telvotix.imxs.billing.PurchaseRequest;
import jp.telvotix.imxs.billing.PurchaseState;
import jp.telvotix.imxs.billing.ResponseCode;
import jp.telvotix.imxs.billing.RestoreTransactionsRequest;
import jp.telvotix.imxs.util.DebugLog;

public class SettingBillingObserver extends PurchaseObserver {

  /**
   * Activity used as the Context for strings and Toasts and as the target of dialog and refresh
   * calls.
   */
  final SettingActivity settingActivity;

  SettingBillingObserver(SettingActivity settingActivity, Handler handler) {
    super(settingActivity, handler);
    this.settingActivity = settingActivity;
  }

  @Override
  public void onRequestPurchaseResponse(PurchaseRequest request, ResponseCode responseCode) {
    DebugLog.logDebug("SettingActivity", "onRequestPurchaseResponse()");
    DebugLog.logInfo("SettingActivity", request.productId + ": " + responseCode);

    // RESULT_OK is logged as the request having been sent to the server; any response other than
    // OK or user-canceled falls into the failure branch.
    if (responseCode == ResponseCode.RESULT_OK) {
      // 購入処理が正常に成立した際の処理。
      DebugLog.logInfo("SettingActivity", "purchase was successfully sent to server");

      String text = settingActivity
          .getString(R.string.billing_purchase_was_completed_message);
      Toast.makeText(settingActivity, text, Toast.LENGTH_LONG).show();

    } else if (responseCode == ResponseCode.RESULT_USER_CANCELED) {
      // ユーザーが購入をキャンセルした際の処理。
      DebugLog.logInfo("SettingActivity", "user canceled purchase");

      String text = settingActivity
          .getString(R.string.billing_purchase_was_canceled_message);
      Toast.makeText(settingActivity, text, Toast.LENGTH_LONG).show();

    } else {
      // 課金が失敗した際はこちら。
      DebugLog.logInfo("SettingActivity", "purchase failed. " + responseCode.toString());

      String text = settingActivity
          .getString(R.string.billing_purchase_was_failed_message);
      Toast.makeText(settingActivity, text, Toast.LENGTH_LONG).show();

    }
  }

  @Override
  public void onRestoreTransactionsResponse(RestoreTransactionsRequest request,
                                ResponseCode responseCode) {
    DebugLog.logDebug("SettingActivity", "onRestoreTransactionsResponse()");

    if (responseCode == ResponseCode.RESULT_OK) {
      // 購入履歴のリストアが完了した場合の処理。
      DebugLog.logInfo("SettingActivity", "completed RestoreTransactions request");

      // Only a successful restore clears the restore-needed flag; on an error the flag is left as
      // it is.
      BillingPreferences.setRestoreNeeded(settingActivity, false);

      // ユーザーにリストア完了を知らせる
      String text = settingActivity
          .getString(R.string.billing_restore_success_message);
      Toast.makeText(settingActivity, text, Toast.LENGTH_LONG).show();

    } else {
      DebugLog.logInfo("SettingActivity", "RestoreTransactions error: " + responseCode);

      CharSequence text = settingActivity
          .getText(R.string.billing_restore_failed_message);
      Toast.makeText(settingActivity, text, Toast.LENGTH_LONG).show();
    }
  }

  @Override
  public void onPurchaseStateChange(PurchaseState purchaseState, String itemId,
                                int quantity, long purchaseTime,
                                String developerPayload) {
    DebugLog.logDebug("SettingActivity", "onPurchaseStateChange");

    DebugLog.logInfo("SettingActivity", "onPurchaseStateChange() itemId: " + itemId + " "
        + purchaseState);

    // developerPayload may be null and is appended to the log only when present.
    if (developerPayload == null) {
      DebugLog.logInfo("SettingActivity", purchaseState.toString());
    } else {
      DebugLog.logInfo("SettingActivity", purchaseState.toString() + developerPayload);
    }

    // PURCHASED refreshes without a message, REFUNDED refreshes and shows a Toast, and CANCELED
    // only shows the same message as a user-canceled request; any other state is only logged.
    if (purchaseState == PurchaseState.PURCHASED) {
      // ユーザーが購入に成功した場合の処理。

      settingActivity.refreshPurchaseState();

    } else if (purchaseState == PurchaseState.REFUNDED) {
      // 購入アイテムが払い戻された場合の処理。

      settingActivity.refreshPurchaseState();

      String text = settingActivity
          .getString(R.string.billing_purchase_was_refunded_message);
      Toast.makeText(settingActivity, text, Toast.LENGTH_LONG).show();

    } else if (purchaseState == PurchaseState.CANCELED) {
      String text = settingActivity
          .getString(R.string.billing_purchase_was_canceled_message);
      Toast.makeText(settingActivity, text, Toast.LENGTH_LONG).show();

    }
  }

  @Override
  public void onBillingSupported(boolean supported, String itemType) {
    DebugLog.logDebug("SettingActivity", "onBillingSupported()");

    DebugLog.logInfo("SettingActivity", "supported: " + supported);
    // The not-supported dialog is shared with the case where requestPurchase could not be sent, so
    // both failures show the same dialog.
    if (supported) {
      settingActivity.showDialog(SettingActivity.DIALOG_ID_DONATE);
    } else {
      // 購入手続きができないことを通知する。
      settingActivity.showDialog(SettingActivity.DIALOG_ID_BILLING_NOT_SUPPORTED);
    }
  }
}
