package com.huawei.gallery.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.huawei.photos.R;

/**
 * A drop-down spinner for a bar: its entries come as texts, and a delegate may give the shorter
 * text shown while the spinner is closed.
 */
public class ListSpinnerBase extends Spinner {
    /**
     * Gives the closed spinner's text for an entry, and the entry for such a text.
     */
    public interface Delegate {
        String getTextString(int index);

        int getIndexByText(CharSequence text);
    }

    private Delegate mDelegate;

    public ListSpinnerBase(Context context) {
        this(context, null);
    }

    public ListSpinnerBase(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.spinnerStyle, Spinner.MODE_DROPDOWN);
    }

    /**
     * Layout of the closed spinner; it holds a TextView with the id android:id/text1.
     */
    protected int getCustomLayoutId() {
        return R.layout.spinner_list_actionbar_layout;
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
        updateText();
    }

    /**
     * Replaces the entries; the selection goes back to the first one.
     */
    public void setCharSequenceArray(CharSequence[] entries) {
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(getContext(), getCustomLayoutId(),
                android.R.id.text1, entries == null ? new CharSequence[0] : entries) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView text = view.findViewById(android.R.id.text1);
                if (mDelegate != null && text != null) {
                    String closedText = mDelegate.getTextString(position);
                    if (closedText != null && !closedText.isEmpty()) {
                        text.setText(closedText);
                    }
                }
                return view;
            }
        };
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(adapter);
    }

    /**
     * Redraws the closed spinner's text, e.g. after the delegate's texts changed.
     */
    public void updateText() {
        if (getAdapter() instanceof ArrayAdapter) {
            ((ArrayAdapter<?>) getAdapter()).notifyDataSetChanged();
        }
    }
}
