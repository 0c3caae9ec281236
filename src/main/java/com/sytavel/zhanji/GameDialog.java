/*
 * Builds and shows a message dialog that the back key or an outside tap cannot dismiss, so the
 * player must press OK or Cancel; each press is forwarded to the matching method of the given
 * handler.
 */
package com.sytavel.zhanji;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class GameDialog {

    /**
     * One callback per button; the dialog dismisses itself on either click, so handlers need not
     * close it.
     */
    public interface GameAlertDialogInterface {
        void onClickOkHandler();

        void onClickCancelHandler();
    }

    /**
     * 只能点确定或取消关闭的提示框
     */
    public static void showAlertDialog(Context context, String message, final GameAlertDialogInterface handler) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.onClickOkHandler();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.onClickCancelHandler();
                    }
                })
                .show();
    }
}
