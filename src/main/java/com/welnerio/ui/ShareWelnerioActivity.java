/*
 * Runs the share screen for a video the user has just made. It builds a grid of share targets from
 * the installed apps, and most cells log analytics, hand the video file Uri to the target app and
 * report the share to a status service. onCreate reads the launch extras (title, video path, sound
 * id, timestamp, feature, render flag) and either starts the upload service or marks the local row
 * as not synced. It may also rescan the file into the media store, and it sets the uri field that
 * the click handlers read later. The short-link cell and the rating dialog send network requests
 * whose replies come back through onTaskCompleted, keyed by request id. That method closes the
 * shared progress dialog and may open a video-quality dialog, while preference flags and counters
 * decide when the app-rating prompt and the one-time video rating dialog appear.
 */
package com.welnerio.ui;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.MediaScannerConnectionClient;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.facebook.messenger.MessengerThreadParams;
import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.welnerio.asynctask.CommonAsyncTask;
import com.welnerio.db.MyWelnerioDatabase;
import com.welnerio.model.AnalyticsApp42Model;
import com.welnerio.model.ShareScreenModel;
import com.welnerio.preferences.Preferences;
import com.welnerio.service.CreateVelfieStatusService;
import com.welnerio.service.UploadVelfieVideoService;
import com.welnerio.service.VelfieAnalyticsService;
import com.welnerio.utils.CommonUtils;
import com.welnerio.utils.ToastUtils;
import com.velfie.Consts;
import com.velfie.MyApp;
import com.velfie.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * The activity is its own click listener for the back and finish views. It is also the completion
 * listener for CommonAsyncTask, receiving String results tagged with the request ids 26 and 21
 * that this class sets.
 */
public class ShareWelnerioActivity extends FragmentActivity implements OnClickListener, CommonAsyncTask.onAsynctaskCompletedListener<String> {

    /**
     * Holds the runtime simple class name, so renaming the class changes every log tag and the
     * analytics screen name set in onStart.
     */
    private final String TAG = getClass().getSimpleName();

    /**
     * These two fields are static, so all instances share them; each addFragment call overwrites
     * both with the latest manager and transaction.
     */
    public static FragmentTransaction fragmentTransaction;
    public static FragmentManager supportFragmentManager;

    private Button btnFinish;
    private ImageView imgback;
    private LinearLayout linearLayout1;
    /**
     * Progress dialog created by getTinyUrl and dismissed by onTaskCompleted in the id-26 and
     * id-19 branches.
     */
    private Dialog dialog;
    /**
     * Set only from a request-26 reply that contains tiny_url; it stays "" otherwise.
     */
    private String mTinyUrl = "";
    private CommonAsyncTask velfieSharedTask;
    private CommonAsyncTask getTinyUrlTask;

    /**
     * Starts as "" so that the equals check before building uri still works when no extras arrive.
     */
    String pathofVideo = "";
    private String title;
    GridView gridView;

    ShareScreenGridviewAdapter sharescreenrgidviewadapter;

    /**
     * initComponent fills arrayimages and arraynames in step, so index i in one matches index i in
     * the other. arrayshareicons is built from those pairs and feeds the grid, so a grid position
     * indexes it directly.
     */
    ArrayList<ShareScreenModel> arrayshareicons = new ArrayList<ShareScreenModel>();
    ArrayList<Integer> arrayimages = new ArrayList<Integer>();
    ArrayList<String> arraynames = new ArrayList<String>();
    IntentFilter filter;
    BroadcastReceiver receiver;
    /**
     * Stays null unless a non-empty video path was passed. Every send intent and the Messenger
     * params read it when they run.
     */
    private Uri uri = null;

    /**
     * appInstalledOrNot checks these package names to decide which grid cells exist. setPackage
     * then uses them so each send intent goes straight to that one app.
     */
    private String PK_FACEBOOK = "com.facebook.katana";
    private String PK_TWITTER = "com.twitter.android";
    private String PK_INSTAGRAM = "com.instagram.android";
    private String PK_WHATSAPP = "com.whatsapp";
    private String PK_FB_MESSENGER = "com.facebook.orca";
    private String PK_G_PLUS = "com.google.android.gms.plus";
    private String PK_VIBER = "com.viber.voip";
    private String PK_BBM = "com.bbm";
    private String PK_HIKE = "com.bsb.hike";
    private String PK_LINE = "jp.naver.line.android";
    private String PK_WECHAT = "com.tencent.mm";
    private String PK_JIOCHAT = "com.jiochat.jiochatapp";

    /**
     * Request code given to MessengerUtils.shareToMessenger on the path that is not a reply to a
     * picker.
     */
    private static final int REQUEST_CODE_SHARE_TO_MESSENGER = 1;
    /**
     * Set only in onCreate, and only when the launch intent's action is ACTION_PICK; mThreadParams
     * is read from the same intent at that moment.
     */
    private boolean mPicking;
    private MessengerThreadParams mThreadParams;

    /**
     * Read from extras and 0 when missing. soundID keys the local database row, the upload, the
     * status service and the short-link request; timestamp goes to the upload and the short-link
     * request.
     */
    private long soundID;
    private long timestamp;
    private String feature = "";
    /**
     * isRender decides three things: whether onCreate rescans the file, whether back relaunches
     * the main screen, and whether the finish button broadcasts.
     */
    private boolean isRender;

    private Dialog dialogRateVideo;
    private CommonAsyncTask rateVideoQualityTask;
    /**
     * Starts at 0 and is updated only by the rating dialog. onTaskCompleted opens the quality
     * dialog when this value is 3 or less, so with no rating submitted the dialog follows. A
     * submitted 4.0 stops it and a submitted 3.0 lets it show.
     */
    private float getRattingNo = 0;
    /**
     * Passed as the screen argument with every analytics event sent from this activity.
     */
    private String screenName = "ShareScreen";
    private String email = "";

    private Dialog dialogVideoQuality;
    /**
     * Replaced each time displayVideoQualityDialog runs; both button handlers read the checked id
     * from the current group.
     */
    private RadioGroup rdgVideoQuality;

