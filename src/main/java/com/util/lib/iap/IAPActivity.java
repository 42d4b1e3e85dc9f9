/*
 * Base activity that runs the remove-ads purchase through a BillingManager and turns its results
 * into a stored FeatureGate status and alert dialogs. The manager is created either by
 * initBillingManager, only while FeatureGate.getStatus returns -1, or on demand by
 * checkPurchaseStatus, which polls isReady once a second before launching the flow. Query results
 * set the status to 1 or 0, and purchase results set it and show an alert; only the success and
 * already-owned alerts finish the activity when dismissed. currentDialog holds the last tracked
 * dialog so onPause can dismiss it, and onDestroy drops pending polls and ends the billing
 * connection.
 */
package com.util.lib.iap;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.Purchase;

import java.util.List;

import com.media.bestrecorder.audiorecorder.R;

import unnamed.FeatureGate;

/**
 * 此 base 类维护一个 billing manager，收集了常用操作方法，负责处理购买结果
 */

public class IAPActivity extends AppCompatActivity implements BillingManager.PurchaseListener {

    public BillingManager billingManager;
    public int maxRetryNum = 2;
    public Dialog progressDialog;
    /**
     * Holds only the latest loading or alert dialog; dialogs from showMessageDialog are not
     * stored, so onPause leaves them open.
     */
    public Dialog currentDialog;
    /**
     * Bound to the looper of the thread that builds the activity, so the readiness poll runs on
     * that thread.
     */
    public final Handler handler = new Handler();

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Removing every pending callback stops the readiness poll from running after the activity
        // is destroyed and the manager is cleared.
        handler.removeCallbacksAndMessages(null);
        if (billingManager != null) {
            billingManager.endConnection();
            billingManager = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (currentDialog != null && currentDialog.isShowing()) {
            // Dismissing fires the dialog's dismiss listener: a success alert open at pause also
            // finishes the activity, and a loading dialog clears progressDialog, which ends the
            // readiness poll on its next run.
            currentDialog.dismiss();
            currentDialog = null;
        }
        super.onPause();
    }

    public void initBillingManager() {
        if (FeatureGate.getStatus(this) == -1) {
            billingManager = new BillingManager(this, this);
        }
    }

    /**
     * 根据查询到的购买记录刷新去广告状态（1：已去广告，0：有广告）
     */
    @Override
    public void onPurchasesQueried(List<Purchase> purchases) {
        // A null list leaves the stored status unchanged; any other list sets 1 if it holds a
        // purchased remove-ads item and 0 otherwise, so an empty list resets the status to 0.
        if (purchases != null) {
            boolean free = false;
            if (hasRemoveAdsPurchase(purchases)) {
                FeatureGate.setStatus(this, 1);
                free = true;
            }
            if (!free) {
                FeatureGate.setStatus(this, 0);
            }
        }
    }

    /**
     * 处理购买结果：0 为成功，7 为已购买过，1 为用户取消，其余为失败
     */
    @Override
    public void onPurchasesUpdated(List<Purchase> purchases, int responseCode) {
        // A successful response whose list lacks the product falls through to the failure alert.
        // Only the success and already-owned alerts finish the activity when dismissed.
        if (responseCode == 0 && purchases != null && hasRemoveAdsPurchase(purchases)) {
            FeatureGate.setStatus(this, 1);
            showAlertWithResource(this, R.string.iap_alert_title_success, R.string.iap_view_or_pay_success, true);
        } else if (responseCode == 7) {
            // ITEM_ALREADY_OWNED: the item was bought earlier
            FeatureGate.setStatus(this, 1);
            showAlertWithResource(this, R.string.iap_alert_title_success, R.string.iap_click_remove_ads_again_pay, true);
        } else if (responseCode == 1) {
            showAlertWithResource(this, R.string.iap_alert_title_user_cancel, R.string.iap_result_user_cancel_des, false);
        } else {
            showAlertWithResource(this, R.string.iap_alert_title_failure, R.string.iap_system_fail, false);
        }
    }

    public void onCheckPurchaseClicked() {
        checkPurchaseStatus();
    }

    // 购买状态 1 表示已购买（待处理的购买不计入）
    private static boolean hasRemoveAdsPurchase(List<Purchase> purchases) {
        // Null entries and entries without a product list are skipped; for example, a list holding
        // one pending purchase, whose state is not 1, returns false.
        for (Purchase p : purchases) {
            if (p != null && p.getPurchaseState() == 1 && p.getProducts() != null && p.getProducts().contains("item_remove_ads")) {
                return true;
            }
        }
        return false;
    }

