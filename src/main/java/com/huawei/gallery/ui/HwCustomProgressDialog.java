/*
 * Shows an alert dialog with either a spinner or a horizontal progress bar that also prints a bold
 * percentage. Setters called before the views exist keep their values in fields, and onCreate
 * inflates the layout for the chosen style and replays those values onto the new views. Progress
 * set before onStart is also held back. In horizontal mode each change goes through a handler
 * message, so several percentage refreshes collapse into one pending update. An optional callback
 * runs once creation has finished.
 */
package com.huawei.gallery.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.gallery.util.FontScaleUtils;
import com.huawei.photos.R;

import java.text.NumberFormat;

public class HwCustomProgressDialog extends AlertDialog {
    public static final int STYLE_HORIZONTAL = 1;
    public static final int STYLE_SPINNER = 0;
    private View mCancel;
    private boolean mIsIndeterminate;
    private boolean mIsStarted;
    private int mMax;
    private CharSequence mMessage;
    private TextView mMessageView;
    ProgressBar mProgress;
    TextView mProgressPercent;
    private int mProgressStyle = STYLE_SPINNER;
    private int mProgressVal;
    private View mSpace;
    private boolean mIsLargerMessageAreamIsStarted = false;
    /**
     * Formats progress/max as a whole percentage, with no fraction digits. For example, 50 of 200
     * gives 0.25, shown as 25% in many locales. Null makes the percent text empty.
     */
    NumberFormat mProgressPercentFormat;
    /**
     * Exists only in horizontal style. While it is null, onProgressChanged does nothing, so
     * spinner dialogs never show a percentage.
     */
    private Handler mViewUpdateHandler;
    private OnDialogCreatedCallback mOnCreatedCallback;

    public interface OnDialogCreatedCallback {
        void onDialogCreated();
    }

    public HwCustomProgressDialog(Context context) {
        super(context);
        mProgressPercentFormat = NumberFormat.getPercentInstance();
        mProgressPercentFormat.setMaximumFractionDigits(0);
    }

    public HwCustomProgressDialog(Context context, OnDialogCreatedCallback onDialogCreatedCallback) {
        this(context);
        mOnCreatedCallback = onDialogCreatedCallback;
    }

    /**
     * Picks the layout from mProgressStyle, so setProgressStyle must be called before the dialog
     * is first created.
     */
    protected void onCreate(Bundle savedInstanceState) {
        Context context = getContext();
        if (mProgressStyle == STYLE_HORIZONTAL) {
            initView(context);
        } else {
            View view = LayoutInflater.from(context).inflate(34013249, null);
            mProgress = (ProgressBar) view.findViewById(16908301);
            mMessageView = (TextView) view.findViewById(16908299);
            setView(view);
        }
        // Replays values the setters buffered while no view existed; now that the views are set,
        // each setter writes straight to them. A max or progress of zero or less is skipped, which
        // leaves the bar's own default.
        if (mMax > 0) {
            setMax(mMax);
        }
        if (mMessage != null) {
            setMessage(mMessage);
        }
        if (mProgressVal > 0) {
            mProgress.setProgress(mProgressVal);
        }
        setIndeterminate(mIsIndeterminate);
        // Queues one percent refresh so the horizontal text matches the replayed values.
        onProgressChanged();
        // setView must come before this call because AlertDialog installs its custom view during
        // onCreate. The callback runs afterwards, once the content is in place.
        super.onCreate(savedInstanceState);
        if (mOnCreatedCallback != null) {
            mOnCreatedCallback.onDialogCreated();
        }
    }

