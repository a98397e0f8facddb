/*
 * Shows the invite screen: a banner image and five channels (free SMS, WhatsApp, Facebook, email
 * and generic share), with a custom font on each channel label. onCreateView binds the views, sets
 * up the shared image loader and then loads the banner from the "invite_uri" preference. Each tap
 * logs an analytics event with key "InviteFriendsVia" and the channel name as its value. The tap
 * then opens either the in-app SMS screen or an ACTION_SEND intent carrying the "invite_message"
 * preference text. onResume sets the main activity's shared action-bar title and reports the
 * screen to the analytics service.
 */
package com.welnerio.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.welnerio.model.AnalyticsApp42Model;
import com.welnerio.preferences.Preferences;
import com.welnerio.service.VelfieAnalyticsService;
import com.welnerio.ui.InviteViaSMSActivity;
import com.welnerio.ui.WelnerioMainActivity;
import com.welnerio.utils.CommonUtils;
import com.welnerio.utils.FontUtils;
import com.welnerio.utils.ToastUtils;
import com.velfie.Consts;
import com.velfie.R;

import java.io.File;
import java.util.ArrayList;

public class InviteFriendsFragment extends Fragment implements View.OnClickListener, GetContactsListFragment.Callbacks {

    /**
     * Public, so other classes can use it as this fragment's tag or name.
     */
    public static final String TAG = InviteFriendsFragment.class.getSimpleName();
    public View viewInviteFriends;
    private boolean isFacebookClicked = false;
    // Banner
    private ImageView ivBanner;
    /**
     * Refers to the process-wide ImageLoader singleton, so initHeaderImageLoader configures the
     * loader the whole app shares.
     */
    private ImageLoader mImageLoaderMainBanner;
    private DisplayImageOptions optionsMainBanner;

    private LinearLayout llayoutFreeSMS, llayoutWhatsApp, llayoutFacebook, llayoutEmail, llayoutShareViaOther;
    private String FMessage;
    private TextView tvInviteFriendSms, tvInviteFriendWhatsapp, tvInviteFriendFacebook, tvInviteFriendEmail,
            tvInviteFriendShare;

    /**
     * Sent as the screen argument of every analytics call in onClick.
     */
    private String screenName = "InviteFriends";
    /**
     * Read from the "user_email" preference in onCreateView. It stays an empty string until that
     * runs.
     */
    private String email = "";

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewInviteFriends = inflater.inflate(R.layout.fragment_invite_friends, null);
        email = Preferences.getPreference(getActivity(), "user_email");

        llayoutFreeSMS = (LinearLayout) viewInviteFriends.findViewById(R.id.llayoutFreeSMS);
        llayoutWhatsApp = (LinearLayout) viewInviteFriends.findViewById(R.id.llayoutWhatsApp);
        llayoutFacebook = (LinearLayout) viewInviteFriends.findViewById(R.id.llayoutFacebook);
        llayoutEmail = (LinearLayout) viewInviteFriends.findViewById(R.id.llayoutEmail);
        llayoutShareViaOther = (LinearLayout) viewInviteFriends.findViewById(R.id.llayoutShareViaOther);

        ivBanner = (ImageView) viewInviteFriends.findViewById(R.id.iv_banner);

        tvInviteFriendSms = (TextView) viewInviteFriends.findViewById(R.id.tv_invite_friend_sms);
        tvInviteFriendWhatsapp = (TextView) viewInviteFriends.findViewById(R.id.tv_invite_friend_whatsapp);
        tvInviteFriendFacebook = (TextView) viewInviteFriends.findViewById(R.id.tv_invite_friend_facebook);
        tvInviteFriendEmail = (TextView) viewInviteFriends.findViewById(R.id.tv_invite_friend_email);
        tvInviteFriendShare = (TextView) viewInviteFriends.findViewById(R.id.tv_invite_friend_share);

        // Must run before setBannerImage, which uses the loader and options set here.
        initHeaderImageLoader();
        setBannerImage();

        FontUtils.setFont(getActivity(), tvInviteFriendSms, getResources().getString(R.string.font_droidsans));
        FontUtils.setFont(getActivity(), tvInviteFriendWhatsapp, getResources().getString(R.string.font_droidsans));
        FontUtils.setFont(getActivity(), tvInviteFriendFacebook, getResources().getString(R.string.font_droidsans));
        FontUtils.setFont(getActivity(), tvInviteFriendEmail, getResources().getString(R.string.font_droidsans));
        FontUtils.setFont(getActivity(), tvInviteFriendShare, getResources().getString(R.string.font_droidsans));

