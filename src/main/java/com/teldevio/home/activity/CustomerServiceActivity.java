/*
 * Collects a support or report message and emails it through the Mailgun client, with the labels,
 * subject and visible fields chosen by the integer "from" extra. send builds the mail
 * configuration, packs the message, phone, user and device details into a JSON string, then posts
 * a message to SendEmailHandler. The handler shows a progress dialog and starts a thread that runs
 * sendMail, whose async callbacks record the outcome in sendTrueFile and post a second message.
 * The handler then dismisses the dialog and shows a result dialog whose button closes the screen.
 * sendMail depends on send having run first, since it reads the configuration, body and title that
 * send leaves in the fields.
 */
package com.teldevio.home.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldevio.home.R;
import com.teldevio.home.SpriteConfig;
import com.teldevio.home.app.BaseActivity;
import com.teldevio.home.serverAPI.ServerConnection;
import com.teldevio.home.spriteData.CurrentDeviceGroup;
import com.teldevio.home.spriteData.User;
import com.teldevio.home.utils.SpriteUtils;
import com.teldevio.home.utils.ToastUtil;
import com.teldevio.home.utils.ViewUtil;

import java.lang.ref.WeakReference;
import java.util.Arrays;

import net.sargue.mailgun.Configuration;
import net.sargue.mailgun.Mail;
import net.sargue.mailgun.MailBuilder;
import net.sargue.mailgun.MailRequestCallback;
import net.sargue.mailgun.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerServiceActivity extends BaseActivity {
    Context context;
    EditText message_Edit;
    RelativeLayout top_background;
    // Dialog
    ProgressDialog pro;
    /**
     * Holds the value of the "from" extra, or -1 when it is absent. A value that matches none of
     * the TYPE_ constants keeps the layout's default labels and leaves the subject empty.
     */
    private int fromType;
    /**
     * The TYPE_ values are compared with fromType in initView, send and sendMail; none of them is
     * 3.
     */
    public static final int TYPE_SUPPORT = 0;
    public static final int TYPE_REGULATION = 1;
    public static final int TYPE_PLANT = 2;
    public static final int TYPE_WEATHER_DATA = 4;
    /**
     * Index into productList, read only for TYPE_SUPPORT when building the JSON.
     */
    private Integer productCategory;
    private String[] sendMessageType;
    private String[] productList;

    private LinearLayout user_phone_layout;

    /**
     * The what codes for SendEmailHandler: configureContent starts the sending thread, and
     * sendMail reports the result.
     */
    public static final int configureContent = 1;
    public static final int sendMail = 2;
    private String sendTitle = "";
    private String sendContent = "";
    /**
     * Written by the mail callbacks before they post sendMail, then read by the handler to choose
     * the result dialog.
     */
    Boolean sendTrueFile = false;
    private EditText user_phone_number;
    private String sendPhoneNumber = "";
    TextView email_address_Edit;
    TextView message_title;
    TextView indicationTextView;
    private RelativeLayout email_type_relative;
    TextView email_type_text;

    /* We are using Mailgun to send support emails */
    private Configuration configuration;

    /**
     * The mail subject; initView sets it per type, and sendMail replaces it for TYPE_SUPPORT.
     */
    private String customerReportTitle = "";
    /**
     * Created while the activity is being constructed on the main thread, so its messages run on
     * the main looper; this lets the mail callbacks hand UI work back from their own thread.
     */
    SendEmailHandler mHandler = new SendEmailHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer);

        // Check which type of customer services we need to use
        fromType = getIntent().getIntExtra("from", -1);

        // The default of 0 selects the first entry of productList when the extra is missing.
        productCategory = getIntent().getIntExtra(getString(R.string.support_intent_product_category), 0);

        sendMessageType = getResources().getStringArray(R.array.messageType);
        productList = getResources().getStringArray(R.array.productList);
        // Initialize UI
        initView(fromType);
    }

    private void initView(int fromType) {
        context = this;
        user_phone_layout = findViewById(R.id.user_phone_layout);
        message_title = findViewById(R.id.message_title);
        message_Edit = findViewById(R.id.message_Edit);
        email_address_Edit = findViewById(R.id.email_adress_Edit);
        // sendTitle holds the user's email address, which is shown here and later sent as the
        // "email" JSON field.
        sendTitle = User.getEmail();
        email_address_Edit.setText(getString(R.string.settingContactEmailTitle) + sendTitle);
        // Phone number
        user_phone_number = findViewById(R.id.user_phone_number);
        user_phone_number.setInputType(InputType.TYPE_CLASS_PHONE);
        indicationTextView = findViewById(R.id.indicationTextView);
        email_type_relative = findViewById(R.id.email_type_relative);
        email_type_text = findViewById(R.id.email_type_text);
        // Shows the first message type until the wheel selector changes it; sendMail reads this
        // text for the support subject.
        email_type_text.setText(sendMessageType[0]);
        top_background = findViewById(R.id.top_background);
        // Exit button is consistent throughout all types
        bindExit();

        // Only the support type shows the phone field and the message-type selector. The report
        // types hide the phone field and build their subject from the user name plus a fixed
        // string.
        if (fromType == TYPE_SUPPORT) {
            customerReportTitle = User.getName() + " " + getString(R.string.customerGeneralMessageTitle);
            user_phone_layout.setVisibility(View.VISIBLE);
            message_title.setText(R.string.settingContactGeneralSectionTitle);
            indicationTextView.setText(getString(R.string.settingContactGeneralSectionFooter));
            email_type_relative.setVisibility(View.VISIBLE);
            email_type_relative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewUtil.selectByWheelView(Arrays.asList(sendMessageType), email_type_text, context);
                }
            });
        } else if (fromType == TYPE_REGULATION) {
            customerReportTitle = User.getName() + " " + getString(R.string.customerReportRegulationTitle);
            user_phone_layout.setVisibility(View.GONE);
            message_title.setText(R.string.settingContactRegulationSectionTitle);
            indicationTextView.setText(getString(R.string.settingContactRegulationSectionFooter));
        } else if (fromType == TYPE_PLANT) {
            customerReportTitle = User.getName() + " " + getString(R.string.customerReportPlantTitle);
            user_phone_layout.setVisibility(View.GONE);
            indicationTextView.setText(getString(R.string.settingContactPlantSectionFooter));
            message_title.setText(R.string.settingContactPlantSectionTitle);
        } else if (fromType == TYPE_WEATHER_DATA) {
            customerReportTitle = User.getName() + " " + getString(R.string.discoverReportWeatherDataTitle);
            user_phone_layout.setVisibility(View.GONE);
            indicationTextView.setText(getString(R.string.discoverReportWeatherDataFooter));
            message_title.setText(getString(R.string.discoverReportWeatherDataTitle));
            // The weather report screen also recolours the status bar and header with the discover
            // colour.
            SpriteUtils.setStatusBarUpper(this, R.color.color_discover);
            top_background.setBackgroundColor(ContextCompat.getColor(context, R.color.color_discover));
        }
    }

    /**
     * Rebuilds the Mailgun configuration on every press from the API URL, string resources and the
     * saved login name as sender.
     */
    public void send(View view) {
        /* Set up Configuration information */
        configuration = new Configuration().apiUrl(SpriteConfig.mailApiUrl).domain(getString(R.string.domain_customerServiceActivity_address))
                .apiKey(getString(R.string.api_customerServiceActivity_key))
                .from(ServerConnection.UserPF.readName(), getString(R.string.postEmail_customerServiceActivity_address));
        // Set up email content informations
        sendContent = message_Edit.getText().toString().trim();
        // The phone field is read for every type, even when it is hidden.
        sendPhoneNumber = user_phone_number.getText().toString().trim();

        // An empty message stops here, before any dialog or network work.
        if(sendContent.isEmpty()) {
            ToastUtil.Show(context, getString(R.string.customerMessageEmpty));
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("email", sendTitle);
            jsonObject.put("user", User.getName());
            // With no current device group, the serial is the text "null", not a JSON null.
            if(CurrentDeviceGroup.getCurrent() == null) {
                jsonObject.put("serial", "null");
            } else {
                jsonObject.put("serial", CurrentDeviceGroup.getCurrent().getMasterDevice().serial);
            }
            jsonObject.put("os", "Android");
            jsonObject.put("message", sendContent);
            jsonObject.put("phone", sendPhoneNumber);
            if(fromType == TYPE_SUPPORT) {
                // productCategory must be a valid index into productList here, or this line throws
                // ArrayIndexOutOfBoundsException.
                jsonObject.put("product_type", productList[productCategory]);
            } else {
                jsonObject.put("product_type", "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON text replaces the typed message, so the mail body is the whole object in string
        // form.
        sendContent = jsonObject.toString();

        // An uptime of 0 is already in the past, so the message is handled as soon as the main
        // looper reaches it, after send returns.
        mHandler.sendEmptyMessageAtTime(configureContent, 0);
    }

    public void sendMail() {
        String address = getString(R.string.mailInfo_customerService_SupportEmail);
        // Debug builds pointed at the matching web host send to the test address instead of the
        // support one.
        if(SpriteConfig.debug_server && SpriteConfig.web.equals("zenit.example")) address = getString(R.string.mailInfo_customerService_TestEmail);

        Log.i("ServiceActivity", "address:" + address);
        // For support, the subject becomes the user name plus the message type currently shown in
        // email_type_text.
        if(fromType == TYPE_SUPPORT) customerReportTitle = User.getName() + " " + email_type_text.getText().toString().trim();

        // The body is a single paragraph holding the JSON string.
        Mail mail = MailBuilder.using(configuration)
                .body().p(sendContent)
                .mail().subject(customerReportTitle).to(address)
                .build();

        // sendAsync returns at once, and the outcome arrives in one of the callbacks. Both post
        // sendMail, so the progress dialog is closed in either case.
        mail.sendAsync(new MailRequestCallback() {
            @Override
            public void completed(Response response) {
                // Set the result before the handler reads it
                sendTrueFile = response.isOk();
                mHandler.sendEmptyMessageAtTime(sendMail, 0);
            }

            @Override
            public void failed(Throwable throwable) {
                // A transport failure is treated the same as a non-OK response.
                sendTrueFile = false;
                mHandler.sendEmptyMessageAtTime(sendMail, 0);
            }
        });
    }

    /**
     * Static, with a weak reference, so pending messages do not keep a closed activity alive.
     */
    private static class SendEmailHandler extends Handler {
        private final WeakReference<CustomerServiceActivity> mActivity;
        public SendEmailHandler(CustomerServiceActivity customerServiceActivity) {
            mActivity = new WeakReference<>(customerServiceActivity);
        }

        @Override
        public void handleMessage(Message message) {
            final CustomerServiceActivity activity = mActivity.get();
            // Messages that arrive after the activity is finishing or destroyed are dropped, so no
            // dialog is shown on a dead window.
            if(activity == null || activity.isFinishing() || activity.isDestroyed()) return;

            if (message.what == configureContent) {
                // Start the send mail thread
                activity.pro = ProgressDialog.show(activity, "", activity.getString(R.string.progressDialogSending));
                // sendMail runs off the main thread; the progress dialog is created first so the
                // later result message can dismiss it.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        activity.sendMail();
                    }
                }).start();
            }

            /* Dismiss the dialog */
            if (message.what == sendMail) {
                // pro was set in the configureContent branch, which runs before sendMail can be
                // posted.
                activity.pro.dismiss();
                // Both outcomes show a dialog whose OK button finishes the activity; only the
                // message differs.
                if(activity.sendTrueFile) {
                    new AlertDialog.Builder(activity).setMessage(activity.getString(R.string.customerMessageReceived)).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.finish();
                        }
                    }).show();
                } else {
                    new AlertDialog.Builder(activity).setMessage(activity.getString(R.string.customerMessageFail)).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.finish();
                        }
                    }).show();
                }
            }
        }
    }
}
