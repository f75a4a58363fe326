package com.teldevio.home.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.teldevio.home.R;
import com.teldevio.home.adapter.ShareAdapter;
import com.teldevio.home.app.BaseActivity;
import com.teldevio.home.serverAPI.Cache;
import com.teldevio.home.spriteData.CurrentDeviceGroup;
import com.teldevio.home.spriteData.Relationship;
import com.teldevio.home.spriteData.Share;
import com.teldevio.home.utils.ToastUtil;
import com.teldevio.home.view.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * group user list page
 * Lists the managers and players the current group is shared with,
 * and lets the user add or delete them.
 */

public class GroupUserActivity extends BaseActivity implements ShareAdapter.OnUserDelete{
    Context      context;
    @BindView(R.id.top_right_text) TextView    top_right_text;
    ShareAdapter managerAdapter,playerAdapter;           //Adapters for the manager and player lists
     @BindView(R.id.manager_list)     ListViewForScrollView manager_list;
    @BindView(R.id.manager_add) LinearLayout manager_add;
    @BindView(R.id.player_add) LinearLayout player_add;
    List<Share> managerList  = new ArrayList<>();      //Initialization of manager data
    @BindView(R.id.player_list)    ListViewForScrollView player_list;            //Initialization of user data
    List<Share> playerList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {//Setting layout files
        super.onCreate(savedInstanceState);

        //Bind layout file
        setContentView(R.layout.activity_group_user);
        // The bind must come after setContentView, so the views exist, and before initView, which
        // uses the bound fields.
        ButterKnife.bind(this);

        this.context = this;
        initView();
    }

    @Override
    protected void onResume() {                         //Reload the share lists each time the page is shown
        super.onResume();
        // Reloading here shows a share added in GroupUserAddActivity on return. The adapters
        // already exist because initView ran in onCreate.
        initData();
    }


    private void initView(){
        bindExit();
        //UI Initialization
        setTitle(getString(R.string.deviceSettingSharedNav));
        setRightText(getString(R.string.edit), view -> {
            // The mode is read from the label text, and both adapters are switched together.
            if(top_right_text.getText().toString().trim().equals(getString(R.string.edit))){
                top_right_text.setText(getString(R.string.done));
                managerAdapter.openDelete(true);
                playerAdapter.openDelete(true);
            }else{
                top_right_text.setText(getString(R.string.edit));
                managerAdapter.openDelete(false);
                playerAdapter.openDelete(false);
            }
        });   //Binding edit Delete function

        //listView binding instance method
        managerAdapter=new ShareAdapter(managerList,context,this);
        manager_list.setAdapter(managerAdapter);

        //listView binding instance method
        playerAdapter=new ShareAdapter(playerList,context,this);
        player_list.setAdapter(playerAdapter);

         //Add a manager
        manager_add.setOnClickListener(view -> {

                //Create setup pages to add users to groups
                Intent intent = new Intent(context, GroupUserAddActivity.class);
                // The relationship is passed as the enum name, and GroupUserAddActivity parses it
                // with ShareRelationship.valueOf. The constant names in both enums must therefore
                // match.
                intent.putExtra(getString(R.string.key_relationship), Relationship.MANAGER.toString());
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        });

        //Add a player
        player_add.setOnClickListener(view -> {

                //Create setup pages to add users to groups
                Intent intent = new Intent(context, GroupUserAddActivity.class);
                intent.putExtra(getString(R.string.key_relationship), Relationship.PLAYER.toString());
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        });
     }

    private void initData(){
        //Data initialization method
        if(CurrentDeviceGroup.getCurrent()==null){
            // With no current group the lists keep their previous contents.
            return;
        }

        //Data cleaning method
        managerList.clear();
        playerList.clear();
        // Shares with any other relationship appear in neither list.
        for(Share share : Cache.getShares()){
            if(share.relationship==Share.ShareRelationship.MANAGER)
                managerList.add(share);
            else if(share.relationship==Share.ShareRelationship.PLAYER)
                playerList.add(share);
         }
        managerAdapter.notifyDataSetChanged();              //The data set changes, notifying the listView to refresh automatically.
        playerAdapter.notifyDataSetChanged();
    }

    @Override
    public void deleteUser(int position) {
        Share share= Share.get(position);
        // When no share is found, no dialog is shown.
        if(share==null){
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.alertDialogRestrictionsDeleteRestrictionTitle));
        builder.setNegativeButton(getString(R.string.cancel), null);
        // A successful delete reloads both lists. A failure shows the error and leaves the lists
        // unchanged.
        builder.setPositiveButton(getString(R.string.okay), (dialog, which) -> share.destroy(val -> {
            ToastUtil.Show(context, getString(R.string.commonSuccess));
            initData();
        }, volleyError -> ToastUtil.showException(context,volleyError)))
                .show();
    }
}
