/*
 * Drives one page of a multi-page product installation wizard, where each page is a new instance
 * of this activity started with the next page number and the installation type as intent extras.
 * onCreate reads those extras, initShow fills the page from InstallControllerData and runs that
 * page's own setup, and the setup button's handler decides where the wizard goes next. On the
 * device Wi-Fi page the activity either scans for and connects to the product over Bluetooth LE or
 * hands the lookup to InstallationControllerPM, which answers through the
 * InstallationControllerView methods implemented here. On the confirm page an MQTT callback and a
 * background poller wait together for up to sixty one-second ticks: the product's network status
 * report brings up the success screen, while running out of ticks brings up the failure screen
 * with a retry. Exit paths go home, to a user manual, or on to zone or sensor setup, mostly with
 * FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.teldevio.home.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.teldevio.home.R;
import com.teldevio.home.app.InstallBaseActivity;
import com.teldevio.home.presenterimpl.InstallationControllerPM;
import com.teldevio.home.presenterimpl.InstallationControllerView;
import com.teldevio.home.serverAPI.MqttAPI;
import com.teldevio.home.serverAPI.MqttConnection;
import com.teldevio.home.spriteData.CurrentDeviceGroup;
import com.teldevio.home.spriteData.Device;
import com.teldevio.home.spriteData.DeviceGroup;
import com.teldevio.home.spriteData.MessageEvent;
import com.teldevio.home.spriteData.ProductType;
import com.teldevio.home.spriteData.Sensor;
import com.teldevio.home.spriteData.User;
import com.teldevio.home.utils.CustomAlertDialog;
import com.teldevio.home.utils.InstallControllerData;
import com.teldevio.home.utils.MyExecutorService;
import com.teldevio.home.utils.SpriteUtils;
import com.teldevio.home.utils.ble.BluetoothClientBLEV2Adapter;
import com.teldevio.home.utils.ble.bean.BLEDevice;
import com.teldevio.home.utils.ble.originV2.BluetoothClient;
import com.teldevio.home.utils.ble.originV2.BluetoothLeInitialization;
import com.teldevio.home.view.InstallGroupDialog;
import com.teldevio.home.view.PromptDialog;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.Serializable;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class InstallationControllerActivity extends InstallBaseActivity implements InstallationControllerView, View.OnClickListener {
	/**
	 * Log tag for the BLE and MQTT callbacks; the status poller logs under its own literal tag
	 * instead.
	 */
	private String TGA = "installControllerACT";


	private Button button_setup, noButton;
	private TextView installText, numPage;
	private RelativeLayout re_button_setup;
	private ImageView installImage, errorHelp;
	private ImageButton back, finish, help;
	private TextView backText, addDeviceText;
	private InstallationControllerPM installationControllerPM;
	/**
	 * Outcome of the confirm page: false once the poller gives up, true once the product's status
	 * report arrives. It is null until then, but the setup button on that page stays hidden until
	 * one of those two paths has set it, so setupButtonClicked never unboxes a null here.
	 */
	private Boolean isCorrectWifi;
	Context context;
	/**
	 * Same object as this; the anonymous callbacks and runnables use it to post work to the main
	 * thread with runOnUiThread.
	 */
	private InstallationControllerActivity installationControllerActivity;
	/**
	 * Static handle on the most recently created page; each new page of the wizard overwrites it
	 * in onCreate.
	 */
	public static InstallationControllerActivity instance;
	/**
	 * Wizard page number from the intent, 1 when absent; it is compared with
	 * InstallControllerData.InstallSetup values to pick the page's content and the behaviour of
	 * both buttons.
	 */
	private int pageNo;
	/**
	 * Parsed from the step-type extra in onCreate; before a retry from the confirm page it may be
	 * switched to its repeat-install variant.
	 */
	private InstallControllerData.InstallationType installationType;
	/**
	 * Serial of the product being confirmed, read from the extras only on the confirm page; it
	 * selects the MQTT topic and the status requests the poller sends.
	 */
	private String newSerial;
	ProgressDialog pd;
	/**
	 * Sensor id from the confirm page's extras; on the other pages it stays 0 but is still
	 * forwarded by gotoNextSetup.
	 */
	private int sensorId;
	/**
	 * Location extra, read only for irrigationDevice, valve, irrigationBleDevice and standalone,
	 * and handed on to InformationFromControllerActivity; for other types it stays null.
	 */
	private String mLocationInfoStr;

	/**
	 * Written by the BLE connect and search callbacks and read by the SearchAndConnectProductBle
	 * thread, which keeps waiting only while the value is connectingProductBle.
	 */
	private int connectBleStatus;
	private final int disConnectProductBle = 0, connectingProductBle = 1, connectedProductBle = 2;

	/**
	 * Created in initShow only on the device Wi-Fi page and only for BLE types; the BLE branches
	 * of setupButtonClicked and connectBluetooth expect it to be set.
	 */
	public BluetoothClient bleClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_installation_controller);

		this.context = this;
		this.installationControllerActivity = InstallationControllerActivity.this;
		instance = this;

		Intent intent = getIntent();

		// Without a page-number extra the activity starts as page 1.
		pageNo = intent.getIntExtra(getString(R.string.intent_key_page_num), 1);

		String fromWhere = intent.getStringExtra(getString(R.string.intent_key_step_type));
		// valueOf needs the exact name of an InstallationType constant; a missing extra or an
		// unknown name throws, and the page does not open.
		installationType = InstallControllerData.InstallationType.valueOf(fromWhere);

		if (installationType == InstallControllerData.InstallationType.irrigationDevice
				|| installationType == InstallControllerData.InstallationType.valve
				|| installationType == InstallControllerData.InstallationType.irrigationBleDevice
				|| installationType == InstallControllerData.InstallationType.standalone) {
			mLocationInfoStr = intent.getStringExtra(getString(R.string.intent_key_location));
		}

		// Device info is expected only after the first page and only for controller and valve
		// types, while sensor info is read on every page for sensor types. If the extra is absent,
		// the field's empty default is replaced by null.
		if (pageNo > 1 && (installationType.getProductType() == ProductType.CONTROLLER || installationType.getProductType() == ProductType.VALVE)) {
			newDeviceInfo = (Device) intent.getSerializableExtra(getString(R.string.intent_key_device));
		}

		if (installationType.getProductType() == ProductType.SENSOR) {
			newSensorInfo = (Sensor) intent.getSerializableExtra(getString(R.string.intent_key_sensor));
		}
		// initView has to run first because initShow writes to the views it looks up; initShow may
		// already call setupButtonClicked on the BLE Wi-Fi page, before initListener wires up the
		// buttons.
		initView();
		initShow();
		initListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void initView() {
		button_setup = findViewById(R.id.button_setup);
		noButton = findViewById(R.id.noButton);
		installText = findViewById(R.id.install_text);
		numPage = findViewById(R.id.page_num);
		re_button_setup = findViewById(R.id.re_button_setup);
		installImage = findViewById(R.id.install_image);
		backText = findViewById(R.id.top_back_text);
		back = findViewById(R.id.top_back);
		errorHelp = findViewById(R.id.install_error_help);
		help = findViewById(R.id.add_device_help);
		finish = findViewById(R.id.top_finish_all);
		addDeviceText = findViewById(R.id.add_device_text);

		// The help button starts hidden while close-all and back are shown; initShow later
		// relabels the back text on the first page and hides back on the confirm page.
		help.setVisibility(View.GONE);
		finish.setVisibility(View.VISIBLE);
		back.setVisibility(View.VISIBLE);
		backText.setText(getString(R.string.commonBack));
		addDeviceText.setVisibility(View.GONE);
	}

	private void initListener() {
		button_setup.setOnClickListener(this);
		noButton.setOnClickListener(this);
		errorHelp.setOnClickListener(this);
		finish.setOnClickListener(this);
		back.setOnClickListener(this);
		backText.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Dialog dialog;
		// One click handler for every registered view, chosen by view id.
		switch (v.getId()) {
			case R.id.button_setup:
				setupButtonClicked();
				break;
			case R.id.add_device_help:
				startActivity(new Intent(InstallationControllerActivity.this, WebActivity.class));
				break;
			case R.id.noButton:
				// On the device Wi-Fi page the secondary button opens the system Bluetooth
				// settings for BLE types and the Wi-Fi settings for all other types.
				if (pageNo == InstallControllerData.InstallSetup.deviceWifiController.toValue()) {
					if (installationType.isBleDevice()) {
						startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
					} else {
						startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
					}

				} else if (pageNo == InstallControllerData.InstallSetup.beginToAddDevice.toValue()) {
					// On the first page the secondary button is only visible when the current
					// group holds the same product line (see ifSameProduct). Every path here moves
					// to InformationFromControllerActivity at pageNo + 1 with the new-group flag
					// false. With more than one device, the expand flag is false for ORGANIZE
					// groups and true otherwise.
					CurrentDeviceGroup group = CurrentDeviceGroup.getCurrent();
					if (group != null) {
						if (group.device_num > 1) {
							Intent infoIntent = new Intent(InstallationControllerActivity.this, InformationFromControllerActivity.class);
							infoIntent.putExtra(getString(R.string.intent_key_step_type), installationType.toString());
							infoIntent.putExtra(getString(R.string.intent_key_page_num), pageNo + 1);
							infoIntent.putExtra(getString(R.string.intent_key_location), mLocationInfoStr);
							if (group.group_type == DeviceGroup.GroupType.ORGANIZE) {
								infoIntent.putExtra(getString(R.string.intent_key_is_expand), false);
							} else {
								infoIntent.putExtra(getString(R.string.intent_key_is_expand), true);
							}
							infoIntent.putExtra(getString(R.string.intent_key_is_new_group), false);
							startActivity(infoIntent);
							InstallationControllerActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
						} else {
							// With a single device the user chooses in a dialog: its first
							// listener sends expand true, its second sends expand false, with all
							// other extras the same.
							dialog = new InstallGroupDialog(context, new PromptDialog.OnCloseListener() {
								@Override
								public void onClick(Dialog dialog) {
									Intent group_intent = new Intent(InstallationControllerActivity.this, InformationFromControllerActivity.class);
									group_intent.putExtra(getString(R.string.intent_key_step_type), installationType.toString());
									group_intent.putExtra(getString(R.string.intent_key_page_num), pageNo + 1);

									group_intent.putExtra(getString(R.string.intent_key_location), mLocationInfoStr);

									group_intent.putExtra(getString(R.string.intent_key_is_expand), true);
									group_intent.putExtra(getString(R.string.intent_key_is_new_group), false);
									startActivity(group_intent);
									InstallationControllerActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
								}
							}, new PromptDialog.OnCloseListener() {
								@Override
								public void onClick(Dialog dialog) {
									Intent device_intent = new Intent(InstallationControllerActivity.this, InformationFromControllerActivity.class);
									device_intent.putExtra(getString(R.string.intent_key_step_type), installationType.toString());
									device_intent.putExtra(getString(R.string.intent_key_page_num), pageNo + 1);

									device_intent.putExtra(getString(R.string.intent_key_location), mLocationInfoStr);

									device_intent.putExtra(getString(R.string.intent_key_is_expand), false);
									device_intent.putExtra(getString(R.string.intent_key_is_new_group), false);
									startActivity(device_intent);
									InstallationControllerActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
								}
							});
							dialog.show();
						}
					}
				}
				break;
			case R.id.install_error_help:
					// Explains how to recover from a failed confirmation; the icon that opens it
					// is made visible only by errorAddDevice.
					Dialog errorHelpDialog = new PromptDialog(context, R.style.dialog, -1, getString(R.string.dialogHowToFix), getString(R.string.installationConfirmHelp), new PromptDialog.OnCloseListener() {
						@Override
						public void onClick(Dialog dialog) {
							dialog.dismiss();
						}
					});
					errorHelpDialog.show();

				break;
			case R.id.top_back:
				// Back only finishes this page; the page that started it was not finished, so it
				// is shown again.
				InstallationControllerActivity.this.finish();
				InstallationControllerActivity.this.overridePendingTransition(R.anim.out_to_left, R.anim.slide_out_right);
				break;
			case R.id.top_finish_all:
				// Close-all: password-change flows return to their controller or sensor screen.
				// Install flows go home while on the beginToAddDevice, deviceWifiController or
				// confirmHasDeviceWifi page, and take the manual or sensor exit on any later page.
				// Types not listed do nothing.
				switch (installationType) {
					case changeDeviceWifiPassword:
					case changeValveWifiPassword:
					case changeBleDeviceWifiPassword:
						backToControllerAct();
						break;
					case changeSensorWifiPassword:
						backToSensorAct();
						break;

					case repeatInstallDevice:
					case irrigationDevice:
					case repeatInstallBleDevice:
					case irrigationBleDevice:
					case repeatInstallValve:
					case valve:
						if (pageNo == InstallControllerData.InstallSetup.beginToAddDevice.toValue() ||
								pageNo == InstallControllerData.InstallSetup.deviceWifiController.toValue() ||
								pageNo == InstallControllerData.InstallSetup.confirmHasDeviceWifi.toValue()) {
							backHomeFragment();
						} else {
							gotoUserManual();
						}
						break;
					case plantSensor:
					case repeatInstallSensor:
					case standalone:
						if (pageNo == InstallControllerData.InstallSetup.beginToAddDevice.toValue() ||
								pageNo == InstallControllerData.InstallSetup.deviceWifiController.toValue() ||
								pageNo == InstallControllerData.InstallSetup.confirmHasDeviceWifi.toValue()) {
							backHomeFragment();
						} else {
							installSensorBack();
						}
						break;
				}
				break;
			case R.id.top_back_text:
				InstallationControllerActivity.this.finish();
				InstallationControllerActivity.this.overridePendingTransition(R.anim.out_to_left, R.anim.slide_out_right);
				break;
		}
	}

	private void connectBluetooth(String mac) {
		// Connects to the scanned product by MAC; onNext values are not used, only the terminal
		// events.
		bleClient.connect(mac).subscribe(new Observer<String>() {
			@Override
			public void onSubscribe(Disposable d) {
			}

			@Override
			public void onError(Throwable e) {
				// Disconnected ends the SearchAndConnectProductBle wait early, and the error
				// dialog also hides the progress dialog.
				connectBleStatus = disConnectProductBle;
				installationControllerActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						alertDialogShowBleError();
					}
				});

			}

			@Override
			public void onComplete() {
				// Connected also ends the watcher's wait; the presenter then reads from the
				// product's service and characteristic at the MAC stored during the scan.
				connectBleStatus = connectedProductBle;
				installationControllerPM.getListBluetooth(bleClient, BluetoothClientBLEV2Adapter.SERVICE_UUID,
						BluetoothClientBLEV2Adapter.CHARACTERISTIC_UUID, BluetoothClientBLEV2Adapter.connectMac);
			}

			@Override
			public void onNext(String macAddr) {

			}
		});
	}

	/**
	 * Moves the wizard on from the current page, branching on pageNo; a page not named below just
	 * advances to pageNo + 1.
	 */
	private void setupButtonClicked() {
		if (pageNo == InstallControllerData.InstallSetup.beginToAddDevice.toValue()) {
			gotoInformationController();
		} else if (pageNo == InstallControllerData.InstallSetup.deviceWifiController.toValue()) {

			// The progress dialog stays up until a BLE failure path or the presenter hides it;
			// when Bluetooth cannot be opened it is hidden straight away.
			pd = ProgressDialog.show(this, "", getString(R.string.progressDialogConnecting));
			if (installationType.isBleDevice()) {
				if (bleClient.openBluetooth()) {
					// 2 = already connected
					if (bleClient.getConnectStatus() != 2) {
						// The timeout watcher starts before the scan, so a scan that never finds a
						// matching name still ends in the no-device dialog after 20 ticks.
						connectBleStatus = connectingProductBle;

						MyExecutorService.getInstance().execute(new SearchAndConnectProductBle());

						// observeOn delivers the scan callbacks on the main thread, so
						// connectBluetooth is started from there.
						bleClient.search(3000, false).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BLEDevice>() {
							@Override
							public void onSubscribe(Disposable d) {
							}

							@Override
							public void onError(Throwable e) {
								// A scan error ends the watcher's wait as well, by marking the
								// link disconnected.
								connectBleStatus = disConnectProductBle;
								installationControllerActivity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										alertDialogShowBleError();
									}
								});

								Log.e(TGA, "onError: ", e);
							}

							@Override
							public void onComplete() {
								Log.e(TGA, "onComplete: search");
							}

							// Belongs to this one subscriber, so a later press of the setup button
							// starts a fresh scan that may connect again.
							private boolean matchFound;

							@Override
							public void onNext(BLEDevice bleDevice) {
								// Devices without a name are skipped. The first device whose name
								// contains teldevioBleName starts a connect; later matches found
								// during the scan are ignored.
								if (!matchFound && bleDevice.getDeviceName() != null &&
										bleDevice.getDeviceName().contains(BluetoothClientBLEV2Adapter.teldevioBleName)) {
									matchFound = true;
									// The MAC goes into the adapter's static field because the
									// presenter call, the already-connected branch and
									// gotoDeviceWifiControlAct all read it from there.
									BluetoothClientBLEV2Adapter.connectMac = bleDevice.getMac();
									connectBluetooth(bleDevice.getMac());
								}

							}
						});
					} else {  //已连接蓝牙的是这块逻辑
						// Skips both scan and watcher and reuses the MAC kept from the earlier
						// scan.
						installationControllerPM.getListBluetooth(bleClient, BluetoothClientBLEV2Adapter.SERVICE_UUID,
								BluetoothClientBLEV2Adapter.CHARACTERISTIC_UUID, BluetoothClientBLEV2Adapter.connectMac);
					}
				} else {
					hideLoading();
					// Bluetooth could not be turned on; the progress dialog was hidden just above
					// because this dialog does not hide it.
					alertDialogShowBleEnable();
				}

			} else {
				// Non-BLE types hand the lookup to the presenter together with the installation
				// type.
				installationControllerPM.getListNetWork(installationType);
			}
		} else if (pageNo == InstallControllerData.InstallSetup.confirmAddDevice.toValue()) {
			// After a failed confirmation each install type becomes its repeat-install form before
			// the wizard restarts, e.g. irrigationBleDevice becomes repeatInstallBleDevice and
			// standalone becomes repeatInstallSensor; password-change types keep their value.
			if (!isCorrectWifi) {
				switch (installationType) {
					case repeatInstallDevice:
					case irrigationDevice:
						installationType = InstallControllerData.InstallationType.repeatInstallDevice;
						break;
					case repeatInstallBleDevice:
					case irrigationBleDevice:
						installationType = InstallControllerData.InstallationType.repeatInstallBleDevice;
						break;
					case repeatInstallValve:
					case valve:
						installationType = InstallControllerData.InstallationType.repeatInstallValve;
						break;
					case plantSensor:
					case repeatInstallSensor:
					case standalone:
						installationType = InstallControllerData.InstallationType.repeatInstallSensor;
						break;
				}

				tryAgainConnectToWifi();

			} else {
				// After a successful confirmation, routing depends on the type; any type not
				// listed goes home.
				switch (installationType) {
					case changeDeviceWifiPassword:
					case changeValveWifiPassword:
					case changeBleDeviceWifiPassword:
						backToControllerAct();
						break;

					case changeSensorWifiPassword:
						backToSensorAct();
						break;

					case repeatInstallDevice:
					case irrigationDevice:
					case repeatInstallBleDevice:
					case irrigationBleDevice:
					case repeatInstallValve:
					case valve:
						gotoUpdateControllerSetup();
						break;
					case plantSensor:
					case repeatInstallSensor:
					case standalone:
						gotoUpdateSensorSetup();
						break;
					default:
						backHomeFragment();
						break;
				}
			}
		} else if (pageNo == InstallControllerData.InstallSetup.confirmHasDeviceWifi.toValue()) {
			if (installationType.isBleDevice()) {
				// BLE types need location before the next page: the GPS provider must be on and,
				// from Android M on, fine or coarse location must be granted. Either permission is
				// enough, and below M the permission check is skipped.
				LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
				boolean isGrantedLocationPermission;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					int selfFinePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
					int selfCoarsePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
					isGrantedLocationPermission = (selfFinePermission != PackageManager.PERMISSION_GRANTED && selfCoarsePermission != PackageManager.PERMISSION_GRANTED) ? false : true;
				} else {
					isGrantedLocationPermission = true;
				}
				// 获取GPS状态信息
				boolean isLocationServiceOpened = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
				if (isLocationServiceOpened && isGrantedLocationPermission) {
					gotoNextSetup();
				} else {
					// Otherwise a dialog offers the location settings screen under request code
					// 100; cancelling leaves the user on this page.
					new MaterialDialog.Builder(this)
							.content(R.string.locationDisabled)
							.positiveText(R.string.okay)
							.negativeText(R.string.commonCancelUpper)
							.onPositive(new MaterialDialog.SingleButtonCallback() {
								@Override
								public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
									Intent mIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
									startActivityForResult(mIntent, 100);
								}
							})
							.show();
				}
			} else {
				gotoNextSetup();
			}
		} else {
			gotoNextSetup();
		}
	}


	private void initShow() {
		// The page's image, text and page label come from InstallControllerData for this type and
		// page; the branches below add what is specific to each page.
		InstallControllerData data = new InstallControllerData();
		if (installationType != null) {
			data.init(installationType, pageNo, context);
			installImage.setImageResource(data.getInstallImage());
			installText.setText(data.getViewText());
			numPage.setText(data.getDvPage());
		}
		if (pageNo == InstallControllerData.InstallSetup.beginToAddDevice.toValue()) {
			button_setup.setText(getString(R.string.commonBegin));
			backText.setText(getString(R.string.installationListItemNav));
			CurrentDeviceGroup group = CurrentDeviceGroup.getCurrent();
			// The shortcut into the existing group is offered only when the group's product line
			// matches the installation type.
			if (group != null && ifSameProduct(group.device_type, installationType)) {
				noButton.setVisibility(View.VISIBLE);
			}
		} else if (pageNo == InstallControllerData.InstallSetup.deviceWifiController.toValue()) {
			// Only this page's instance creates the presenter and, for BLE types, the Bluetooth
			// client; on other pages both stay null and their branches never reach them.
			installationControllerPM = new InstallationControllerPM(this, getApplicationContext());
			noButton.setVisibility(View.VISIBLE);
			if (installationType.isBleDevice()) {
				bleClient = new BluetoothClientBLEV2Adapter(BluetoothLeInitialization.getInstance(InstallationControllerActivity.this));
				Boolean enableBle = bleClient.openBluetooth();
				noButton.setText(getString(R.string.installationStepEnableBT));
				// If Bluetooth is already on, the scan starts at once instead of waiting for the
				// setup button.
				if (enableBle) {
					setupButtonClicked();
				}
			} else {
				noButton.setText(getString(R.string.installationStepSetupWifi));
			}
		} else if (pageNo == InstallControllerData.InstallSetup.confirmHasDeviceWifi.toValue()) {
			if (installationType == InstallControllerData.InstallationType.irrigationDevice || installationType == InstallControllerData.InstallationType.repeatInstallDevice) {
				// These drawables are cast to AnimationDrawable and started, so they must be
				// animation resources; the reset images for password-change types are set without
				// starting anything.
				installImage.setImageResource(R.drawable.remote_recording_transition);
				((AnimationDrawable) installImage.getDrawable()).start();
			} else if (installationType == InstallControllerData.InstallationType.irrigationBleDevice || installationType == InstallControllerData.InstallationType.repeatInstallBleDevice) {
				installImage.setImageResource(R.drawable.install_spark_transition);
				((AnimationDrawable) installImage.getDrawable()).start();
			} else if (installationType.equals(InstallControllerData.InstallationType.changeDeviceWifiPassword)) {
				installImage.setImageResource(R.drawable.rst);
			} else if (installationType.equals(InstallControllerData.InstallationType.changeBleDeviceWifiPassword)) {
				installImage.setImageResource(R.drawable.install_spark_reset);
			} else if (installationType == InstallControllerData.InstallationType.valve || installationType == InstallControllerData.InstallationType.repeatInstallValve) {
				installImage.setImageResource(R.drawable.install_valve_transition);
				((AnimationDrawable) installImage.getDrawable()).start();
			} else if (installationType == InstallControllerData.InstallationType.changeValveWifiPassword) {
				installImage.setImageResource(R.drawable.install_valve_reset);
			} else {
				// Any type not matched above gets the sensor animation.
				installImage.setImageResource(R.drawable.setup_sensor_ranstition);
				((AnimationDrawable) installImage.getDrawable()).start();
			}
		} else if (pageNo == InstallControllerData.InstallSetup.confirmAddDevice.toValue()) {
			button_setup.setVisibility(View.GONE);
			noButton.setVisibility(View.GONE);
			re_button_setup.setVisibility(View.GONE);
			back.setVisibility(View.GONE);
			backText.setVisibility(View.GONE);
			// The confirm page reads the serial and sensor id, shows the one-minute progress
			// dialog, and registers the MQTT callback before starting the poller, so a reply to
			// the poller's first request already reaches the callback.
			Bundle extra = getIntent().getExtras();
			newSerial = extra.getString(getString(R.string.intent_key_common_serial));
			sensorId = extra.getInt(getString(R.string.intent_key_common_sensor_id));
			pd = ProgressDialog.show(this, "", getString(R.string.progressDialogConnecting1m));
			setMqttCallbackConfirmInstallation();
			MyExecutorService.getInstance().execute(new GetProductStatusThread());
		}
	}

	/**
	 * True only for three pairs: irrigationDevice with SPRITE, irrigationBleDevice with SPARK, and
	 * valve with PIXIE. Every other type gives false whatever the serial, e.g. repeatInstallDevice
	 * with SPRITE returns false.
	 */
	private boolean ifSameProduct(DeviceGroup.GroupSerial serial, InstallControllerData.InstallationType installType) {
		Boolean correct = true;
		if (installType == InstallControllerData.InstallationType.irrigationDevice) {
			if (serial != DeviceGroup.GroupSerial.SPRITE) {
				correct = false;
			}
		} else if (installType == InstallControllerData.InstallationType.irrigationBleDevice) {
			if (serial != DeviceGroup.GroupSerial.SPARK) {
				correct = false;
			}
		} else {
			if (installType == InstallControllerData.InstallationType.valve) {
				if (serial != DeviceGroup.GroupSerial.PIXIE) {
					correct = false;
				}
			} else {
				correct = false;
			}
		}
		return correct;
	}

	/**
	 * Empty until the new product's first MQTT message arrives after the confirm page starts polling.
	 */
	private String strMessageFromProduct = "";

	/**
	 * Timeout watcher for the BLE scan and connect; it only reads connectBleStatus and never
	 * cancels the scan or the connection.
	 */
	private class SearchAndConnectProductBle implements Runnable {
		@Override
		public void run() {
			// This executor thread gets its own Looper unless it already has one. The looper is
			// quit before the Looper.loop() at the end, so the thread is freed after the wait.
			if (Looper.myLooper() == null) {
				Looper.prepare();
			}
			// Counts one-second sleeps; the loop also ends as soon as the status leaves
			// connecting.
			int mState = 0;
			try {
				// wait up to 20 seconds for the connection to succeed or fail
				while (20 > mState && connectBleStatus != connectedProductBle && connectBleStatus != disConnectProductBle) {
					SpriteUtils.sleep(1000);
					mState++;
				}
				// The dialog depends only on the count: after all 20 ticks the no-device dialog is
				// shown whatever the status is at that moment, while an earlier change to
				// connected or disconnected ends the loop with a lower count and shows nothing
				// here.
				if (mState == 20) {
					installationControllerActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							alertDialogShowNoBtDeviceFound();
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			Looper.myLooper().quit();
			Looper.loop();
		}
	}

	/**
	 * Confirm-page poller: it asks the product for its status and waits for the MQTT callback to
	 * record the network status report.
	 */
	private class GetProductStatusThread implements Runnable {

		@Override
		public void run() {
			// Same Looper setup as the BLE watcher; the looper is quit after the poll
			// finishes.
			if (Looper.myLooper() == null) {
				Looper.prepare();
			}
			int mState = 0;
			try {
				Log.e("installControlActivity", "enter to loop");
				// poll for up to 60 seconds, re-requesting the status every 10 seconds
				while (60 > mState && !strMessageFromProduct.equals(MqttAPI.Actions.ReportNetworkStatus.toString())) {
					// Requests go out when mState is 0, 10, 20, 30, 40 and 50, so at most six per
					// page; controller and valve types use setDevice, all others setSensor.
					if (mState % 10 == 0) {
						if (installationType.getProductType() == ProductType.CONTROLLER
								|| installationType.getProductType() == ProductType.VALVE) {
							MqttAPI.setDevice(newSerial);
						} else {
							MqttAPI.setSensor(newSerial);
						}
					}
					Log.e("installControlActivity", "contown" + mState);
					SpriteUtils.sleep(1000);
					mState++;
				}
				// The failure screen appears unless the product's status report arrived.
				if (!strMessageFromProduct.equals(MqttAPI.Actions.ReportNetworkStatus.toString())) {
					// Runs on the main thread, and the retry button is shown only after
					// isCorrectWifi has been set to false.
					installationControllerActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							isCorrectWifi = false;
							button_setup.setVisibility(View.VISIBLE);
							re_button_setup.setVisibility(View.VISIBLE);
							button_setup.setText(getString(R.string.installationStepTryAgain));
							InstallationControllerActivity.this.errorAddDevice();
							hideLoading();
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			Looper.myLooper().quit();
			Looper.loop();
		}
	}

	private void setMqttCallbackConfirmInstallation() {
		// Turns the product's network status report into the success screen; failures are only
		// logged.
		MqttAPI.setMqttCallbackMessage(new MqttConnection.callbackMqttMessageListener() {
			@Override
			public void onSuccess(String topic, String action, String source, String params) {
				// only the new product's own messages, on its <serial>/user topic
				if (!topic.equals(MqttAPI.getSubTopic(newSerial))) {
					return;
				}
				// Once the status report has been stored the value no longer changes, so later
				// actions cannot undo the poller's exit condition.
				if (!strMessageFromProduct.equals(MqttAPI.Actions.ReportNetworkStatus.toString())) {
					strMessageFromProduct = action;
				}
				Log.e(TGA, "=success getMessage callback===" + action);
				if (action.equals(MqttAPI.Actions.ReportNetworkStatus.toString())) {
					// Every status report triggers the success screen, not just the first one.
					successForAddProduct();
				}
			}

			@Override
			public void onFailure(String msg, Throwable throwable) {
				Log.e(TGA, "mqtt failure: " + msg);
			}

			@Override
			public void onFailNetwork(VolleyError volleyError) {
				Log.e(TGA, "mqtt onFailNetwork: " + volleyError);
			}

			@Override
			public void connectComplete(boolean b, String s) {
				// When b is true, the subscription to the new product's topic is made again, so
				// messages after a reconnect still arrive.
				if (b) {
					Log.e(TGA, "reconnect");
					MqttAPI.subscribeToTopic(newSerial);
				}
			}
		});
	}

	private void successForAddProduct() {
		// MQTT callbacks cannot touch views, so the success screen is applied on the main thread,
		// with isCorrectWifi set to true before the Done button appears.
		installationControllerActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.e(TGA, "=success callback success change ui==");
				isCorrectWifi = true;
				noButton.setVisibility(View.GONE);
				button_setup.setVisibility(View.VISIBLE);
				re_button_setup.setVisibility(View.VISIBLE);
				button_setup.setText(getString(R.string.done));
				successAddProduction();
			}
		});
	}

	/**
	 * Restarts the wizard as a new instance at the fixed page number 3, carrying the possibly
	 * switched type and the device and sensor info; location and sensor id are not passed on.
	 */
	private void tryAgainConnectToWifi() {
		Intent intent = new Intent();
		intent.putExtra(getString(R.string.intent_key_page_num), 3);
		intent.putExtra(getString(R.string.intent_key_step_type), installationType.toString());
		intent.putExtra(getString(R.string.intent_key_device), newDeviceInfo);
		intent.putExtra(getString(R.string.intent_key_sensor), newSensorInfo);
		intent.setClass(InstallationControllerActivity.this, InstallationControllerActivity.class);
		startActivity(intent);
		InstallationControllerActivity.this.overridePendingTransition(R.anim.out_to_left, R.anim.slide_out_right);
	}

	/**
	 * Leaves the first page for InformationFromControllerActivity at pageNo + 1 with type, sensor
	 * info and location; device info is not passed on.
	 */
	private void gotoInformationController() {
		Intent intent = new Intent(this, InformationFromControllerActivity.class);
		intent.putExtra(getString(R.string.intent_key_step_type), installationType.toString());
		intent.putExtra(getString(R.string.intent_key_sensor), newSensorInfo);
		intent.putExtra(getString(R.string.intent_key_page_num), pageNo + 1);
		intent.putExtra(getString(R.string.intent_key_location), mLocationInfoStr);
		startActivity(intent);
		InstallationControllerActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	/**
	 * Opens the next page of this same wizard as a new instance with the type, device and sensor
	 * info and the sensor id; this page stays underneath, which is where back returns to.
	 */
	private void gotoNextSetup() {
		Intent intent = new Intent();
		intent.putExtra(getString(R.string.intent_key_page_num), pageNo + 1);
		intent.putExtra(getString(R.string.intent_key_step_type), installationType.toString());
		intent.putExtra(getString(R.string.intent_key_device), newDeviceInfo);
		intent.putExtra(getString(R.string.intent_key_sensor), newSensorInfo);
		intent.putExtra(getString(R.string.intent_key_common_sensor_id), sensorId);
		intent.setClass(InstallationControllerActivity.this, InstallationControllerActivity.class);
		startActivity(intent);
		InstallationControllerActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	private void gotoUpdateControllerSetup() {
		// Asks whether to set up zones now, and expects a current group. Yes opens
		// ZoneDetailsActivity for its only zone when the group has exactly one, otherwise
		// ZonesActivity, tagged fromInstallDevice either way; No takes the user-manual exit.
		new CustomAlertDialog(this).builder()
				.setTitle(getString(R.string.customAlertDialogInstallationControllerTitle))
				.setMsg(getString(R.string.customAlertDialogInstallationControllerMsg))
				.setPositiveButton(getString(R.string.commonYes), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CurrentDeviceGroup group = CurrentDeviceGroup.getCurrent();
						Intent intent = new Intent(InstallationControllerActivity.this, ZonesActivity.class);
						if (group.zone_num == 1) {
							intent = new Intent(InstallationControllerActivity.this, ZoneDetailsActivity.class);
							intent.putExtra("zone_id", group.getZones().get(0).id);
						}
						intent.putExtra("zoneSource", InstallControllerData.fromWhereConfigureZone.fromInstallDevice.name());
						startActivity(intent);
					}
				})
				.setNegativeButton(getString(R.string.customAlertDialogInstallationControllerNegativeButton), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						gotoUserManual();
					}
				}).show();
	}

	@Override
	public void gotoDeviceWifiControlAct(Map<String, String> hardwareInfo) {
		Intent intent = new Intent();
		intent.setClass(InstallationControllerActivity.this, DeviceWifiControllerActivity.class);
		intent.putExtra("macName", BluetoothClientBLEV2Adapter.connectMac);
		intent.putExtra(getString(R.string.intent_key_step_type), installationType.toString());
		intent.putExtra(getString(R.string.intent_key_device), newDeviceInfo);
		intent.putExtra(getString(R.string.intent_key_sensor), newSensorInfo);
		intent.putExtra(getString(R.string.intent_key_hardware_info), (Serializable) hardwareInfo);
		startActivity(intent);
		InstallationControllerActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}


	private void backToControllerAct() {
		// Exit for password-change flows. Corporate users go to DeviceGroupListActivity for
		// install types and to CorpHomeActivity for other types; all other users go to
		// MainActivity. FLAG_ACTIVITY_CLEAR_TOP finishes whatever sits above the target in the
		// task, including these wizard pages, when the target is already there.
		Intent intent;
		if (User.getRole() == User.UserRole.CORPORATION) {
			if (installationType == InstallControllerData.InstallationType.irrigationDevice
					|| installationType == InstallControllerData.InstallationType.repeatInstallDevice
					|| installationType == InstallControllerData.InstallationType.irrigationBleDevice
					|| installationType == InstallControllerData.InstallationType.repeatInstallBleDevice
					|| installationType == InstallControllerData.InstallationType.valve
					|| installationType == InstallControllerData.InstallationType.repeatInstallValve) {
				intent = new Intent(this, DeviceGroupListActivity.class);
			} else {
				intent = new Intent(this, CorpHomeActivity.class);
			}
		} else {
			intent = new Intent(this, MainActivity.class);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		InstallationControllerActivity.this.overridePendingTransition(R.anim.in_from_center, R.anim.in_from_ettom);
	}

	private void gotoUpdateSensorSetup() {
		// Yes opens the new sensor's details; No takes the sensor exit, which depends on how many
		// sensors the current group has.
		new CustomAlertDialog(this).builder()
				.setTitle(getString(R.string.installationStepSetupSensor))
				.setMsg(getString(R.string.customAlertDialogInstallationSensorMsg))
				.setPositiveButton(getString(R.string.commonYes), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setUpSensorInfo();
					}
				})
				.setNegativeButton(getString(R.string.customAlertDialogInstallationControllerNegativeButton), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						installSensorBack();
					}
				}).show();
	}

	private void backToSensorAct() {
		// Sensor password-change exit: MainActivity with back-home value 1, whereas
		// backHomeFragment uses 2 for newly added sensors.
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra(getString(R.string.intent_key_back_home), 1);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		InstallationControllerActivity.this.overridePendingTransition(R.anim.in_from_center, R.anim.in_from_ettom);
	}

	private void gotoUserManual() {
		// The category defaults to CONTROLLER and stays so without a current group, even for
		// sensor types. With a group, plantSensor and standalone give SENSOR, and other types
		// follow the group: PIXIE gives VALVE, SPARK or SPRITE gives CONTROLLER. E.g. a valve
		// install in a PIXIE group sends VALVE's index.
		CurrentDeviceGroup currentGroup = CurrentDeviceGroup.getCurrent();
		ProductType category = ProductType.CONTROLLER;
		if (currentGroup != null) {
			if (installationType == InstallControllerData.InstallationType.plantSensor || installationType == InstallControllerData.InstallationType.standalone) {
				category = ProductType.SENSOR;
			} else {
				if (currentGroup.device_type == DeviceGroup.GroupSerial.SPARK || currentGroup.device_type == DeviceGroup.GroupSerial.SPRITE) {
					category = ProductType.CONTROLLER;
				} else if (currentGroup.device_type == DeviceGroup.GroupSerial.PIXIE) {
					category = ProductType.VALVE;
				}
			}
		}
		Intent intent;
		// Corporate users land on the group list instead of the manual, but the category extra is
		// sent to both destinations.
		if (User.getRole() == User.UserRole.CORPORATION) {
			intent = new Intent(this, DeviceGroupListActivity.class);
		} else {
			intent = new Intent(this, UserManualActivity.class);
			intent.putExtra("from_install", true);
		}

		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(getString(R.string.support_intent_product_category), category.index);
		startActivity(intent);
		InstallationControllerActivity.this.overridePendingTransition(R.anim.out_to_left, R.anim.slide_out_right);
	}

	private void backHomeFragment() {
		// Home screen for the user's role; back-home value 2 is added only for plantSensor and
		// standalone on the confirm page.
		Intent intent;
		if (User.getRole() == User.UserRole.CORPORATION) {
			intent = new Intent(this, CorpHomeActivity.class);
		} else {
			intent = new Intent(this, MainActivity.class);
		}
		if ((installationType == InstallControllerData.InstallationType.plantSensor || installationType == InstallControllerData.InstallationType.standalone)
				&& (pageNo == InstallControllerData.InstallSetup.confirmAddDevice.toValue())) {
			intent.putExtra(getString(R.string.intent_key_back_home), 2);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		InstallationControllerActivity.this.overridePendingTransition(R.anim.in_from_center, R.anim.in_from_ettom);
	}

	private void setUpSensorInfo() {
		// Opens the new sensor's details, flagged as coming from the add-sensor flow, using the id
		// and serial read on the confirm page.
		Intent intent = new Intent(context, SensorDetailsActivity.class);
		intent.putExtra(getString(R.string.intent_key_common_sensor_id), sensorId);
		intent.putExtra(getString(R.string.intent_key_common_serial), newSerial);
		intent.putExtra(getString(R.string.intent_key_from_add_sensor), true);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		InstallationControllerActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	private void installSensorBack() {
		// Expects a current group. With more than one sensor a zone-update event is posted on the
		// default EventBus and the user goes home; with zero or one sensor the user goes to the
		// manual exit.
		CurrentDeviceGroup group = CurrentDeviceGroup.getCurrent();
		if (group.getSensors().size() > 1) {
			EventBus.getDefault().post(new MessageEvent(context.getString(R.string.key_zone_update)));
			backHomeFragment();
		} else {
			gotoUserManual();
		}
	}

	@Override
	public void alertDialogDeviceShow(String deviceName, ProductType productType) {
		// The format string gets the device name first and the product type's getCorrectWifiTemp
		// value second.
		String info = String.format(getString(R.string.installInstallationControllerConnectDeviceNetwork), deviceName, productType.getCorrectWifiTemp());
		new AlertDialog.Builder(InstallationControllerActivity.this).setMessage(info).setPositiveButton(getString(R.string.okay), null).show();
	}

	@Override
	public void alertDialogShowBleError() {
		// Both BLE error callbacks end here, so the progress dialog is hidden before the message
		// is shown.
		hideLoading();
		new AlertDialog.Builder(InstallationControllerActivity.this).setMessage(getString(R.string.failedBtCommunication)).setPositiveButton(getString(R.string.okay), null).show();
	}

	/**
	 * Shown when Bluetooth cannot be opened; it shares its text with
	 * alertDialogShowNoBtDeviceFound but does not hide the progress dialog, which its caller has
	 * already done.
	 */
	public void alertDialogShowBleEnable() {
		String info = getString(R.string.noBtDeviceFound);
		new AlertDialog.Builder(InstallationControllerActivity.this).setMessage(info).setPositiveButton(getString(R.string.okay), null).show();
	}

	public void alertDialogShowNoBtDeviceFound() {
		// Reached from the watcher's 20-tick timeout, already on the main thread.
		hideLoading();
		String info = getString(R.string.noBtDeviceFound);
		new AlertDialog.Builder(InstallationControllerActivity.this).setMessage(info).setPositiveButton(getString(R.string.okay), null).show();
	}

	@Override
	public void alertDialogShowNoDevice(boolean isGotInfoError, ProductType productType) {
		String info;
		// isGotInfoError picks the message formatted with the product type's getCorrectWifiTemp
		// value; otherwise a fixed no-device text is shown.
		if (isGotInfoError) {
			info = String.format(getString(R.string.installInstallationControllerGetDeviceInfoError), productType.getCorrectWifiTemp());
		} else {
			info = getString(R.string.installInstallationControllerShowNoDevice);
		}
		new AlertDialog.Builder(InstallationControllerActivity.this).setMessage(info).setPositiveButton(getString(R.string.okay), null).show();
	}

	@Override
	public void alertDialogShowInCorrectSerial() {
		String info = getString(R.string.changWiFiSerialMismatch);
		new AlertDialog.Builder(InstallationControllerActivity.this).setMessage(info).setPositiveButton(getString(R.string.okay), null).show();
	}

	@Override
	public void alertDialogUnexpectedError(int code) {
		// The code is placed into the common unexpected-error format string.
		String info = String.format(getString(R.string.commonUnexpectedError), code);
		new AlertDialog.Builder(InstallationControllerActivity.this).setMessage(info).setPositiveButton(getString(R.string.okay), null).show();
	}

	@Override
	public void errorAddDevice() {
		// Failure screen: CONTROLLER and VALVE have their own error images and every other product
		// type uses the sensor one; the help icon revealed here opens the how-to-fix dialog.
		installText.setText(getString(R.string.installationConfirmFail));
		if (installationType.getProductType() == ProductType.CONTROLLER) {
			installImage.setImageResource(R.drawable.install_controller_error);
		} else if (installationType.getProductType() == ProductType.VALVE) {
			installImage.setImageResource(R.drawable.install_valve_error);
		} else {
			installImage.setImageResource(R.drawable.install_sensor_error);
		}
		errorHelp.setVisibility(View.VISIBLE);
	}

	/**
	 * Empty defaults that onCreate replaces with intent extras in the cases it reads; both are
	 * passed on to later pages and to the retry.
	 */
	private Sensor newSensorInfo = new Sensor();
	private Device newDeviceInfo = new Device();

	@Override
	public void successAddProduction() {
		// Success screen: hides the progress dialog and picks image and text by product type, with
		// a separate image for BLE controllers; for sensor Wi-Fi password changes it also sends
		// MqttAPI.notifySensorSettingUpdate for the serial.
		SpriteUtils.hideDialog(pd);
		noButton.setVisibility(View.GONE);
		if (installationType.getProductType() == ProductType.CONTROLLER) {
			if (installationType.isBleDevice()) {
				installImage.setImageResource(R.drawable.install_spark_complete);
			} else {
				installImage.setImageResource(R.drawable.install_controller_complete);
			}
			installText.setText(getString(R.string.installationAddDeviceSuccessInstruction));
		} else if (installationType.getProductType() == ProductType.VALVE) {
			installImage.setImageResource(R.drawable.install_valve_complete);
			installText.setText(getString(R.string.installationAddValveSuccessInstruction));
		} else {
			installImage.setImageResource(R.drawable.install_sensor_complete);
			installText.setText(getString(R.string.installationAddSensorSuccessInstruction));
			if (installationType == InstallControllerData.InstallationType.changeSensorWifiPassword)
				MqttAPI.notifySensorSettingUpdate(newSerial);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void showLoading() {
		// pd is assigned only by ProgressDialog.show on the device Wi-Fi and confirm pages, so
		// this relies on one of those having run.
		pd.show();
	}

	@Override
	public void hideLoading() {
		SpriteUtils.hideDialog(pd);
	}
}
