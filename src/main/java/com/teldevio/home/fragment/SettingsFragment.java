/*
 * Builds the settings screen for the current device group, showing or hiding each row by the
 * group's state and the user's role. onCreateView inflates and binds the layout, registers with
 * EventBus and attaches this fragment as the click handler of the rows. On every onResume, and on
 * certain EventBus messages, initView runs and then initData. initView caches
 * CurrentDeviceGroup.getCurrent() and its master device in fields and sets row visibility from
 * zone count, setup status, virtual flag, user role and share relationship. initData then fills
 * the labels from those cached fields, and onClick opens the activity behind the tapped row,
 * reading the same cached group.
 */
package com.teldevio.home.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.teldevio.home.R;
import com.teldevio.home.SpriteConfig;
import com.teldevio.home.activity.AboutActivity;
import com.teldevio.home.activity.AccountActivity;
import com.teldevio.home.activity.AddressActivity;
import com.teldevio.home.activity.DeviceDetailsActivity;
import com.teldevio.home.activity.DevicesActivity;
import com.teldevio.home.activity.GroupUserActivity;
import com.teldevio.home.activity.PlantSelectActivity;
import com.teldevio.home.activity.ProgramsActivity;
import com.teldevio.home.activity.RegulationActivity;
import com.teldevio.home.activity.RestrictionsActivity;
import com.teldevio.home.activity.SensorsActivity;
import com.teldevio.home.activity.SettingPreferencesActivity;
import com.teldevio.home.activity.SubscriptionActivity;
import com.teldevio.home.activity.SupportProductListActivity;
import com.teldevio.home.activity.WeatherProviderActivity;
import com.teldevio.home.activity.WebSupportActivity;
import com.teldevio.home.activity.ZoneDetailsActivity;
import com.teldevio.home.activity.ZonesActivity;
import com.teldevio.home.spriteData.CurrentDeviceGroup;
import com.teldevio.home.spriteData.Device;
import com.teldevio.home.spriteData.MessageEvent;
import com.teldevio.home.spriteData.Share;
import com.teldevio.home.spriteData.User;
import com.teldevio.home.spriteData.Zone;
import com.teldevio.home.utils.SpriteUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingsFragment extends Fragment implements View.OnClickListener{
	/**
	 * Tag for the message logged on each EventBus event.
	 */
	private static final String TAG="SettingsFragment";

	/**
	 * The view fields below are filled when onCreateView calls ButterKnife.bind and set back to
	 * null by unbind in onDestroyView, so they may only be touched while the fragment's view
	 * exists.
	 */
	@BindView(R.id.setting_controller)
	RelativeLayout setting_controller;
	@BindView(R.id.setting_location)
	RelativeLayout setting_location;
	@BindView(R.id.setting_weather)
	RelativeLayout setting_weather;
	@BindView(R.id.setting_sensor)
	RelativeLayout setting_sensor;
	@BindView(R.id.setting_plant_data)
	RelativeLayout setting_plant_data;
	@BindView(R.id.setting_zones)
	RelativeLayout setting_zones;
	/**
	 * Container of the device-dependent rows; it is hidden when there is no current group, and
	 * initVisible shows it again on the next refresh.
	 */
	@BindView(R.id.setting_has_device)
	LinearLayout setting_has_device;
	@BindView(R.id.setting_garden)
	RelativeLayout setting_garden;
	@BindView(R.id.setting_program)
	RelativeLayout setting_program;
	@BindView(R.id.setting_restriction)
	RelativeLayout setting_restriction;
	@BindView(R.id.setting_regulation)
	RelativeLayout setting_regulation;
	@BindView(R.id.setting_preference)
	RelativeLayout setting_preference;
	@BindView(R.id.setting_support)
	RelativeLayout setting_support;
	@BindView(R.id.setting_account)
	RelativeLayout setting_account;
	@BindView(R.id.setting_about)
	RelativeLayout setting_about;
	@BindView(R.id.setting_shares)
	RelativeLayout setting_shares;
	@BindView(R.id.setting_group_owner)
	RelativeLayout setting_group_owner;
	@BindView(R.id.setting_subscribe)
	RelativeLayout setting_subscribe;
	@BindView(R.id.setting_refer)
	RelativeLayout setting_refer;



	/**
	 * Shows enabled zones over all zones, for example "3/5".
	 */
	@BindView(R.id.zones_number)
	TextView zones_number;
	@BindView(R.id.device_image)
	ImageView device_image;
	@BindView(R.id.device_title)
	TextView device_title;
	@BindView(R.id.device_name_text)
	TextView device_name_text;
	@BindView(R.id.location_text)
	TextView location_text;
	@BindView(R.id.top_title)
	TextView top_title;
	@BindView(R.id.top_background)
	RelativeLayout top_background;
	@BindView(R.id.program_text)
	TextView program_text;
	@BindView(R.id.owner_name)
	TextView owner_name;
	@BindView(R.id.account_name)
	TextView account_name;


	/**
	 * Visible for owners and managers; hidden for players, whose garden row is also disabled.
	 */
	@BindView(R.id.garden_image2)
    ImageView garden_image2;




	/**
	 * Captured in onCreateView and used to build intents and look up colours.
	 */
	Context context;

	/**
	 * Set by initView from the current group and null when there is none; initData and
	 * permissionSetting read it and depend on that refresh having run first.
	 */
	private Device masterDevice;
	/**
	 * Replaced on every initView, so onClick acts on the group as of the last refresh, not on
	 * whatever is current at the moment of the tap.
	 */
	private CurrentDeviceGroup currentDeviceGroup;

	/**
	 * Returned by ButterKnife.bind and released once in onDestroyView.
	 */
	private Unbinder unbinder;

	/**
	 * initListener must run after bind, since it uses the bound fields. The EventBus registration
	 * here is paired with the unregister in onDestroyView, because EventBus refuses to register
	 * the same subscriber twice when the view is created again.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.fragment_setting,container,false);
		SpriteUtils.setStatusBarUpper(getActivity(),R.color.colorPrimary);
		unbinder=ButterKnife.bind(this,view);
		context=getContext();
		EventBus.getDefault().register(this);
        initListener();
		return view;
	}
	/**
	 * Showing a fragment with a hide/show transaction does not call onResume, so the status bar
	 * colour is reapplied here each time the fragment becomes visible; hiding it changes nothing.
	 */
	@Override
	public void onHiddenChanged(boolean hidden){
		super.onHiddenChanged(hidden);
		if(!hidden){
			SpriteUtils.setStatusBarUpper(getActivity(),R.color.colorPrimary);
		}
	}
	/**
	 * Refreshing on every resume lets changes made in a child activity appear on return. initView
	 * must come before initData, because initData reads the group and master device that initView
	 * stores.
	 */
	@Override
	public void onResume(){
		super.onResume();
		initView();
		initData();
	}
	/**
	 * Undoes onCreateView: the bound views are released, and the fragment stops receiving events
	 * that would otherwise touch the now-null fields.
	 */
	@Override
	public void onDestroyView(){
		super.onDestroyView();
		unbinder.unbind();
		EventBus.getDefault().unregister(this);
	}
	/**
	 * Runs on the main thread, so views can be updated directly. Only the three listed messages
	 * trigger the same refresh as onResume; any other message is only logged.
	 */
	@Subscribe(threadMode=ThreadMode.MAIN)
	public void onMoonEvent(MessageEvent event){
		String message=event.getMessage();
		Log.i(TAG,message);
		if(message.equals(getString(R.string.intent_need_load_all_view))
		  ||message.equals(getString(R.string.key_all_data_reload))
		  ||message.equals(getString(R.string.intent_key_add_device))){
			initView();
			initData();
		}
	}

	/**
	 * Fills labels from the cached fields. With no group, masterDevice is null and only the
	 * account name is set. Valve timers and controllers each get their own icon and a singular or
	 * plural title, and the device name is written only when the group has exactly one device.
	 */
	private void initData(){
		if(masterDevice!=null){
			if(masterDevice.category==Device.DeviceCategory.VALVE_TIMER){
				device_image.setImageResource(R.drawable.icon_valve_small);
				if(currentDeviceGroup.device_num==1){
					device_title.setText(R.string.settingValveCell);
					device_name_text.setText(masterDevice.name);
				}else{
					device_title.setText(R.string.settingValvesCell);
				}
			}else{
				if(currentDeviceGroup.device_num==1){
					device_title.setText(R.string.settingControllerCell);
					device_name_text.setText(masterDevice.name);
				}else{
					device_title.setText(R.string.settingControllersCell);
				}
				device_image.setImageResource(R.drawable.setting_controller);
			}
			location_text.setText(currentDeviceGroup.setting.address.city);
			List allZones=Zone.get();
			List enabledZones=Zone.getEnabledZones();
			// Enabled and total zone counts come from the Zone lookups; 3 enabled out of 5 gives
			// "3/5".
			zones_number.setText(enabledZones.size()+"/"+allZones.size());
			owner_name.setText(currentDeviceGroup.user_name);
		}
		// TextUtils.isEmpty is true for null as well as "", so in either case the previous account
		// name stays on screen.
		if(!TextUtils.isEmpty(User.getName())) account_name.setText(User.getName());
	}


	/**
	 * The steps below only hide views or set them explicitly, so their order decides the result. A
	 * later step overrides an earlier one, and permissionSetting runs last so its role rules win.
	 */
	private void initView(){
		top_title.setText(R.string.navigationSettingsBarTitle);
		top_background.setBackgroundColor(ContextCompat.getColor(context,R.color.colorPrimary));
		// Starts each refresh from the same baseline, so that rows hidden for a previous group or
		// state reappear when they apply again.
		initVisible();
        currentDeviceGroup=CurrentDeviceGroup.getCurrent();
        // With no group, the whole device section is hidden and masterDevice is cleared so
        // initData skips it; permissionSetting is skipped because it needs a group.
        if(currentDeviceGroup==null){
            setting_has_device.setVisibility(View.GONE);
            masterDevice=null;
            return;
        }
        masterDevice=currentDeviceGroup.getMasterDevice();
		// A single-zone group gets the garden row, which opens that zone directly; otherwise the
		// zones list row is shown.
		if(currentDeviceGroup.zone_num==1){
			setting_garden.setVisibility(View.VISIBLE);
			setting_zones.setVisibility(View.GONE);
		}else{
			setting_garden.setVisibility(View.GONE);
			setting_zones.setVisibility(View.VISIBLE);
		}
		// A device still in setup loses these rows even if the zone-count step just made one of
		// them visible.
		if(masterDevice.status==Device.DeviceStatus.SETUP){
			setting_sensor.setVisibility(View.GONE);
			setting_zones.setVisibility(View.GONE);
			setting_garden.setVisibility(View.GONE);
			setting_preference.setVisibility(View.GONE);
			setting_program.setVisibility(View.GONE);
			setting_restriction.setVisibility(View.GONE);
		}
		// Virtual devices lose more rows, and their program row is relabelled as reminders. The
		// plant data row is set in both branches, because initVisible does not reset it.
		if(masterDevice.virtual){
			setting_controller.setVisibility(View.GONE);
			setting_zones.setVisibility(View.GONE);
			setting_garden.setVisibility(View.GONE);
			setting_preference.setVisibility(View.GONE);
			program_text.setText(R.string.settingRemindersCell);
			setting_restriction.setVisibility(View.GONE);
            setting_plant_data.setVisibility(View.VISIBLE);
		}else{
			program_text.setText(R.string.settingProgramsCell);
            setting_plant_data.setVisibility(View.GONE);
        }

        // Corporation users lose the support, account, about and refer rows.
        if(User.getRole()==User.UserRole.CORPORATION){
            setting_support.setVisibility(View.GONE);
            setting_account.setVisibility(View.GONE);
            setting_about.setVisibility(View.GONE);
            setting_refer.setVisibility(View.GONE);
        }
		// The subscription row appears only when the device has a next charge and the user owns
		// the group.
		if(masterDevice.device_sub.next_charge!=null&&currentDeviceGroup.relationship()== Share.ShareRelationship.OWNER) setting_subscribe.setVisibility(View.VISIBLE);
		else setting_subscribe.setVisibility(View.GONE);
		permissionSetting();
	}
	/**
	 * Applies the share relationship. Players lose the editing rows. Managers lose only sharing.
	 * Any other relationship is treated as the owner. For example, a manager on a non-virtual
	 * device sees the group owner row, has an enabled garden row and has no shares row.
	 */
	private void permissionSetting(){
		if(currentDeviceGroup.relationship()==Share.ShareRelationship.PLAYER){
            setting_preference.setVisibility(View.GONE);
            setting_regulation.setVisibility(View.GONE);
            setting_restriction.setVisibility(View.GONE);
            setting_shares.setVisibility(View.GONE);
            garden_image2.setVisibility(View.GONE);
            // A disabled view does not deliver clicks, so a player still sees the garden row but
            // cannot open zone details from it.
            setting_garden.setEnabled(false);
            if(masterDevice.virtual) setting_group_owner.setVisibility(View.GONE);
            else setting_group_owner.setVisibility(View.VISIBLE);
        } else if(currentDeviceGroup.relationship()==Share.ShareRelationship.MANAGER){
            setting_shares.setVisibility(View.GONE);
            setting_garden.setEnabled(true);
            garden_image2.setVisibility(View.VISIBLE);
            if(masterDevice.virtual) setting_group_owner.setVisibility(View.GONE);
            else setting_group_owner.setVisibility(View.VISIBLE);
        }else{ // if is owner
            setting_group_owner.setVisibility(View.GONE);
            setting_garden.setEnabled(true);
            garden_image2.setVisibility(View.VISIBLE);
            // Only an owner of a device that is out of setup and not virtual can open sharing.
            if(masterDevice.status!=Device.DeviceStatus.SETUP&&!masterDevice.virtual) setting_shares.setVisibility(View.VISIBLE);
            else setting_shares.setVisibility(View.GONE);
        }
	}
	/**
	 * Makes visible again the rows that later steps in initView may hide.
	 */
	private void initVisible(){
		setting_has_device.setVisibility(View.VISIBLE);
		setting_location.setVisibility(View.VISIBLE);
		setting_weather.setVisibility(View.VISIBLE);
		setting_controller.setVisibility(View.VISIBLE);
		setting_sensor.setVisibility(View.VISIBLE);
		setting_zones.setVisibility(View.VISIBLE);
		setting_garden.setVisibility(View.VISIBLE);
		setting_program.setVisibility(View.VISIBLE);
		setting_restriction.setVisibility(View.VISIBLE);
		setting_preference.setVisibility(View.VISIBLE);
		setting_regulation.setVisibility(View.VISIBLE);
	}

	/**
	 * One listener serves every row; onClick tells the rows apart by view id.
	 */
	private void initListener(){
		setting_controller.setOnClickListener(this);
		setting_location.setOnClickListener(this);
		setting_weather.setOnClickListener(this);
		setting_sensor.setOnClickListener(this);
		setting_zones.setOnClickListener(this);
		setting_garden.setOnClickListener(this);
		setting_program.setOnClickListener(this);
		setting_restriction.setOnClickListener(this);
		setting_regulation.setOnClickListener(this);
		setting_preference.setOnClickListener(this);
		setting_support.setOnClickListener(this);
		setting_account.setOnClickListener(this);
		setting_about.setOnClickListener(this);
		setting_subscribe.setOnClickListener(this);
		setting_refer.setOnClickListener(this);
		setting_shares.setOnClickListener(this);
        setting_plant_data.setOnClickListener(this);
	}
	/**
	 * Each case opens an activity and then applies the slide-in transition; the refer case opens
	 * its page without the transition.
	 */
	@Override
	public void onClick(View view){
		switch(view.getId()){
			case R.id.setting_account:
				Intent intent1=new Intent(context, AccountActivity.class);
				startActivity(intent1);
				getActivity().overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
				break;
			case R.id.setting_restriction:
				Intent intent2=new Intent(context, RestrictionsActivity.class);
				startActivity(intent2);
				getActivity().overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
				break;
			case R.id.setting_preference:
				Intent intent3=new Intent(context, SettingPreferencesActivity.class);
				startActivity(intent3);
				getActivity().overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
				break;
			case R.id.setting_controller:
				// With one device the details screen opens directly; with several, the device list
				// opens.
				if(currentDeviceGroup.device_num==1) {
					Intent intent = new Intent(context, DeviceDetailsActivity.class);
					intent.putExtra(getString(R.string.intent_key_common_device_id),CurrentDeviceGroup.getCurrent().id);
					startActivity(intent);
				}else {
					Intent intent = new Intent(context, DevicesActivity.class);
					startActivity(intent);
				}
				getActivity().overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
				break;
			case R.id.setting_regulation:
				Intent intent5=new Intent(context, RegulationActivity.class);
				startActivity(intent5);
				getActivity().overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
				break;
			case R.id.setting_support:
				Intent intent6=new Intent(context, SupportProductListActivity.class);
				startActivity(intent6);
				getActivity().overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
				break;
			case R.id.setting_program:
				Intent intent7=new Intent(context, ProgramsActivity.class);
				startActivity(intent7);
                getActivity().overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
				break;
			case R.id.setting_location:
				Intent intent8=new Intent(context, AddressActivity.class);
				startActivity(intent8);
				getActivity().overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
				break;
			case R.id.setting_sensor:
				Intent intent9=new Intent(context, SensorsActivity.class);
				startActivity(intent9);
				getActivity().overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
				break;
			case R.id.setting_weather:
                Intent i = new Intent(context, WeatherProviderActivity.class);
                // Passes the group's current weather source name to the provider screen.
                i.putExtra(getString(R.string.key_weather_provider),currentDeviceGroup.setting.weather_src.getName());
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
				break;
			case R.id.setting_about:
				Intent intent10=new Intent(context, AboutActivity.class);
				startActivity(intent10);
				getActivity().overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
				break;
			case R.id.setting_zones:
				Intent intent11=new Intent(context, ZonesActivity.class);
				startActivity(intent11);
				getActivity().overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
				break;
			case R.id.setting_garden:
				Intent intent12=new Intent(context, ZoneDetailsActivity.class);
				// The garden row is shown only when zone_num is 1, so the first zone of the group
				// is its only zone.
				intent12.putExtra("zone_id",currentDeviceGroup.getZones().get(0).id);
				startActivity(intent12);
				getActivity().overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
				break;
			case R.id.setting_shares:
				Intent intent13=new Intent(context, GroupUserActivity.class);
				startActivity(intent13);
				getActivity().overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
				break;
            case R.id.setting_plant_data:
                Intent intent14=new Intent(context, PlantSelectActivity.class);
                intent14.putExtra("show", true);
                startActivity(intent14);
                getActivity().overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
                break;
            case R.id.setting_subscribe:
                Intent intent15=new Intent(context, SubscriptionActivity.class);
                startActivity(intent15);
                getActivity().overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
                break;
            case R.id.setting_refer:
                Intent intent17=new Intent(context, WebSupportActivity.class);
                // The refer URL is built by formatting the string resource with
                // SpriteConfig.domain.
                intent17.putExtra(getString(R.string.support_intent_key_url),String.format(getString(R.string.setting_url_refer),SpriteConfig.domain));
                startActivity(intent17);
                break;
		}
	}
}