    /**
     * If a manager already exists the flow starts at once; otherwise one is created and its
     * readiness is polled from the handler while a loading dialog shows.
     */
    public void checkPurchaseStatus() {
        if (billingManager != null) {
            boolean flowReady = billingManager.launchPurchaseFlow("item_remove_ads");
            if (!flowReady) {
                showAlertWithResource(this, R.string.iap_alert_title_failure, R.string.iap_system_fail, false);
            }

        } else {
            showLoadingDialog();
            billingManager = new BillingManager(IAPActivity.this, IAPActivity.this);
            // 每秒检查一次 billing manager 是否就绪，最多等待 20 秒
            handler.postDelayed(new Runnable() {
                public int countTime = 0;

                @Override
                public void run() {
                    // countTime grows by 1000 per run and the first run comes after one second.
                    // Runs at 1000 through 19000 reschedule themselves, and the run at 20000 gives
                    // up, about twenty seconds after the click.
                    countTime += 1000;
                    // Once the loading dialog has been dismissed, progressDialog is null and the
                    // poll ends with no alert and no rescheduling.
                    if (billingManager != null && progressDialog != null) {
                        if (billingManager.isReady()) {
                            progressDialog.dismiss();
                            boolean flowReady = billingManager.launchPurchaseFlow("item_remove_ads");
                            if (!flowReady) {
                                showAlertWithResource(IAPActivity.this, R.string.iap_alert_title_failure, R.string.iap_system_fail, false);
                            }
                        } else {
                            if (countTime < 20000) {
                                handler.postDelayed(this, 1000);
                            } else {
                                progressDialog.dismiss();
                                showAlertWithResource(IAPActivity.this, R.string.iap_alert_title_failure, R.string.iap_system_fail, false);
                            }
                        }
                    }
                }
            }, 1000);
        }
    }

    public void showNoPromoAlert() {
        showAlertWithResource(this, R.string.iap_alert_title_failure, R.string.iap_no_prom_ads_des, false);
    }

    /**
     * The target activity opens only when FeatureGate.isAdFree is false; otherwise only a message
     * dialog is shown.
     */
    public static void startActivityUnlessAdFree(Context context, Class target) {
        if (FeatureGate.isAdFree(context)) {
            showMessageDialog(context, R.string.iap_click_remove_ads_again_pay);
        } else {
            context.startActivity(new Intent(context, target));
        }
    }

    public static void showMessageDialog(Context context, int msgID) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msgID)
                .setPositiveButton(R.string.iap_dlg_button_close, null);

        Dialog dlg = builder.create();
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
    }

    public void showAlertWithResource(Context context, int title, int msgId, boolean toFinish) {
        // msgId is resolved with this activity's resources, while the dialog is built on the given
        // context.
        showAlertDialog(context, title, getString(msgId), toFinish);
    }

    public void showAlertDialog(Context context, int title, String msg, final boolean toFinish) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title).setMessage(msg).setPositiveButton(R.string.iap_dlg_button_close, null);

        AlertDialog dlg = builder.create();
        dlg.setCanceledOnTouchOutside(false);
        // toFinish is captured for each dialog, so any dismissal, whether from the close button or
        // from onPause, reaches finishIfRequested with that value.
        dlg.setOnDismissListener((dialog) -> finishIfRequested(toFinish, dialog));

        dlg.show();
        // Assigned after show, replacing any earlier reference without dismissing that dialog.
        currentDialog = dlg;
    }

    public final void showLoadingDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(IAPActivity.this);
        View view = LayoutInflater.from(this).inflate(R.layout.dlg_iap_processing, null);
        builder.setView(view);

        TextView tvTitle = view.findViewById(R.id.tv_title);
        tvTitle.setText(R.string.iap_init_dialog_loading);

        progressDialog = builder.create();
        progressDialog.setCanceledOnTouchOutside(false);
        // Clearing progressDialog on dismissal is how the readiness poll learns that the loading
        // dialog is gone.
        progressDialog.setOnDismissListener((dialog) -> onProgressDialogDismissed(dialog));
        progressDialog.show();
        currentDialog = progressDialog;

    }

    public final void onProgressDialogDismissed(DialogInterface dialog) {
        progressDialog = null;
    }

    public final void finishIfRequested(boolean toFinish, DialogInterface dialog) {
        if (toFinish) {
            finish();
        }
    }

    /**
     * Lets outside code post to the same handler, so its posts are also removed in onDestroy.
     */
    public static Handler getHandler(IAPActivity activity) {
        return activity.handler;
    }

}