    private void initView(Context context) {
        View view;
        LayoutInflater inflate = LayoutInflater.from(context);
        // The big-font layout is used when FontScaleUtils reports the scale limit. The larger
        // message weight applies only in the other branch.
        if (FontScaleUtils.isScaleHitLimit(context)) {
            view = inflate.inflate(R.layout.dialog_horizontal_progress_bigfont, null);
            mMessageView = (TextView) view.findViewById(R.id.content);
            mProgress = (ProgressBar) view.findViewById(R.id.progress);
            mProgressPercent = (TextView) view.findViewById(R.id.progress_percent);
            mCancel = view.findViewById(R.id.cancel);
            mSpace = view.findViewById(R.id.textSpacerNoButtons);
        } else {
            view = inflate.inflate(34013299, null);
            mMessageView = (TextView) view.findViewById(android.R.id.content);
            if (mIsLargerMessageAreamIsStarted) {
                setTextViewWeightLarger(mMessageView);
            }
            mProgress = (ProgressBar) view.findViewById(34603130);
            mProgressPercent = (TextView) view.findViewById(34603131);
            mCancel = view.findViewById(34603132);
            mSpace = view.findViewById(34603216);
        }
        mSpace.setVisibility(View.VISIBLE);
        // Bound to the looper of the thread running onCreate. Each message re-reads the bar's
        // current progress and max, so one pending message covers any number of changes.
        mViewUpdateHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int progress = mProgress.getProgress();
                int max = mProgress.getMax();
                if (mProgressPercentFormat != null) {
                    String format = mProgressPercentFormat.format(((double) progress) / ((double) max));
                    SpannableString tmp = new SpannableString(format);
                    tmp.setSpan(new StyleSpan(Typeface.BOLD), 0, tmp.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mProgressPercent.setText(tmp);
                } else {
                    mProgressPercent.setText("");
                }
            }
        };
        view.setTag(this);
        setView(view);
    }

    /**
     * Adds 1 to the view's LinearLayout weight so it takes a bigger share of the parent's spare
     * space. Any other kind of layout params is left unchanged.
     */
    private void setTextViewWeightLarger(TextView textView) {
        ViewGroup.LayoutParams temp = textView.getLayoutParams();
        if (temp instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) temp;
            layoutParams.weight += 1.0f;
            textView.setLayoutParams(layoutParams);
        }
    }

    public void onStart() {
        super.onStart();
        // While this is false, setProgress only stores its value in mProgressVal.
        mIsStarted = true;
    }

    protected void onStop() {
        super.onStop();
        mIsStarted = false;
    }

    /**
     * Once the message view exists, the text goes straight to it and mMessage is not updated.
     * Before that, mMessage holds the text for onCreate.
     */
    public void setMessage(CharSequence message) {
        if (mMessageView != null) {
            mMessageView.setText(message);
        } else {
            mMessage = message;
        }
    }

    /**
     * initView reads this flag, so it must be set before the dialog is created to have any effect.
     */
    public void setLargerMessageArea() {
        mIsLargerMessageAreamIsStarted = true;
    }

    public void setProgressStyle(int style) {
        mProgressStyle = style;
    }

    /**
     * Expects the horizontal layout to have been created, since mCancel and mSpace are only found
     * there. The spacer is already shown at creation, so passing false leaves it visible.
     */
    public void disableCancelButton(boolean isSpaceVisible) {
        mCancel.setVisibility(View.GONE);
        if (isSpaceVisible) {
            mSpace.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends message 0 only if none is pending, so a burst of changes causes a single redraw of the
     * percent text.
     */
    private void onProgressChanged() {
        if (mViewUpdateHandler != null && !mViewUpdateHandler.hasMessages(0)) {
            mViewUpdateHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Before onStart, or before a bar exists, the value is only kept in mProgressVal.
     */
    public void setProgress(int value) {
        if (!mIsStarted || mProgress == null) {
            mProgressVal = value;
            return;
        }
        mProgress.setProgress(value);
        onProgressChanged();
    }

    /**
     * Returns 0 until the bar has been created, even if a value was buffered.
     */
    public int getProgress() {
        if (mProgress != null) {
            return mProgress.getProgress();
        }
        return 0;
    }

    /**
     * Null in spinner style and before creation.
     */
    public View getCancelButton() {
        return mCancel;
    }

    public void setIndeterminate(boolean indeterminate) {
        if (mProgress != null) {
            mProgress.setIndeterminate(indeterminate);
        } else {
            mIsIndeterminate = indeterminate;
        }
    }

    /**
     * With a bar, the max applies at once and the percent is refreshed. Otherwise it is kept in
     * mMax, which onCreate applies only when it is positive.
     */
    public void setMax(int max) {
        if (mProgress != null) {
            mProgress.setMax(max);
            onProgressChanged();
            return;
        }
        mMax = max;
    }

    /**
     * Takes effect on the refresh that this call queues. Null shows an empty percentage.
     */
    public void setProgressPercentFormat(NumberFormat format) {
        mProgressPercentFormat = format;
        onProgressChanged();
    }
}
