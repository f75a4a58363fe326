/*
 * Lists the users a device is shared with, showing name and email, with a delete mode switched by
 * openDelete. In delete mode each row shows an image. Tapping the image toggles a delete text, and
 * tapping that text passes the share's id to the OnUserDelete callback given in the constructor.
 * ButterKnife finds the row views once per inflated row.
 */
package com.teldevio.home.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.teldevio.home.R;
import com.teldevio.home.spriteData.Share;

import java.util.List;

public class ShareAdapter extends BaseAdapter{
    List<Share> shareList;
    Context context;
    boolean isDeleteOpen = false;
    private ShareAdapter.OnUserDelete onUserDelete;
    public ShareAdapter(List<Share> list,Context context,ShareAdapter.OnUserDelete onUserDelete){
        this.shareList = list;
        this.context = context;
        this.onUserDelete=onUserDelete;
    }
    @Override
    public int getCount() {
        return shareList.size();
    }

    @Override
    public Object getItem(int position) {
        return shareList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids come from the share id, so a row's id follows its share rather than its
        // position.
        return shareList.get(position).id;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_share, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if(isDeleteOpen){
            holder.imageView.setVisibility(View.VISIBLE);
        }else{
            holder.imageView.setVisibility(View.GONE);
        }
        // Reset on every bind so a recycled row starts with its delete text hidden.
        holder.delete_text.setVisibility(View.GONE);
        // Captured per bind so the delete listener reports the share shown now.
        final Share share = shareList.get(position);
        holder.name_text.setText(share.name);
        holder.email_text.setText(share.email);

        holder.imageView.setOnClickListener(v->{
            if (holder.delete_text.getVisibility()==View.VISIBLE){
                holder.delete_text.setVisibility(View.GONE);
            }else{
                holder.delete_text.setVisibility(View.VISIBLE);
            }
        });
        holder.delete_text.setOnClickListener(v->{
            if(onUserDelete!=null){
                // Passes the share id, not the row position.
                onUserDelete.deleteUser(share.id);
            }
        });
        return convertView;
    }
    /**
     * Redraws every row so the image visibility follows the new flag.
     */
    public void openDelete(boolean is){
        isDeleteOpen = is;
        notifyDataSetChanged();
    }

    public class ViewHolder{
        @BindView(R.id.item_device_user_image)
        ImageView imageView;
        @BindView(R.id.item_device_user_name)
        TextView name_text;
        @BindView(R.id.item_device_user_email)
        TextView email_text;
        @BindView(R.id.item_device_user_delete)
        TextView delete_text;
        public ViewHolder(View view){
            // Fills the @BindView fields from view; runs once per inflated row.
            ButterKnife.bind(this,view);
        }
    }

    public interface OnUserDelete {
        void deleteUser(int userId);
    }
}
