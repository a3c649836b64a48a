package com.android.gallery3d.gadget;

import android.app.AlertDialog;
import android.content.Context;

import com.android.gallery3d.R;

/**
 * The dialog that picks how often a photo card changes its photo: every 5, 10 or 15 seconds. The
 * choice goes to the listener (in milliseconds) and the dialog closes.
 */
public class RefreshIntervalDialog {
    private static final long[] INTERVALS = {5000L, 10000L, 15000L};
    private static final int MILLIS_PER_SECOND = 1000;

    private final Context mContext;
    private CallBackListener mListener;

    /**
     * Takes the chosen interval.
     */
    public interface CallBackListener {
        void onFinish(Context context, long refreshInterval);
    }

    public RefreshIntervalDialog(Context context) {
        mContext = context;
    }

    public void setListener(CallBackListener listener) {
        mListener = listener;
    }

    /**
     * Shows the choices with the current interval checked (15 seconds for an unknown one).
     */
    public void show(long currentInterval) {
        String[] labels = new String[INTERVALS.length];
        int checked = INTERVALS.length - 1;
        for (int i = 0; i < INTERVALS.length; i++) {
            int seconds = (int) (INTERVALS[i] / MILLIS_PER_SECOND);
            labels[i] = mContext.getResources().getQuantityString(R.plurals.seconds, seconds, seconds);
            if (INTERVALS[i] == currentInterval) {
                checked = i;
            }
        }
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.card_refresh_interval)
                .setSingleChoiceItems(labels, checked, (dialog, which) -> {
                    dialog.dismiss();
                    if (mListener != null) {
                        mListener.onFinish(mContext, INTERVALS[which]);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
