/*
 * Shows a list of labels with a checkmark per row and lets the user toggle them; the labels, the
 * initial selection array and the title come in through intent extras. Each tap flips both the
 * row's checkmark and the matching entry of the boolean array. Leaving through the top back icon
 * or the back key returns that same array as a result with code 1.
 */
package com.teldevio.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.teldevio.home.R;
import com.teldevio.home.adapter.MultiSelectAdapter;
import com.teldevio.home.app.BaseActivity;
import com.teldevio.home.view.ListViewForScrollView;

public class MultiSelectActivity extends BaseActivity implements
        AdapterView.OnItemClickListener {

    private ListViewForScrollView setting_list;

    ImageView view;
    private String[] listData;
    /**
     * Selection state indexed like listData; updated in place and sent back in requestData.
     */
    private boolean[] list;
    private MultiSelectAdapter adapter;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_select);

        listData = getIntent().getStringArrayExtra(
                getString(R.string.intent_key_list_data));
        // Read as a serializable extra, so the caller must put a boolean[] under this key.
        list = (boolean[]) getIntent().getSerializableExtra(
                getString(R.string.intent_key_select_list));
        title = getIntent().getStringExtra(getString(R.string.intent_key_select_title));

        initUI();
    }


    private void initUI() {
        setTitle(title);
        view = (ImageView) findViewById(R.id.top_back);
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                requestData();
            }
        });
        setting_list = (ListViewForScrollView) findViewById(R.id.setting_list);

        adapter = new MultiSelectAdapter(listData,list);
        setting_list.setAdapter(adapter);
        setting_list.setOnItemClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK){
            // The result is set and finish() called before the default back handling runs.
            requestData();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sends the current selection array back with result code 1 and closes with the slide-out
     * animation.
     */
    public void requestData() {
        Intent okIntent = new Intent();
        okIntent.putExtra(getString(R.string.intent_key_request_data), list);
        setResult(1, okIntent);
        finish();
        overridePendingTransition(R.anim.out_to_left, R.anim.slide_out_right);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        // Takes the current state from the visibility of the checkmark in the row's tag holder,
        // then writes the opposite state to both the view and list[position].
        MultiSelectAdapter.ViewHolder holder = (MultiSelectAdapter.ViewHolder) arg1.getTag();
        if (holder.item_image.getVisibility() == View.VISIBLE) {
            holder.item_image.setVisibility(View.GONE);
            list[position] = false;
        } else {
            holder.item_image.setVisibility(View.VISIBLE);
            list[position] = true;
        }
    }
}
