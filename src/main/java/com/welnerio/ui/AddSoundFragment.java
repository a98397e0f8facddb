package com.welnerio.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnerio.model.AnalyticsApp42Model;
import com.welnerio.preferences.Preferences;
import com.welnerio.service.VelfieAnalyticsService;
import com.welnerio.utils.CommonUtils;
import com.welnerio.utils.FontUtils;
import com.velfie.Consts;
import com.velfie.R;

import java.util.ArrayList;

/**
 * Fragment class which provides Add Sound screen.
 */
public class AddSoundFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = AddSoundFragment.class.getSimpleName();
    private LinearLayout btnrecordsound;
    private LinearLayout addfromgallery;
    String selectedPath = "";
    private TextView text1, text2, tv_recordsound, tv_addfromgallery;
    ArrayList<AnalyticsApp42Model> list;
    AnalyticsApp42Model model;
    
    private String screenName = "AddSound";
	private String email = "";

    /**
     * Overrided method to get the view of the current context.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_selectmedia, container, false);

        // This is for setting the text in the link bar.
        if (WelnerioMainActivity.tvActionbarTitle != null)
            WelnerioMainActivity.tvActionbarTitle.setText(getResources().getString(R.string.title_section3));
        
        email = Preferences.getPreference(getActivity(), "user_email");

        text1 = (TextView) view.findViewById(R.id.textView1);
        text2 = (TextView) view.findViewById(R.id.textView2);
        tv_recordsound = (TextView) view.findViewById(R.id.tv_recordsound);
        tv_addfromgallery = (TextView) view.findViewById(R.id.tv_addfromgallery);
        btnrecordsound = (LinearLayout) view.findViewById(R.id.recordsound);
        addfromgallery = (LinearLayout) view.findViewById(R.id.addfromgallery);

        FontUtils.setFont(getActivity(), text1, getResources().getString(R.string.font_droidsans));
        FontUtils.setFont(getActivity(), text2, getResources().getString(R.string.font_droidsans));
        FontUtils.setFont(getActivity(), tv_recordsound, getResources().getString(R.string.font_droidsans));
        FontUtils.setFont(getActivity(), tv_addfromgallery, getResources().getString(R.string.font_droidsans));

        btnrecordsound.setOnClickListener(this);
        addfromgallery.setOnClickListener(this);

        return view;

    }

    /**
     * Overrided method called when fragment will be appearing which is used to send the information for analytics
     */
    @Override
    public void onResume() {

        super.onResume();
        // This is for setting the title of the link bar.
        if (WelnerioMainActivity.tvActionbarTitle != null)
            WelnerioMainActivity.tvActionbarTitle.setText(getResources().getString(R.string.title_section3));

        // The options menu is enabled here so that menu_hide replaces the menu items each time
        // this fragment is shown.
        setHasOptionsMenu(true);

        // Send information for Analytics Start
        final Intent intentAnalytics = new Intent(getActivity(), VelfieAnalyticsService.class);
        intentAnalytics.putExtra("analyticsScreen", "Select sound");
        getActivity().startService(intentAnalytics);
        // Send information for Analytics End
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_hide, menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning false leaves every menu item unhandled, so the selection passes on to the host
        // activity.
        return false;
    }

    /**
     * Overrided method when user will click on any specific view then event will be captured.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.recordsound:
            // AddLanguage reads this static value later to choose the "RecordSound" or
            // "UploadSound" analytics keys. The string must stay "recordSound", because
            // AddLanguage matches it case-insensitively.
            Consts.ADD_SOUND = "recordSound";
            
            list = new ArrayList<AnalyticsApp42Model>();
            model = new AnalyticsApp42Model();
            model.setKey("AddSoundBy");
            model.setValue("RecordSound");
            list.add(model);
            
            CommonUtils.analyticsApp42(list, "AddSounds", screenName, email, getActivity());

            WelnerioMainActivity.recordsoundactivity();
            break;
        case R.id.addfromgallery:
            // Any value other than "recordSound" makes AddLanguage log the upload keys.
            Consts.ADD_SOUND = "upload";
            
            list = new ArrayList<AnalyticsApp42Model>();
            model = new AnalyticsApp42Model();
            model.setKey("AddSoundBy");
            model.setValue("AddFromGallery");
            list.add(model);
            
            CommonUtils.analyticsApp42(list, "AddSounds", screenName, email, getActivity());
            openGalleryAudio();
            break;

        }
    }

    @SuppressWarnings("deprecation")
    public void openGalleryAudio() {
        Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        // Request code 1 must match the check in onActivityResult.
        startActivityForResult(i, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick is ignored, and the path only comes from a request-code-1 result.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                Uri selectedAudioUri = data.getData();
                // The content URI from the picker is turned into a file path before it is passed
                // to the main activity.
                selectedPath = getPath(selectedAudioUri);
                // A URI whose query gives no row has no file to name and tag.
                if (selectedPath == null) {
                    CommonUtils.showToast(getActivity(), getString(R.string.read_error));
                    return;
                }
                if (Consts.IS_DEBUG) {
                	 Log.i("Filename add sound file=== ", selectedPath);
                }
               
                WelnerioMainActivity.selectfromgallery(selectedPath);

            }

        }
    }

    /**
     * Resolves a MediaStore audio URI to the DATA column of its first row, or null when the query
     * gives no cursor or no row. managedQuery leaves the cursor's lifetime to the activity.
     * getColumnIndexOrThrow throws if the column is absent.
     */
    @SuppressWarnings("deprecation")
    public String getPath(Uri uri) {
        String[] projection = { MediaStore.Audio.Media.DATA };
        Cursor cursor = getActivity().managedQuery(uri, projection, null, null, null);
        if (cursor == null)
            return null;
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
        if (!cursor.moveToFirst())
            return null;
        return cursor.getString(column_index);
    }
}
