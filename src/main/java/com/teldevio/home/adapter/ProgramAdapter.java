/*
 * Shows program names with an edit mode. openSwitch shows the delete and open icons on every row.
 * Tapping a row's delete icon toggles its delete label, and tapping that label reports the row
 * position to the OnsetDelete listener. The two flags given to setOnDelete are passed back
 * unchanged with every callback. The adapter uses the caller's list directly, so the caller
 * removes the program and refreshes the rows itself.
 */
package com.teldevio.home.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldevio.home.R;
import com.teldevio.home.spriteData.Program;

import java.util.List;

public class ProgramAdapter extends BaseAdapter {

    List<Program> programList;
    /**
     * Edit-mode flag, read on every bind. Set it through openSwitch so that visible rows redraw.
     */
    boolean isOpen;
    /**
     * Stored by setOnDelete only to be passed back to the listener with each delete tap.
     */
    boolean isOneTimeProgram = false;
    boolean isBackupProgram = false;
    Context context;
    private OnsetDelete Onclick = null;

    public ProgramAdapter(List<Program> programList, Context ctx) {
        this.programList = programList;
        this.context = ctx;

    }

    @Override
    public int getCount() {
        return programList.size();
    }

    /**
     * No item object or stable id is exposed: getItem is always null and getItemId always 0.
     * Callers use the position against their own list.
     */
    @Override
    public Object getItem(int position) {

        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder tag = null;
        if (convertView != null) {
            tag = (ViewHolder) convertView.getTag();
        } else {
            tag = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_list_adapter, null);
            tag.item_text = (TextView) convertView
                    .findViewById(R.id.item_text);
            tag.item_delete_text = (TextView) convertView
                    .findViewById(R.id.item_delete_text);
            tag.item_delete_image = (ImageView) convertView
                    .findViewById(R.id.item_delete_image);
            tag.item_open_image = (ImageView) convertView
                    .findViewById(R.id.item_open_image);
            convertView.setTag(tag);
        }

        tag.item_text.setText(programList.get(position).name);
        if (isOpen) {
            tag.item_delete_image.setVisibility(View.VISIBLE);
            tag.item_open_image.setVisibility(View.VISIBLE);
        } else {
            tag.item_delete_image.setVisibility(View.GONE);
            tag.item_open_image.setVisibility(View.GONE);
        }

        // The delete label is hidden on every bind. A recycled row then carries no other row's
        // pending confirmation, and openSwitch clears all confirmations through
        // notifyDataSetChanged.
        tag.item_delete_text.setVisibility(View.GONE);

        // Both listeners are replaced on every bind, so they act on this holder and on the
        // position just bound.
        final ViewHolder holderRef = tag;
        tag.item_delete_image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The first tap shows the label and the next tap hides it again.
                if (holderRef.item_delete_text.getVisibility() == View.VISIBLE) {
                    holderRef.item_delete_text.setVisibility(View.GONE);
                } else {
                    holderRef.item_delete_text.setVisibility(View.VISIBLE);
                }
            }
        });

        tag.item_delete_text.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Does nothing until setOnDelete has supplied a listener.
                if (Onclick != null) {
                    Onclick.onClickButton(position, isOneTimeProgram, isBackupProgram);
                }
            }
        });

        return convertView;
    }

    public void openSwitch(boolean check) {
        isOpen = check;
        notifyDataSetChanged();
    }

    public void setOnDelete(OnsetDelete al, boolean isOneTimeProgram, boolean isBackupProgram) {
        Onclick = al;
        this.isOneTimeProgram = isOneTimeProgram;
        this.isBackupProgram = isBackupProgram;
    }

    /**
     * Receives the tapped row's position together with the two flags given to setOnDelete.
     */
    public interface OnsetDelete {
        void onClickButton(int position, boolean isOneTimeProgram, boolean isBackupProgram);
    }

    private class ViewHolder {
        TextView item_text;
        TextView item_delete_text;
        ImageView item_delete_image;
        ImageView item_open_image;
    }
}