        llayoutFreeSMS.setOnClickListener(this);
        llayoutWhatsApp.setOnClickListener(this);
        llayoutFacebook.setOnClickListener(this);
        llayoutEmail.setOnClickListener(this);
        llayoutShareViaOther.setOnClickListener(this);

        return viewInviteFriends;
    }

    /**
     * Builds the banner display options and the loader configuration (disk cache directory, memory
     * cache), then initialises the shared loader with them.
     */
    private void initHeaderImageLoader() {
        try {
            // Initialize ImageLoader with configuration.
            String CACHE_DIR = Consts.IMAGE_CACHE_SDCARD_DIR
                    + "/.temp_tmp";
            // mkdirs creates any missing parent directories too. Its false result when the
            // directory already exists is ignored.
            new File(CACHE_DIR).mkdirs();

            File cacheDir = StorageUtils.getOwnCacheDirectory(getActivity(),
                    CACHE_DIR);
            // The banner_default drawable shows while loading, for an empty URI and on failure.
            // RGB_565 stores 2 bytes per pixel instead of 4, so a 1000×400 banner takes about 800
            // KB instead of 1.6 MB. IN_SAMPLE_INT lets the loader downsample by a whole-number
            // factor while decoding.
            optionsMainBanner = new DisplayImageOptions.Builder()
                    .cacheOnDisk(true)
                    .showImageOnLoading(R.drawable.banner_default)
                    .showImageForEmptyUri(R.drawable.banner_default)
                    .showImageOnFail(R.drawable.banner_default)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();
            // The disk cache has no size limit, and the weak memory cache lets the garbage
            // collector reclaim bitmaps that nothing else references.
            ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(
                    getActivity())
                    .defaultDisplayImageOptions(optionsMainBanner)
                    .diskCache(new UnlimitedDiscCache(cacheDir))
                    .memoryCache(new WeakMemoryCache());
            ImageLoaderConfiguration config = builder.build();

            mImageLoaderMainBanner = ImageLoader.getInstance();
            mImageLoaderMainBanner.init(config);
        } catch (Exception e) {
            // Any failure while setting up the loader is only printed, so the view is still
            // returned.
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    public void setBannerImage() {
        // When the preference is null or empty, the view gets image_default as its background,
        // which is a different drawable from the banner_default placeholder set above.
        // setBackground needs API 16, which the NewApi suppression covers.
        String inviteUri = Preferences.getPreference(getActivity(), "invite_uri");
        if (inviteUri == null || inviteUri.equals("")) {
            ivBanner.setBackground(getResources().getDrawable(
                    R.drawable.image_default));
        } else {
            // Loads the image asynchronously into ivBanner. The listener's callback is empty, so
            // the loader itself handles display, placeholders and errors.
            mImageLoaderMainBanner.displayImage(inviteUri,
                    ivBanner, optionsMainBanner,
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri,
                                                      View view, Bitmap loadedImage) {
                        }
                    });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Chooses a channel by the tapped view's id. Each branch logs its one-entry analytics list
     * before starting the intent, so the event is recorded even if the intent then fails.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onClick(View v) {

        try {

            // Opens an in-app activity with no network check and passes no message text.
            if (v.getId() == R.id.llayoutFreeSMS) {
                ArrayList<AnalyticsApp42Model> analyticsKeyValues = new ArrayList<>();
                AnalyticsApp42Model analyticsAllKeyValue = new AnalyticsApp42Model();

                analyticsAllKeyValue.setKey("InviteFriendsVia");
                analyticsAllKeyValue.setValue("FreeSMS");
                analyticsKeyValues.add(analyticsAllKeyValue);
                CommonUtils.analyticsApp42(analyticsKeyValues, "InviteFriends", screenName, email, getActivity());

                startActivity(new Intent(getActivity(), InviteViaSMSActivity.class));
            } else if (v.getId() == R.id.llayoutWhatsApp) {
                // The WhatsApp branch is the only one that checks connectivity first. Offline, it
                // shows a toast and sends nothing, including analytics.
                if (CommonUtils.isNetworkAvailable(getActivity())) {
                    try {
                        ArrayList<AnalyticsApp42Model> analyticsKeyValues = new ArrayList<>();
                        AnalyticsApp42Model analyticsAllKeyValue = new AnalyticsApp42Model();
                        analyticsAllKeyValue.setKey("InviteFriendsVia");
                        analyticsAllKeyValue.setValue("WhatsApp");
                        analyticsKeyValues.add(analyticsAllKeyValue);
                        CommonUtils.analyticsApp42(analyticsKeyValues, "InviteFriends", screenName, email, getActivity());

                        Intent waIntent = new Intent(Intent.ACTION_SEND);
                        waIntent.setType("text/plain");
                        // Restricting the intent to one package makes startActivity throw when
                        // that app isn't installed. The inner catch turns that into the toast.
                        waIntent.setPackage("com.whatsapp");
                        // The log line prints only in debug builds. The extra below sends the same
                        // preference text.
                        if (Consts.IS_DEBUG)
                            Log.e(TAG, "Send MSG On FB: " + Preferences.getPreference(getActivity(), "invite_message"));
                        waIntent.putExtra(Intent.EXTRA_TEXT, Preferences.getPreference(getActivity(), "invite_message"));
                        startActivity(waIntent);
                    } catch (Exception e) {
                        new ToastUtils(getActivity())
                                .showToast("Whaattt!! You don't have whatsapp! Install it now ;-.");
                    }
                } else
                    new ToastUtils(getActivity())
                            .showToast("check internet Connection");

            } else if (v.getId() == R.id.llayoutFacebook) {
                ArrayList<AnalyticsApp42Model> analyticsKeyValues = new ArrayList<>();
                AnalyticsApp42Model analyticsAllKeyValue = new AnalyticsApp42Model();
                analyticsAllKeyValue.setKey("InviteFriendsVia");
                analyticsAllKeyValue.setValue("Facebook");
                analyticsKeyValues.add(analyticsAllKeyValue);
                CommonUtils.analyticsApp42(analyticsKeyValues, "InviteFriends", screenName, email, getActivity());

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // Restricted to a single package and then wrapped in a chooser titled "Facebook".
                // Any exception here reaches the outer catch and is only printed.
                sharingIntent.setPackage("com.facebook.katana");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, Preferences.getPreference(getActivity(), "invite_message"));
                startActivity(Intent.createChooser(sharingIntent, "Facebook"));
            } else if (v.getId() == R.id.llayoutEmail) {
                ArrayList<AnalyticsApp42Model> analyticsKeyValues = new ArrayList<>();
                AnalyticsApp42Model analyticsAllKeyValue = new AnalyticsApp42Model();
                analyticsAllKeyValue.setKey("InviteFriendsVia");
                analyticsAllKeyValue.setValue("Email");
                analyticsKeyValues.add(analyticsAllKeyValue);
                CommonUtils.analyticsApp42(analyticsKeyValues, "InviteFriends", screenName, email, getActivity());

                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("text/plain");
                // Sent to a single mail package through a chooser, with a fixed subject line and
                // the same invite text as the body.
                emailIntent.setPackage("com.google.android.gm");
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Share Velfie App");
                emailIntent.putExtra(Intent.EXTRA_TEXT, Preferences.getPreference(getActivity(), "invite_message"));
                startActivity(Intent.createChooser(emailIntent, "Send mail"));

            } else if (v.getId() == R.id.llayoutShareViaOther) {
                ArrayList<AnalyticsApp42Model> analyticsKeyValues = new ArrayList<>();
                AnalyticsApp42Model analyticsAllKeyValue = new AnalyticsApp42Model();
                analyticsAllKeyValue.setKey("InviteFriendsVia");
                analyticsAllKeyValue.setValue("ShareViaOther");
                analyticsKeyValues.add(analyticsAllKeyValue);
                CommonUtils.analyticsApp42(analyticsKeyValues, "InviteFriends", screenName, email, getActivity());

                // No package is set, so the chooser lists every app that accepts a text/plain
                // ACTION_SEND.
                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Share Velfie App");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, Preferences.getPreference(getActivity(), "invite_message"));
                startActivity(Intent.createChooser(sharingIntent, "Share via"));

            }
        } catch (Exception e) {
            // Failures from any branch end here and are only printed. The user gets no message,
            // unlike the WhatsApp branch.
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title view is a static field on the main activity and may not exist yet, hence the
        // null check.
        if (WelnerioMainActivity.tvActionbarTitle != null) {
            WelnerioMainActivity.tvActionbarTitle.setText(getResources().getString(R.string.title_section5));
        }
        // Calling this on resume, rather than in onCreateView, still makes the host call
        // onCreateOptionsMenu, which inflates menu_hide.
        setHasOptionsMenu(true);
        Intent intentAnalytics = new Intent(getActivity(), VelfieAnalyticsService.class);
        intentAnalytics.putExtra("analyticsScreen", "Invite Friend");
        getActivity().startService(intentAnalytics);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_hide, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns false, so every item selection passes on to other handlers.
        return false;
    }

    /**
     * Required by GetContactsListFragment.Callbacks. Nothing happens here when that callback
     * fires.
     */
    @Override
    public void onCompletedListener() {

    }
}