    /**
     * Steps run in this order. initComponent comes first because the grid listener is attached to
     * gridView inside the extras block. Then the upload or the database mark, then the optional
     * rescan, then the uri, then the rating dialog, and last the analytics service.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView; requesting a window feature after content is set makes
        // the platform throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.fragment_share_my_welnerio);

        // ../initialize object
        initComponent();

        // email for analytics
        email = Preferences.getPreference(this, "user_email");

        // ../get Intent value
        Bundle b = getIntent().getExtras();

        Intent intent = getIntent();
        // When launched from Messenger's picker, the thread params are taken from this intent, and
        // mPicking makes the Messenger cell reply to that thread instead of starting a new share.
        if (Intent.ACTION_PICK.equals(intent.getAction())) {
            mThreadParams = MessengerUtils.getMessengerThreadParamsForIntent(intent);
            mPicking = true;
        }

        // Missing keys give null for the strings (but "" for the video path), false for isRender
        // and 0 for soundID and timestamp.
        if (b != null) {
            title = b.getString("title");
            pathofVideo = b.getString("videopath", "");
            feature = b.getString("feature");
            // Reads the same extras bundle as b, so a missing key gives false.
            isRender = getIntent().getExtras().getBoolean("isRender");
            soundID = b.getLong("soundID");
            timestamp = b.getLong("timestamp");

            // ../add click listener
            gridView.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                    if (arrayshareicons.get(position).getSharename().equals(getResources().getString(R.string.facebook))) {

                        try {

                            // Each branch logs two pairs, the sound title and the platform name,
                            // under the event "ShareVelfie" before launching anything, so the
                            // event is recorded even when the launch then fails.
                            ArrayList<AnalyticsApp42Model> mAnalyticsApp42ModelsList = new ArrayList<AnalyticsApp42Model>();

                            //title
                            AnalyticsApp42Model mModel = new AnalyticsApp42Model();
                            mModel.setKey("ShareVelfieSoundTitle");
                            mModel.setValue(title);
                            mAnalyticsApp42ModelsList.add(mModel);

                            AnalyticsApp42Model mShareVelfieSharingPlatform = new AnalyticsApp42Model();
                            mShareVelfieSharingPlatform.setKey("ShareVelfieSharingPlatform");
                            mShareVelfieSharingPlatform.setValue("Facebook");
                            mAnalyticsApp42ModelsList.add(mShareVelfieSharingPlatform);

                            CommonUtils.analyticsApp42(mAnalyticsApp42ModelsList, "ShareVelfie", screenName, email, ShareWelnerioActivity.this);

                            // With setPackage the intent can only go to that one app. If that app
                            // is gone, startActivity throws ActivityNotFoundException, which the
                            // catch below handles, and velfiecreated is skipped because it follows
                            // startActivity in the same try.
                            Intent LaunchIntent = new Intent(Intent.ACTION_SEND);
                            LaunchIntent.setType("video/*");
                            LaunchIntent.setPackage(PK_FACEBOOK);
                            LaunchIntent.putExtra(Intent.EXTRA_STREAM, uri);

                            startActivity(LaunchIntent);

                            velfiecreated("facebook", "share");

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else if (arrayshareicons.get(position).getSharename().equals(getResources().getString(R.string.twitter))) {

                        // This branch logs no analytics. It shows a progress dialog and sends a
                        // request, and the actual send intent is started later in onTaskCompleted
                        // once the reply holds tiny_url.
                        getTinyUrl();

                    } else if (arrayshareicons.get(position).getSharename().equals(getResources().getString(R.string.insta))) {
                        try {

                            ArrayList<AnalyticsApp42Model> mAnalyticsApp42ModelsList = new ArrayList<AnalyticsApp42Model>();

                            //title
                            AnalyticsApp42Model mModel = new AnalyticsApp42Model();
                            mModel.setKey("ShareVelfieSoundTitle");
                            mModel.setValue(title);
                            mAnalyticsApp42ModelsList.add(mModel);

                            AnalyticsApp42Model mShareVelfieSharingPlatform = new AnalyticsApp42Model();
                            mShareVelfieSharingPlatform.setKey("ShareVelfieSharingPlatform");
                            mShareVelfieSharingPlatform.setValue("Instagram");
                            mAnalyticsApp42ModelsList.add(mShareVelfieSharingPlatform);

                            CommonUtils.analyticsApp42(mAnalyticsApp42ModelsList, "ShareVelfie", screenName, email, ShareWelnerioActivity.this);

                            Intent LaunchIntent = new Intent(Intent.ACTION_SEND);
                            LaunchIntent.setType("video/*");
                            LaunchIntent.setPackage(PK_INSTAGRAM);
                            LaunchIntent.putExtra(Intent.EXTRA_STREAM, uri);

                            startActivity(LaunchIntent);
                            velfiecreated("instagram", "share");

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else if (arrayshareicons.get(position).getSharename().equals(getResources().getString(R.string.whatsup))) {
                        try {

                            ArrayList<AnalyticsApp42Model> mAnalyticsApp42ModelsList = new ArrayList<AnalyticsApp42Model>();

                            //title
                            AnalyticsApp42Model mModel = new AnalyticsApp42Model();
                            mModel.setKey("ShareVelfieSoundTitle");
                            mModel.setValue(title);
                            mAnalyticsApp42ModelsList.add(mModel);

                            AnalyticsApp42Model mShareVelfieSharingPlatform = new AnalyticsApp42Model();
                            mShareVelfieSharingPlatform.setKey("ShareVelfieSharingPlatform");
                            mShareVelfieSharingPlatform.setValue("WhatsApp");
                            mAnalyticsApp42ModelsList.add(mShareVelfieSharingPlatform);

                            CommonUtils.analyticsApp42(mAnalyticsApp42ModelsList, "ShareVelfie", screenName, email, ShareWelnerioActivity.this);

                            Intent whatsappIntent = new Intent();
                            whatsappIntent.setAction(Intent.ACTION_SEND);
                            whatsappIntent.setType("text/plain");
                            whatsappIntent.setType("video/*");
                            whatsappIntent.setPackage(PK_WHATSAPP);
                            whatsappIntent.putExtra(Intent.EXTRA_TEXT, "Reply with a famous quote or song! http://www.demo-app.example");
                            whatsappIntent.putExtra(Intent.EXTRA_STREAM, uri);

                            startActivity(whatsappIntent);
                            velfiecreated("whatsapp", "share");

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else if (arrayshareicons.get(position).getSharename().equals(getResources().getString(R.string.fb_messenger))) {

                        // Unlike the other branches, this one has no try/catch around the launch
                        // and makes no velfiecreated call.
                        ArrayList<AnalyticsApp42Model> mAnalyticsApp42ModelsList = new ArrayList<AnalyticsApp42Model>();

                        //title
                        AnalyticsApp42Model mModel = new AnalyticsApp42Model();
                        mModel.setKey("ShareVelfieSoundTitle");
                        mModel.setValue(title);
                        mAnalyticsApp42ModelsList.add(mModel);

                        AnalyticsApp42Model mShareVelfieSharingPlatform = new AnalyticsApp42Model();
                        mShareVelfieSharingPlatform.setKey("ShareVelfieSharingPlatform");
                        mShareVelfieSharingPlatform.setValue("FacebookMessenger");
                        mAnalyticsApp42ModelsList.add(mShareVelfieSharingPlatform);

                        CommonUtils.analyticsApp42(mAnalyticsApp42ModelsList, "ShareVelfie", screenName, email, ShareWelnerioActivity.this);

                        onMessengerButtonClicked();

                    } else if (arrayshareicons.get(position).getSharename().equals(getResources().getString(R.string.google_plus))) {

                        // Google+ sharing does nothing

                    } else if (arrayshareicons.get(position).getSharename().equals(getResources().getString(R.string.viber))) {
                        try {

                            ArrayList<AnalyticsApp42Model> mAnalyticsApp42ModelsList = new ArrayList<AnalyticsApp42Model>();

                            //title
                            AnalyticsApp42Model mModel = new AnalyticsApp42Model();
                            mModel.setKey("ShareVelfieSoundTitle");
                            mModel.setValue(title);
                            mAnalyticsApp42ModelsList.add(mModel);

                            AnalyticsApp42Model mShareVelfieSharingPlatform = new AnalyticsApp42Model();
                            mShareVelfieSharingPlatform.setKey("ShareVelfieSharingPlatform");
                            mShareVelfieSharingPlatform.setValue("Viber");
                            mAnalyticsApp42ModelsList.add(mShareVelfieSharingPlatform);

                            CommonUtils.analyticsApp42(mAnalyticsApp42ModelsList, "ShareVelfie", screenName, email, ShareWelnerioActivity.this);

                            Intent LaunchIntent = new Intent(Intent.ACTION_SEND);
                            LaunchIntent.setType("video/*");
                            LaunchIntent.setPackage(PK_VIBER);
                            LaunchIntent.putExtra(Intent.EXTRA_STREAM, uri);

                            startActivity(LaunchIntent);
                            velfiecreated("viber", "share");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else if (arrayshareicons.get(position).getSharename().equals(getResources().getString(R.string.bbm))) {
                        try {

                            ArrayList<AnalyticsApp42Model> mAnalyticsApp42ModelsList = new ArrayList<AnalyticsApp42Model>();

                            //title
                            AnalyticsApp42Model mModel = new AnalyticsApp42Model();
                            mModel.setKey("ShareVelfieSoundTitle");
                            mModel.setValue(title);
                            mAnalyticsApp42ModelsList.add(mModel);

                            AnalyticsApp42Model mShareVelfieSharingPlatform = new AnalyticsApp42Model();
                            mShareVelfieSharingPlatform.setKey("ShareVelfieSharingPlatform");
                            mShareVelfieSharingPlatform.setValue("BBM");
                            mAnalyticsApp42ModelsList.add(mShareVelfieSharingPlatform);

                            CommonUtils.analyticsApp42(mAnalyticsApp42ModelsList, "ShareVelfie", screenName, email, ShareWelnerioActivity.this);

                            Intent LaunchIntent = new Intent(Intent.ACTION_SEND);
                            LaunchIntent.setType("video/*");
                            LaunchIntent.setPackage(PK_BBM);
                            LaunchIntent.putExtra(Intent.EXTRA_STREAM, uri);

                            startActivity(LaunchIntent);
                            velfiecreated("bbm", "share");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else if (arrayshareicons.get(position).getSharename().equals(getResources().getString(R.string.hike))) {
                        try {

                            ArrayList<AnalyticsApp42Model> mAnalyticsApp42ModelsList = new ArrayList<AnalyticsApp42Model>();

                            //title
                            AnalyticsApp42Model mModel = new AnalyticsApp42Model();
                            mModel.setKey("ShareVelfieSoundTitle");
                            mModel.setValue(title);
                            mAnalyticsApp42ModelsList.add(mModel);

                            AnalyticsApp42Model mShareVelfieSharingPlatform = new AnalyticsApp42Model();
                            mShareVelfieSharingPlatform.setKey("ShareVelfieSharingPlatform");
                            mShareVelfieSharingPlatform.setValue("Hike");
                            mAnalyticsApp42ModelsList.add(mShareVelfieSharingPlatform);

                            CommonUtils.analyticsApp42(mAnalyticsApp42ModelsList, "ShareVelfie", screenName, email, ShareWelnerioActivity.this);

                            Intent LaunchIntent = new Intent(Intent.ACTION_SEND);
                            LaunchIntent.setType("video/*");
                            LaunchIntent.setPackage(PK_HIKE);
                            LaunchIntent.putExtra(Intent.EXTRA_STREAM, uri);

                            startActivity(LaunchIntent);
                            velfiecreated("hike", "share");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else if (arrayshareicons.get(position).getSharename().equals(getResources().getString(R.string.line))) {
                        try {

                            ArrayList<AnalyticsApp42Model> mAnalyticsApp42ModelsList = new ArrayList<AnalyticsApp42Model>();

                            //title
                            AnalyticsApp42Model mModel = new AnalyticsApp42Model();
                            mModel.setKey("ShareVelfieSoundTitle");
                            mModel.setValue(title);
                            mAnalyticsApp42ModelsList.add(mModel);

                            AnalyticsApp42Model mShareVelfieSharingPlatform = new AnalyticsApp42Model();
                            mShareVelfieSharingPlatform.setKey("ShareVelfieSharingPlatform");
                            mShareVelfieSharingPlatform.setValue("Line");
                            mAnalyticsApp42ModelsList.add(mShareVelfieSharingPlatform);

                            CommonUtils.analyticsApp42(mAnalyticsApp42ModelsList, "ShareVelfie", screenName, email, ShareWelnerioActivity.this);

                            Intent LaunchIntent = new Intent(Intent.ACTION_SEND);
                            LaunchIntent.setType("video/*");
                            LaunchIntent.setPackage(PK_LINE);
                            LaunchIntent.putExtra(Intent.EXTRA_STREAM, uri);

                            startActivity(LaunchIntent);
                            velfiecreated("line", "share");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else if (arrayshareicons.get(position).getSharename().equals(getResources().getString(R.string.wechat))) {
                        try {

                            ArrayList<AnalyticsApp42Model> mAnalyticsApp42ModelsList = new ArrayList<AnalyticsApp42Model>();

                            //title
                            AnalyticsApp42Model mModel = new AnalyticsApp42Model();
                            mModel.setKey("ShareVelfieSoundTitle");
                            mModel.setValue(title);
                            mAnalyticsApp42ModelsList.add(mModel);

                            AnalyticsApp42Model mShareVelfieSharingPlatform = new AnalyticsApp42Model();
                            mShareVelfieSharingPlatform.setKey("ShareVelfieSharingPlatform");
                            mShareVelfieSharingPlatform.setValue("WeChat");
                            mAnalyticsApp42ModelsList.add(mShareVelfieSharingPlatform);

                            CommonUtils.analyticsApp42(mAnalyticsApp42ModelsList, "ShareVelfie", screenName, email, ShareWelnerioActivity.this);

                            Intent LaunchIntent = new Intent(Intent.ACTION_SEND);
                            LaunchIntent.setType("video/*");
                            LaunchIntent.setPackage(PK_WECHAT);
                            LaunchIntent.putExtra(Intent.EXTRA_STREAM, uri);

                            startActivity(LaunchIntent);
                            velfiecreated("we chat", "share");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else if (arrayshareicons.get(position).getSharename().equals(getResources().getString(R.string.other))) {
                        try {

                            ArrayList<AnalyticsApp42Model> mAnalyticsApp42ModelsList = new ArrayList<AnalyticsApp42Model>();

                            //title
                            AnalyticsApp42Model mModel = new AnalyticsApp42Model();
                            mModel.setKey("ShareVelfieSoundTitle");
                            mModel.setValue(title);
                            mAnalyticsApp42ModelsList.add(mModel);

                            AnalyticsApp42Model mShareVelfieSharingPlatform = new AnalyticsApp42Model();
                            mShareVelfieSharingPlatform.setKey("ShareVelfieSharingPlatform");
                            mShareVelfieSharingPlatform.setValue("Other");
                            mAnalyticsApp42ModelsList.add(mShareVelfieSharingPlatform);

                            CommonUtils.analyticsApp42(mAnalyticsApp42ModelsList, "ShareVelfie", screenName, email, ShareWelnerioActivity.this);

                            Intent Sharingintent = new Intent(Intent.ACTION_SEND);
                            Sharingintent.setType("text/plain");
                            Sharingintent.setType("video/*");
                            Sharingintent.putExtra(Intent.EXTRA_STREAM, uri);
                            startActivity(Intent.createChooser(Sharingintent, "Share via"));
                            velfiecreated("other", "share");

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else if (arrayshareicons.get(position).getSharename().equals(getResources().getString(R.string.jiochat))) {

                        try {

                            ArrayList<AnalyticsApp42Model> mAnalyticsApp42ModelsList = new ArrayList<AnalyticsApp42Model>();

                            //title
                            AnalyticsApp42Model mModel = new AnalyticsApp42Model();
                            mModel.setKey("ShareVelfieSoundTitle");
                            mModel.setValue(title);
                            mAnalyticsApp42ModelsList.add(mModel);

                            AnalyticsApp42Model mShareVelfieSharingPlatform = new AnalyticsApp42Model();
                            mShareVelfieSharingPlatform.setKey("ShareVelfieSharingPlatform");
                            mShareVelfieSharingPlatform.setValue("JioChat");
                            mAnalyticsApp42ModelsList.add(mShareVelfieSharingPlatform);

                            CommonUtils.analyticsApp42(mAnalyticsApp42ModelsList, "ShareVelfie", screenName, email, ShareWelnerioActivity.this);

                            Intent LaunchIntent = new Intent(Intent.ACTION_SEND);
                            LaunchIntent.setType("video/*");
                            LaunchIntent.setPackage(PK_JIOCHAT);
                            LaunchIntent.putExtra(Intent.EXTRA_STREAM, uri);

                            startActivity(LaunchIntent);
                            velfiecreated("jio chat", "share");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else if (arrayshareicons.get(position).getSharename().equals(getResources().getString(R.string.gallery))) {
                        // Opens the video collection of the internal media store, not the shared
                        // file itself.
                        Intent intentGallary = new Intent(Intent.ACTION_VIEW, Uri.parse("content://media/internal/video/media"));
                        startActivity(intentGallary);

                    }
                }
            });

            // ../add click listener
            imgback.setOnClickListener(this);
            linearLayout1.setOnClickListener(this);

            // upload to the server
            if (CommonUtils.isNetworkAvailable(ShareWelnerioActivity.this)) {
                uploadVelfieOnServer(String.valueOf(soundID), pathofVideo, timestamp, feature);
            } else {

                MyWelnerioDatabase myWelnerioDatabase = new MyWelnerioDatabase(ShareWelnerioActivity.this);

                ContentValues mEntites = new ContentValues();
                mEntites.put("sync_to_server", "0");

                myWelnerioDatabase.updateColumnVelfie(String.valueOf(soundID), mEntites);
            }

        } else {
            // Without extras, only title gets a value: soundID and timestamp stay 0, isRender
            // stays false and pathofVideo stays "".
            title = "Your velfie";
        }

        //render time auto save in camera roll
        if (isRender) {
            // Runs before the uri is built and reads pathofVideo directly.
            autosavetocameraroll();
        }

        // The share Uri is built only after the extras are read. The click handlers read uri when
        // they run, not when they are attached, so they see this value. Without extras, or
        // without the video path, pathofVideo is "" and uri stays null.
        if (!pathofVideo.equals("")) {
            File fileVideo = new File(pathofVideo);
            uri = Uri.fromFile(fileVideo);
        }

        if (Consts.IS_DEBUG) {
            System.out.println("path of video = " + pathofVideo);
            System.out.println("uri = " + uri);
        }

        //display velfie rate dialog
        if (!Preferences.getPreference_boolean(this, "is_first_rate_video_quality")) {
            if (!Preferences.getPreference_boolean(this, "share_sound")) {
                displayVideoRateDialog(this);
                Preferences.setPreference(this, "is_first_rate_video_quality", true);
            }

        }

        // lunch service for analytical services
        Intent intentAnalytics = new Intent(this, VelfieAnalyticsService.class);
        intentAnalytics.putExtra("analyticsScreen", "Velfie Shared");
        startService(intentAnalytics);
    }

    /**
     * Builds Messenger share params from the uri field, the fixed MIME type "video/mp4" and a
     * fixed metadata JSON string. mPicking then chooses between replying to the picking thread and
     * starting a new share with REQUEST_CODE_SHARE_TO_MESSENGER.
     */
    private void onMessengerButtonClicked() {

        Log.e("uri", uri + "");

        ShareToMessengerParams shareToMessengerParams =
                ShareToMessengerParams.newBuilder(uri, "video/mp4")
                        .setMetaData("{ \"image\" : \"tree\" }")
                        .build();

        if (mPicking) {
            // If we were launched from Messenger, we call MessengerUtils.finishShareToMessenger to return
            // the content to Messenger.
            MessengerUtils.finishShareToMessenger(this, shareToMessengerParams);
        } else {
            // Otherwise, we were launched directly (for example, user clicked the send button inside the app).
            // In this case, we rely on the convenience method shareToMessenger to send the content
            // back to Messenger.
            MessengerUtils.shareToMessenger(
                    this,
                    REQUEST_CODE_SHARE_TO_MESSENGER,
                    shareToMessengerParams);
        }
    }

