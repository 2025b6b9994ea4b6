/*
 * Shows one indeterminate spinner dialog at a time and closes it on request. show replaces
 * whatever dialog is current with a new one, and returns false if building or showing throws.
 * dismiss closes the current dialog and reports false when there is none. Every read and write of
 * the held dialog happens under syncLock, including the dismiss listener that clears the field.
 */
package com.nhn.android.naverlogin.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;

public class LoginProgressDialog {

    /*******************************************
     * mutex
     */
    public Object syncLock = new Object();
    public Object spareLock = new Object();
    // -- mutex
    /*******************************************/


    private ProgressDialog progressDialog = null;


    /**
     * Any earlier dialog is hidden and dismissed first, so at most one is held. The cancel
     * listener is attached only when one is given, and touching outside the dialog never cancels
     * it.
     */
    public boolean show(Context context, String message, OnCancelListener cancelListener) {
        synchronized (syncLock) {
            try {
                if (progressDialog != null) {
                    progressDialog.hide();
                    progressDialog.dismiss();
                }

                progressDialog = new ProgressDialog(context);
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage(message);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

                if (cancelListener != null) {
                    progressDialog.setOnCancelListener(cancelListener);
                }

                progressDialog.setCanceledOnTouchOutside(false);

                // A dismiss callback can arrive after a newer dialog has been stored. The identity
                // check clears the field only when it still holds the dialog being dismissed, so
                // dismissing a replaced dialog leaves the new one in place.
                progressDialog.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        synchronized (syncLock) {
                            if (progressDialog == dialog) {
                                progressDialog = null;
                            }
                        }

                    }

                });

                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }


        }
        return true;
    }


    /**
     * Returns false both when nothing is shown and when hide or dismiss throws. When either
     * throws, the field still holds the dialog.
     */
    public synchronized boolean dismiss() {
        synchronized (syncLock) {
            if (progressDialog == null) {
                return false;
            }

            try {
                progressDialog.hide();
                progressDialog.dismiss();
                progressDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

}
