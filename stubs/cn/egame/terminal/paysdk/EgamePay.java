/*
 * Stand-in for the Egame pay SDK, a billing service that can't be had here. It answers unpaid: the
 * pay dialog's confirm button reports payFailed with -1, since no payment can be made.
 */
package cn.egame.terminal.paysdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import java.util.Map;

public final class EgamePay {
    private static final String TAG = "EgamePay";

    public static void init(Activity activity) {
        Log.i(TAG, "init " + activity.getPackageName());
    }

    public static void moreGame(Activity activity) {
        Log.i(TAG, "moreGame " + activity.getPackageName());
    }

    public static void pay(Activity activity, final Map<String, String> params,
            final EgamePayListener listener) {
        DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    listener.payFailed(params, -1);
                } else {
                    listener.payCancel(params);
                }
            }
        };
        new AlertDialog.Builder(activity).setTitle("购买").setMessage("道具：" + params.get("toolsAlias"))
                .setPositiveButton("确定", answer).setNegativeButton("取消", answer).show();
    }

    public static void exit(Activity activity, final EgameExitListener listener) {
        DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    listener.exit();
                } else {
                    listener.cancel();
                }
            }
        };
        new AlertDialog.Builder(activity).setMessage("确定退出游戏吗？")
                .setPositiveButton("退出", answer).setNegativeButton("取消", answer).show();
    }
}