    /**
     * Paired with deactivateApp in onPause, so the app-events logger sees each time this screen is
     * in the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sends soundID as a String extra but timestamp as a long, so the receiving service has to
     * read each with the matching getter (getStringExtra and getLongExtra).
     */
    public void uploadVelfieOnServer(String soundID, String path, long timestamp, String feature) {

        Intent mIntent = new Intent(this, UploadVelfieVideoService.class);
        mIntent.putExtra("soundID", soundID);
        mIntent.putExtra("videoPath", path);
        mIntent.putExtra("timestamp", timestamp);
        mIntent.putExtra("feature", feature);

        startService(mIntent);
    }

    /**
     * Adds the fragment into R.id.container under the given tag and stores the manager and
     * transaction in the static fields. commit() after the activity state is saved throws
     * IllegalStateException, which this catch only prints.
     */
    public void addFragment(Fragment frag, String title) {
        try {
            supportFragmentManager = getSupportFragmentManager();
            fragmentTransaction = supportFragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.container, frag, title);
            fragmentTransaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs each time the screen becomes visible, including on return from a share app, so one
     * event is sent per visit. Category, action and label are all the app name.
     */
    @Override
    protected void onStart() {
        super.onStart();

        /* GA Call */
        // Get tracker.
        Tracker t = ((MyApp) getApplication()).getTracker(MyApp.TrackerName.APP_TRACKER);
        // TAG is the simple class name, so this screen reports to the tracker as
        // "ShareWelnerioActivity".
        t.setScreenName(TAG);

        // Send an event.
        t.send(new HitBuilders.EventBuilder().setCategory(getString(R.string.app_name)).setAction(getString(R.string.app_name))
                .setLabel(getString(R.string.app_name)).build());

        // Dispatch queued hits.
        GoogleAnalytics.getInstance(getApplicationContext()).dispatchLocalHits();
    }

    @Override
    protected void onStop() {
        // Flushes any hits still queued when the screen is hidden.
        super.onStop();
        GoogleAnalytics.getInstance(getApplicationContext()).dispatchLocalHits();
    }

    /**
     * Bumps the visit counter, finds the views and builds the grid data. onCreate depends on
     * gridView, imgback and linearLayout1 being set here before it attaches listeners.
     */
    private void initComponent() {

        // The int stored under the preference key "0" counts visits to this screen. Stored 5
        // becomes 6, which calls ratenow and writes 0, so the prompt appears on every sixth visit.
        int tempCount = Preferences.getPreference_int(getApplicationContext(), "0");

        tempCount++;

        Preferences.setPreference_int(getApplicationContext(), "0", tempCount);

        if (tempCount == 6) {

            ratenow();

            Preferences.setPreference_int(getApplicationContext(), "0", 0);

        }

        imgback = (ImageView) findViewById(R.id.img_back);
        linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
        gridView = (GridView) findViewById(R.id.gridView);

        btnFinish = (Button) findViewById(R.id.btnfinish);
        // The finish button's listener is attached here on every launch, unlike the back views,
        // which need extras.
        btnFinish.setOnClickListener(this);

        // Each installed package adds one icon and one name together, and the order of these
        // checks is the grid's order.
        if (appInstalledOrNot(PK_FACEBOOK)) {
            arrayimages.add(R.drawable.new_facebook);
            arraynames.add(getResources().getString(R.string.facebook));
        }

        if (appInstalledOrNot(PK_TWITTER)) {
            arrayimages.add(R.drawable.twitter);
            arraynames.add(getResources().getString(R.string.twitter));
        }

        if (appInstalledOrNot(PK_INSTAGRAM)) {
            arrayimages.add(R.drawable.instagram);
            arraynames.add(getResources().getString(R.string.insta));
        }

        if (appInstalledOrNot(PK_WHATSAPP)) {
            arrayimages.add(R.drawable.new_whatsapp);
            arraynames.add(getResources().getString(R.string.whatsup));
        }

        if (appInstalledOrNot(PK_FB_MESSENGER)) {
            arrayimages.add(R.drawable.new_fbmessenger);
            arraynames.add(getResources().getString(R.string.fb_messenger));
        }

        if (appInstalledOrNot(PK_G_PLUS)) {
            arrayimages.add(R.drawable.google_plus);
            arraynames.add(getResources().getString(R.string.google_plus));
        }

        if (appInstalledOrNot(PK_VIBER)) {
            arrayimages.add(R.drawable.new_viber);
            arraynames.add(getResources().getString(R.string.viber));
        }

        if (appInstalledOrNot(PK_BBM)) {
            arrayimages.add(R.drawable.bbm);
            arraynames.add(getResources().getString(R.string.bbm));
        }

        if (appInstalledOrNot(PK_HIKE)) {
            arrayimages.add(R.drawable.new_hike);
            arraynames.add(getResources().getString(R.string.hike));
        }

        if (appInstalledOrNot(PK_LINE)) {
            arrayimages.add(R.drawable.new_line);
            arraynames.add(getResources().getString(R.string.line));
        }

        if (appInstalledOrNot(PK_WECHAT)) {
            arrayimages.add(R.drawable.new_wechat);
            arraynames.add(getResources().getString(R.string.wechat));
        }

        if (appInstalledOrNot(PK_JIOCHAT)) {
            arrayimages.add(R.drawable.jiochat);
            arraynames.add(getResources().getString(R.string.jiochat));
        }

        // "other" and "gallery" are added unconditionally and last, so the grid always has at
        // least these two cells at the end.
        arrayimages.add(R.drawable.new_other);
        arraynames.add(getResources().getString(R.string.other));

        arrayimages.add(R.drawable.photos);
        arraynames.add(getResources().getString(R.string.gallery));

        for (int i = 0; i < arrayimages.size(); i++) {
            ShareScreenModel mModel = new ShareScreenModel();

            // The icon is stored as the decimal text of the drawable resource id, not as a
            // drawable.
            mModel.setShareicon(arrayimages.get(i).toString());
            mModel.setSharename(arraynames.get(i));

            arrayshareicons.add(mModel);
        }

        // The adapter gets the application context, not the activity.
        sharescreenrgidviewadapter = new ShareScreenGridviewAdapter(getApplicationContext(), arrayshareicons);
        gridView.setAdapter(sharescreenrgidviewadapter);

    }

    /**
     * super.onBackPressed already finishes the activity. In render mode the main screen is started
     * with NEW_TASK and CLEAR_TASK, which clears the existing task so nothing from the render flow
     * stays beneath it.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if (isRender) {
            Intent intent = new Intent(ShareWelnerioActivity.this, WelnerioMainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }

        finish();
    }

    //On Click
    @Override
    public void onClick(View view) {

        // Both back controls only finish the screen, with no broadcast and no navigation.
        if (view == imgback || view == linearLayout1) {
            finish();
        } else if (view == btnFinish) {

            // In render mode the screen finishes and then broadcasts the action
            // "finishShareActivity" to any receiver registered for it. Outside render mode it only
            // finishes.
            if (isRender) {
                finish();
                // announce that sharing is finished
                Intent intent = new Intent();
                intent.setAction("finishShareActivity");
                sendBroadcast(intent);
            } else {
                finish();
            }
        }
    }

    /**
     * On API 19 and above, only this file is scanned, through SingleMediaScanner. Below API 19, an
     * ACTION_MEDIA_MOUNTED broadcast for the external storage root is sent instead. Any exception
     * is printed and the screen carries on.
     */
    private void autosavetocameraroll() {
        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                File f = new File(pathofVideo);

                if (Consts.IS_DEBUG) {
                    Log.e(TAG, "Scan File : " + pathofVideo);
                }

                new SingleMediaScanner(ShareWelnerioActivity.this, f);
            } else {

                sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Copy File Method
    @SuppressWarnings("resource")
    private void copyFile(File dst, File src) throws IOException {

        if (Consts.IS_DEBUG) {
            Log.i("", "Coping file: " + src.toString() + " to: " + dst.toString());
        }

        try {
            InputStream inStream = new FileInputStream(src);
            OutputStream outStream = new FileOutputStream(dst);

            byte[] buffer = new byte[1024];
            int length;

            // Copies in 1024-byte chunks until read returns -1 at end of stream. A 2500-byte file
            // is written as 1024, 1024 and 452 bytes.
            while ((length = inStream.read(buffer)) > 0) {
                outStream.write(buffer, 0, length);
            }
            inStream.close();
            outStream.close();

        } catch (FileNotFoundException fileNotFoundException) {
            if (Consts.IS_DEBUG) {
                Log.e("", fileNotFoundException.getMessage());
            }

        } catch (IOException ioException) {
            if (Consts.IS_DEBUG) {
                Log.e("", ioException.getMessage());
            }

        }
    }

    /**
     * Reports a share or rating action to CreateVelfieStatusService. app_name goes in "appType",
     * shareText in "type", and soundID as a String in "SoundID". It is called after a successful
     * share launch and from both rate-prompt buttons.
     */
    private void velfiecreated(String app_name, String shareText) {

        Intent mIntent = new Intent(this, CreateVelfieStatusService.class);
        mIntent.putExtra("SoundID", String.valueOf(soundID));
        mIntent.putExtra("type", shareText);
        mIntent.putExtra("appType", app_name);

        startService(mIntent);
    }

    /**
     * Copies the video into Consts.SDCARD_DIR_VIDIO under its own file name, then makes the copy
     * visible to the media store. onPreExecute runs on the UI thread, shows a non-cancelable
     * spinner and works out the name; doInBackground does the copy off the main thread;
     * onPostExecute closes the spinner, shows a toast and scans the copy.
     */
    public class FileSaveintoGallery extends AsyncTask<Void, Void, Void> {

        String filename;

        private Dialog mDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mDialog = new Dialog(ShareWelnerioActivity.this, R.style.TransparentProgressDialog);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setContentView(R.layout.custom_progress_dialog);
            mDialog.show();
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);

            // mkdir creates only the last directory level, so its parent must already exist.
            if (!Consts.SDCARD_DIR_VIDIO.exists()) {
                Consts.SDCARD_DIR_VIDIO.mkdir();
            }

            // The copy keeps the original file name, and FileOutputStream replaces any file with
            // that name already in the target folder.
            filename = CommonUtils.getFileNameFromFilePath(pathofVideo);

            if (Consts.IS_DEBUG) {
                Log.v(TAG, "-> Old Path Name = " + pathofVideo);
                Log.e(TAG, "-> New Path Name = " + Consts.SDCARD_DIR_VIDIO.getAbsolutePath() + File.separator + filename);
                Log.v(TAG, "-> New File Name = " + filename);
            }

        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                // Destination first and source second, matching copyFile's parameter order.
                copyFile(new File(Consts.SDCARD_DIR_VIDIO + File.separator + filename), new File(pathofVideo));
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }

            // The toast shows even after a failed copy, because copyFile swallows its errors.
            Toast.makeText(ShareWelnerioActivity.this, "Saved to camera Roll.", Toast.LENGTH_SHORT).show();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                String Path = Consts.SDCARD_DIR_VIDIO + File.separator + filename;

                File f = new File(Path);

                if (Consts.IS_DEBUG) {
                    Log.e(TAG, "Scan File : " + Path);
                }

                new SingleMediaScanner(ShareWelnerioActivity.this, f);
            } else {

                sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            }

        }
    }

    /**
     * Each instance scans one file in three steps. The constructor connects; the connect callback
     * requests the scan; the completion callback disconnects.
     */
    public class SingleMediaScanner implements MediaScannerConnectionClient {

        private MediaScannerConnection mMs;
        private File mFile;

        public SingleMediaScanner(Context context, File f) {
            mFile = f;
            mMs = new MediaScannerConnection(context, this);
            mMs.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            // Passing a null MIME type lets the scanner infer it from the file extension.
            mMs.scanFile(mFile.getAbsolutePath(), null);

            if (Consts.IS_DEBUG) {
                Log.e("SingleMediaScanner", "Media Scanner Connected.");
            }

        }

        @Override
        public void onScanCompleted(String path, Uri uri) {

            if (Consts.IS_DEBUG) {
                Log.e("SingleMediaScanner", "Media Scanner path: " + path);
            }

            // Disconnecting here releases the scanner binding once this one file is done.
            mMs.disconnect();
        }
    }

    /**
     * Replies arrive here tagged with the id their task was created with: 26 is the short-link
     * request and 21 is the rating submission. Each branch parses the reply as JSON, and the parse
     * throws on a null or non-JSON reply.
     */
    @Override
    public void onTaskCompleted(String result, int Request_id) {

        if (Request_id == 26) {

            try {

                if (Consts.IS_DEBUG) {
                    Log.e("tiny url result", result);
                }

                JSONObject mJsonObject = new JSONObject(result);

                //check validation
                if (mJsonObject != null && mJsonObject.has("tiny_url")) {
                    mTinyUrl = mJsonObject.getString("tiny_url");

                    try {
                        Intent LaunchIntent = new Intent(Intent.ACTION_SEND);
                        LaunchIntent.setType("*/*");
                        LaunchIntent.setPackage(PK_TWITTER);
                        LaunchIntent.putExtra(Intent.EXTRA_TEXT, mTinyUrl);

                        startActivity(LaunchIntent);
                        velfiecreated("twitter", "share");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();

                }

                // Runs after the link intent has started. With no rating ever submitted,
                // getRattingNo is 0 and the quality dialog opens.
                if (getRattingNo <= 3) {
                    displayVideoQualityDialog(this);
                }

            } catch (Exception e) {
                e.printStackTrace();
                // A failed request (null) or a reply that isn't JSON closes the dialog too.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

        } else if (Request_id == 21) {
            try {

                if (Consts.IS_DEBUG) {
                    Log.e("share result", result);
                }

                // The parse serves only as a check: an unparseable reply goes to the empty catch
                // and skips the quality dialog. getRattingNo was set when the user submitted, so a
                // rating of 2.0 opens the dialog and 4.5 does not.
                JSONObject jsonObject = new JSONObject(result);

                if (getRattingNo <= 3) {
                    displayVideoQualityDialog(this);
                }

            } catch (Exception exception) {

            }

        } else if (Request_id == 19) {

            // The finally block closes the progress dialog whether or not the reply parses.
            try {
                JSONObject jsonObject = new JSONObject(result);

                if (Consts.IS_DEBUG) {
                    Log.e("share result", result);
                }

            } catch (Exception e) {

            } finally {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }

    }

    /**
     * The parameter holds a package name. getPackageInfo throws NameNotFoundException when no such
     * package is visible, which gives false; the returned info itself is not used.
     */
    private boolean appInstalledOrNot(String uri) {
        PackageManager packageManager = getPackageManager();
        boolean app_installed;

        try {
            packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }

        return app_installed;
    }

    /**
     * Both buttons log a "RateUsPopUp" event, cancel the dialog and report through velfiecreated
     * with "Rate" and either app_rating_ok or app_rating_cancel. "Rate Now" also opens the store
     * page for the hard-coded package name. The dialog stays cancelable, so dismissing it with
     * back logs nothing.
     */
    public void ratenow() {

        new AlertDialog.Builder(this)
                .setTitle("Rate #velfie")
                .setMessage("If you enjoy using #velfie, please take a moment to rate it. Thanks for your support!")
                .setPositiveButton("Rate Now",
                        new DialogInterface.OnClickListener() {
                            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                            public void onClick(final DialogInterface dialog, int id) {

                                ArrayList<AnalyticsApp42Model> mAnalyticsApp42ModelsList = new ArrayList<AnalyticsApp42Model>();

                                AnalyticsApp42Model mModel = new AnalyticsApp42Model();
                                mModel.setKey("RateUsPopUp");
                                mModel.setValue("RateNow");
                                mAnalyticsApp42ModelsList.add(mModel);

                                CommonUtils.analyticsApp42(mAnalyticsApp42ModelsList, "RateUsPopUp", screenName, email, ShareWelnerioActivity.this);

                                final String appPackageName = "com.velfie";
                                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                dialog.cancel();
                                velfiecreated("Rate", "app_rating_ok");
                            }
                        })
                .setNegativeButton("Later", new DialogInterface.OnClickListener() {
                    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                    public void onClick(final DialogInterface dialog, int id) {

                        ArrayList<AnalyticsApp42Model> mAnalyticsApp42ModelsList = new ArrayList<AnalyticsApp42Model>();

                        AnalyticsApp42Model mModel = new AnalyticsApp42Model();
                        mModel.setKey("RateUsPopUp");
                        mModel.setValue("Later");
                        mAnalyticsApp42ModelsList.add(mModel);

                        CommonUtils.analyticsApp42(mAnalyticsApp42ModelsList, "RateUsPopUp", screenName, email, ShareWelnerioActivity.this);

                        dialog.cancel();
                        velfiecreated("Rate", "app_rating_cancel");

                    }
                }).show();
    }

    /**
     * Opens only when the network is available; otherwise it shows a toast. The dialog cannot be
     * cancelled, so only the submit area closes it.
     */
    public void displayVideoRateDialog(Context mContext) {

        if (CommonUtils.isNetworkAvailable(mContext)) {
            dialogRateVideo = new Dialog(mContext, R.style.TransparentProgressDialog);
            dialogRateVideo.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogRateVideo.setContentView(R.layout.dialog_vedio_ratting);
            dialogRateVideo.show();
            dialogRateVideo.setCancelable(false);
            dialogRateVideo.setCanceledOnTouchOutside(false);

            final RatingBar ratingBar = (RatingBar) dialogRateVideo.findViewById(R.id.ratingBar);

            // In a RatingBar's layer drawable, layer 0 is the background, 1 the secondary progress
            // and 2 the progress. Filled stars get ratting_selected and the rest get
            // ratting_unSelected.
            LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
            stars.getDrawable(2).setColorFilter(getResources().getColor(R.color.ratting_selected), PorterDuff.Mode.SRC_ATOP);
            stars.getDrawable(1).setColorFilter(getResources().getColor(R.color.ratting_unSelected), PorterDuff.Mode.SRC_ATOP);
            stars.getDrawable(0).setColorFilter(getResources().getColor(R.color.ratting_unSelected), PorterDuff.Mode.SRC_ATOP);

            // set rating no
            getRattingNo = ratingBar.getRating();

            LinearLayout llSubmitRate = (LinearLayout) dialogRateVideo.findViewById(R.id.ll_submit);

            llSubmitRate.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    ArrayList<AnalyticsApp42Model> mAnalyticsApp42ModelsList = new ArrayList<AnalyticsApp42Model>();

                    AnalyticsApp42Model mModel = new AnalyticsApp42Model();
                    mModel.setKey("RateVideoQuality");
                    mModel.setValue(String.valueOf(ratingBar.getRating()));
                    mAnalyticsApp42ModelsList.add(mModel);

                    CommonUtils.analyticsApp42(mAnalyticsApp42ModelsList, "RateVideoQuality", screenName, email, ShareWelnerioActivity.this);

                    dialogRateVideo.dismiss();

                    // Stored before the request starts, so the id-21 reply is compared against the
                    // value the user submitted.
                    getRattingNo = ratingBar.getRating();

                    // Request id 21 routes the reply to the matching branch of onTaskCompleted.
                    // The user id is trimmed and sent with the device name and the rating.
                    rateVideoQualityTask = new CommonAsyncTask(ShareWelnerioActivity.this, ShareWelnerioActivity.this, "key", 21);
                    LinkedHashMap<String, String> mParams = new LinkedHashMap<String, String>();
                    mParams.put("UserId", Preferences.getPreference(getApplicationContext(), "user_id").trim());
                    mParams.put("UserDevice", getDeviceName());
                    mParams.put("RatingValue", String.valueOf(ratingBar.getRating()));

                    rateVideoQualityTask.execute("http://c.demo-app.example/rest/v9/api/addRating/", mParams, "POST");

                }
            });

        } else {
            new ToastUtils(mContext).showToast(getResources().getString(R.string.internet_alert));
        }
    }

    /**
     * Opens only with network and closes only through its two buttons. The chosen quality is saved
     * under the preference "video_quality_high" as Low 2, Medium 0 and High 1.
     */
    public void displayVideoQualityDialog(Context mContext) {

        if (CommonUtils.isNetworkAvailable(mContext)) {
            dialogVideoQuality = new Dialog(mContext, R.style.TransparentProgressDialog);
            dialogVideoQuality.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogVideoQuality.setContentView(R.layout.dialog_video_quality);
            dialogVideoQuality.show();
            dialogVideoQuality.setCancelable(false);
            dialogVideoQuality.setCanceledOnTouchOutside(false);

            rdgVideoQuality = (RadioGroup) dialogVideoQuality.findViewById(R.id.radioGroup1);

            TextView txtCancel = (TextView) dialogVideoQuality.findViewById(R.id.tv_cancel);
            TextView txtChoose = (TextView) dialogVideoQuality.findViewById(R.id.tv_choose);

            // The cancel button also saves whichever radio button is checked, and it additionally
            // logs "ChangeVideoQuality". Both handlers rely on one radio button being checked.
            txtCancel.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    // get selected radio button from radioGroup
                    int SelectRdBtn = rdgVideoQuality.getCheckedRadioButtonId();

                    RadioButton rdbtnChoose = (RadioButton) dialogVideoQuality.findViewById(SelectRdBtn);

                    // analytics for the chosen quality
                    ArrayList<AnalyticsApp42Model> mAnalyticsApp42ModelsList = new ArrayList<AnalyticsApp42Model>();

                    AnalyticsApp42Model mModel = new AnalyticsApp42Model();
                    mModel.setKey("ChangeVideoQuality");

                    // Labels are matched case-insensitively after trimming. Any label other than
                    // Low, Medium or High leaves the preference unchanged and the analytics value
                    // unset.
                    if (rdbtnChoose.getText().toString().trim().equalsIgnoreCase("Low")) {
                        mModel.setValue("Low");
                        Preferences.setPreference_int(ShareWelnerioActivity.this, "video_quality_high", 2);//LOW
                    } else if (rdbtnChoose.getText().toString().trim().equalsIgnoreCase("Medium")) {
                        mModel.setValue("Medium");
                        Preferences.setPreference_int(ShareWelnerioActivity.this, "video_quality_high", 0);//MEDIUM
                    } else if (rdbtnChoose.getText().toString().trim().equalsIgnoreCase("High")) {
                        mModel.setValue("High");
                        Preferences.setPreference_int(ShareWelnerioActivity.this, "video_quality_high", 1);//HIGH
                    }

                    mAnalyticsApp42ModelsList.add(mModel);
                    CommonUtils.analyticsApp42(mAnalyticsApp42ModelsList, "ChangeVideoQuality", screenName, email, ShareWelnerioActivity.this);

                    dialogVideoQuality.dismiss();
                }
            });

            // Saves the same mapping as the cancel button but sends no analytics.
            txtChoose.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    // get selected radio button from radioGroup
                    int SelectRdBtn = rdgVideoQuality.getCheckedRadioButtonId();

                    RadioButton rdbtnChoose = (RadioButton) dialogVideoQuality.findViewById(SelectRdBtn);

                    if (rdbtnChoose.getText().toString().trim().equalsIgnoreCase("Low")) {
                        Preferences.setPreference_int(ShareWelnerioActivity.this, "video_quality_high", 2);//LOW
                    } else if (rdbtnChoose.getText().toString().trim().equalsIgnoreCase("Medium")) {
                        Preferences.setPreference_int(ShareWelnerioActivity.this, "video_quality_high", 0);//MEDIUM
                    } else if (rdbtnChoose.getText().toString().trim().equalsIgnoreCase("High")) {
                        Preferences.setPreference_int(ShareWelnerioActivity.this, "video_quality_high", 1);//HIGH
                    }

                    dialogVideoQuality.dismiss();
                }
            });

        } else {
            new ToastUtils(mContext).showToast(getResources().getString(R.string.internet_alert));
        }

    }

    /**
     * Builds a readable device name from the manufacturer and model. Manufacturer "motorola" with
     * model "motorola one" gives "Motorola one"; manufacturer "samsung" with model "SM-G960F"
     * gives "Samsung SM-G960F".
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Upper-cases only the first character and keeps the rest. "pixel" becomes "Pixel", "Pixel" is
     * returned unchanged, and null or "" gives "".
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Shows the shared non-cancelable progress dialog, then posts the user id, sound id and
     * timestamp. The reply comes back to onTaskCompleted as id 26, which closes the dialog.
     */
    private void getTinyUrl() {

        if (CommonUtils.isNetworkAvailable(getApplicationContext())) {

            dialog = new Dialog(this, R.style.TransparentProgressDialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_progress_dialog);
            dialog.show();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            // This task gets the application context, while the rating task gets the activity.
            getTinyUrlTask = new CommonAsyncTask(getApplicationContext(), this, "key", 26);
            LinkedHashMap<String, String> mParams = new LinkedHashMap<String, String>();
            // The user id is sent as stored, without the trim the rating request applies.
            mParams.put("user_id", Preferences.getPreference(getApplicationContext(), "user_id"));
            mParams.put("sound_id", String.valueOf(soundID));
            mParams.put("velfie_timestamp", String.valueOf(timestamp));
            getTinyUrlTask.execute("http://c.demo-app.example/rest/v9/api/generate_tinyurl/", mParams, "POST");
        } else {
            // Without network only a toast appears; no dialog is created, so there is nothing to
            // close later.
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.internet_alert), Toast.LENGTH_SHORT).show();
        }
    }

}
