/*
 * Hosts AllSoundNewFragment for one folder, passing the launching intent's extras through as its
 * arguments and showing folder_name as the bar title. The bar's back area and the back-arrow
 * button both finish the activity, while the search icon switches between the title and a search
 * field, raising or hiding the soft keyboard. A static mContext exposes the live instance to other
 * code and is cleared in onDestroy.
 */
package com.welnerio.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velfie.R;

public class AllSoundListMainActivity extends BaseActivityForSoundListing {

    /**
     * Set in onCreate and nulled in onDestroy; outside that window it is null.
     */
    public static Context mContext;
    public EditText editSearch;
    public ImageView imgSearch;
    public FragmentTransaction fragmentTransaction;
    public ImageButton ib_drawer_menu_button;
    LinearLayout ll_back;
    TextView tv_actionbar_title;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_sound_list_main);
        mContext = this;

        // Wrapped in try so a failure while styling the window never stops the screen from
        // opening.
        try {
            Window window = this.getWindow();
            // The status bar colour calls need API 21, hence the version check and the NewApi
            // suppression.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // draw system bar backgrounds and clear FLAG_TRANSLUCENT_STATUS flag:
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

                // finally change the color
                window.setStatusBarColor(getResources().getColor(R.color.alpha_status_bar_color));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Without a folder_name extra no fragment is added and the title TextView is not looked
        // up.
        if (getIntent().getExtras() != null && getIntent().getExtras().get("folder_name") != null) {

            String folder_name = getIntent().getExtras().getString("folder_name");

            tv_actionbar_title = (TextView) findViewById(R.id.tv_actionbar_title);
            tv_actionbar_title.setText(folder_name);


            AllSoundNewFragment fragmentSounds = new AllSoundNewFragment();
            fragmentSounds.setArguments(getIntent().getExtras());
            setFragment(fragmentSounds);
        }


        ll_back = (LinearLayout) findViewById(R.id.myTitleBarLayout);
        imgSearch = (ImageView) findViewById(R.id.imageViewSearch);
        editSearch = (EditText) findViewById(R.id.et_actionbar_search);
        imgSearch.setVisibility(View.VISIBLE);
        ib_drawer_menu_button = (ImageButton) findViewById(R.id.ib_drawer_menu_button);
        // The drawer button is reused as a back arrow and finishes the activity like ll_back.
        ib_drawer_menu_button.setImageResource(R.drawable.arrow_top_left);

        ll_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ib_drawer_menu_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        imgSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A visible field means search is open: it is hidden, the title returns and the
                // keyboard is dismissed.
                if (editSearch.getVisibility() == View.VISIBLE) {
                    editSearch.setVisibility(View.GONE);
                    tv_actionbar_title.setVisibility(View.VISIBLE);

                    editSearch.requestFocus();
                    // The 100 ms delay lets the visibility and focus change apply before the input
                    // method is asked to act.
                    editSearch.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            InputMethodManager keyboard = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            keyboard.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);
                        }
                    }, 100);
                } else {
                    // Opening search shows the field in place of the title and raises the keyboard
                    // for it.
                    editSearch.setVisibility(View.VISIBLE);
                    tv_actionbar_title.setVisibility(View.GONE);

                    editSearch.requestFocus();
                    editSearch.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            InputMethodManager keyboard = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            keyboard.showSoftInput(editSearch, 0);
                        }
                    }, 100);
                }

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping the static reference keeps the destroyed activity from being held by it.
        mContext = null;

    }

    /**
     * Adds the fragment only when the container is empty; after recreation the fragment manager
     * has already restored one, and adding again would stack a second copy.
     */
    public void setFragment(Fragment frag) {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentById(R.id.container) == null) {
            fm.beginTransaction().add(R.id.container, frag, "AllSoundFragment").commit();
        }
    }
}
