/*
 * Shows a two-button choice dialog in which each button passes this dialog to its own
 * PromptDialog.OnCloseListener and then dismisses it. The layout and button bindings are created
 * in onCreate, so the buttons exist only once the dialog is first shown. A tap outside cancels the
 * dialog without calling either listener.
 */
package com.teldevio.home.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.teldevio.home.R;

/**
 * 大组件提示框
 */
public class InstallGroupDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private Button expandButton;
    private Button dependentButton;
    private PromptDialog.OnCloseListener listenerDependent,listenerExpand;

    /**
     * The expand listener comes first in the argument list, before the dependent one, which is the
     * reverse of their field declaration order.
     */
    public InstallGroupDialog(Context context, PromptDialog.OnCloseListener expand_listener,PromptDialog.OnCloseListener dependent_listener) {
        super(context);
        this.mContext = context;
        this.listenerDependent = dependent_listener;
        this.listenerExpand = expand_listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_installation_group);
        this.setCanceledOnTouchOutside(true);
        initView();
    }


    private void initView() {
        expandButton = (Button) findViewById(R.id.expand_button);
        dependentButton = (Button) findViewById(R.id.dependent_button);

        expandButton.setOnClickListener(this);
        dependentButton.setOnClickListener(this);


    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.expand_button:
                // The listener gets the dialog while it is still showing, and dismiss runs only
                // after the listener returns.
                listenerExpand.onClick(this);
                this.dismiss();
                break;
            case R.id.dependent_button:
                listenerDependent.onClick(this);
                this.dismiss();
                break;

        }
    }
}
