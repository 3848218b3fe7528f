/*
 * Shows a yes/no prompt whose text comes from a string resource and reports the user's choice to
 * an optional ConfirmListener. The views are wired in onCreate. Both buttons go through the single
 * onClick, which calls the listener first and then dismisses.
 */
package com.sydetro.app.presentation.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sydetro.app.R;

public class ConfirmDialog extends Dialog implements View.OnClickListener {

    /**
     * String resource id, not literal text; setText(int) resolves it when the dialog is created.
     */
    private int message;
    private ConfirmListener listener;

    private TextView cancelView;
    private TextView confirmView;

    public ConfirmDialog(int message, Context context) {
        super(context, R.style.view_confirm);
        this.message = message;
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_confirm);
        // A tap outside closes the dialog without reaching onClick, so neither listener method is
        // called in that case.
        setCanceledOnTouchOutside(true);

        ((TextView) findViewById(R.id.tv_message)).setText(message);
        cancelView = findViewById(R.id.tv_cancel);
        confirmView = findViewById(R.id.tv_confirm);

        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel: {
                // With no listener set, the button still closes the dialog.
                if (listener != null) {
                    listener.onCancel();
                }
                dismiss();
                break;
            }
            case R.id.tv_confirm: {
                if (listener != null) {
                    listener.onConfirm();
                }
                dismiss();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Exactly one of the two methods is called per button press, just before the dialog dismisses.
     */
    public static interface ConfirmListener {
        void onCancel();

        void onConfirm();
    }
}
