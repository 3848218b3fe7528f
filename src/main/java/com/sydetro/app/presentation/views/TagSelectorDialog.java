/*
 * Dialog with a radio group of tags. Confirming reports the checked button's label to an optional
 * TagSelectedListener and closes; cancel reports onCancel and closes. Layout and click wiring
 * happen in onCreate, and both buttons share the single onClick.
 */
package com.sydetro.app.presentation.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sydetro.app.R;

public class TagSelectorDialog extends Dialog implements View.OnClickListener {

    private TagSelectedListener listener;

    private RadioGroup tagGroup;
    private TextView cancelView;
    private TextView confirmView;

    public TagSelectorDialog(Context context) {
        super(context, R.style.view_tags_selector);
    }

    public void setListener(TagSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_tag_selector);
        // Outside taps do not close it; the back key still can, and that path calls neither
        // listener method.
        setCanceledOnTouchOutside(false);

        tagGroup = findViewById(R.id.rg_tags);
        cancelView = findViewById(R.id.tv_cancel);
        confirmView = findViewById(R.id.tv_confirm);

        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel: {
                if (listener != null) {
                    listener.onCancel();
                }
                dismiss();
                break;
            }
            case R.id.tv_confirm: {
                // Stays open until a tag is checked
                int radioId = tagGroup.getCheckedRadioButtonId();
                // getCheckedRadioButtonId returns -1 when nothing is checked, so confirm then does
                // nothing.
                if (radioId != -1) {
                    if(listener != null) {
                        RadioButton radioButton = tagGroup.findViewById(radioId);
                        // The tag reported is the button's displayed text, not its id.
                        listener.onTagSelected(radioButton.getText().toString());
                    }
                    dismiss();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * onTagSelected carries the label of the checked radio button.
     */
    public static interface TagSelectedListener {
        void onCancel();

        void onTagSelected(String tag);
    }
}
