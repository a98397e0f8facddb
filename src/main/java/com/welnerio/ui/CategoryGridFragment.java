/*
 * Shows sound categories from the local sound database as a parallax grid, with a header that
 * holds list/grid toggle icons and a tappable banner. onCreateView inflates the header, sets up
 * the image loaders, shows the banner and then calls getData(1), which fills the grid through
 * CardGridArrayAdapter. Tapping a tile opens the category's sound list, and tapping the list icon
 * asks the registered GridListSelectionListener to swap in the list view. Pull-to-refresh starts a
 * background service with the stored language names. Banner clicks and tile clicks send analytics
 * events, and each resume starts the analytics screen service.
 */
package com.welnerio.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nirhart.parallaxscroll.views.ParallaxGridView;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.welnerio.db.AddLanguageDatabase;
import com.welnerio.db.MySoundDatabase;
import com.welnerio.model.AnalyticsApp42Model;
import com.welnerio.model.GroupFolderSoundsModel;
import com.welnerio.preferences.Preferences;
import com.welnerio.service.AddDatabaseIntoBgService;
import com.welnerio.service.VelfieAnalyticsService;
import com.welnerio.utils.CommonUtils;
import com.velfie.Consts;
import com.velfie.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Registers itself both as the swipe container's refresh listener and as the touch listener of the
 * two header toggle icons.
 */
public class CategoryGridFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener, View.OnTouchListener {

    // Debugging
    public static final String TAG = CategoryGridFragment.class.getSimpleName();
    public ParallaxGridView gridView;
    public CardGridArrayAdapter mAdapter;
    /**
     * Replaced by each getData call with the database result; the adapter keeps a reference to the
     * list it was built with.
     */
    public ArrayList<GroupFolderSoundsModel> arraygetallsounds = new ArrayList<GroupFolderSoundsModel>();
    public LinearLayout myMainView;
    public SwipeRefreshLayout swipeContainer;
    public MySoundDatabase mySoundDatabase;
    /**
     * Inflated once in onCreateView and attached to the grid only on the first getData load, so it
     * is not added twice.
     */
    View headerView;
    // GridListSelection Listener
    public GridListSelectionListener mListener;
    private ImageView ivList, ivGrid;
    private DisplayImageOptions optionsMain;
    /**
     * Both loader fields hold ImageLoader.getInstance(), the same singleton; the tile and banner
     * looks come from the options passed with each displayImage call.
     */
    private ImageLoader mImageLoaderMain;
    private DisplayImageOptions optionsMainBanner;
    private ImageLoader mImageLoaderMainBanner;
    private ImageView iv_banner;
    private String screenName = "SoundBoardGrid";
    /**
     * Read from preferences in onCreateView and sent with every analytics event from this screen.
     */
    private String email = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        View rootView = inflater.inflate(R.layout.fragment_category_gridview, container, false);

        // Inflated without a parent because the grid adds it later through
        // addParallaxedHeaderView.
        headerView = inflater.inflate(R.layout.header_paralax_list_grid, null, false);
        ivList = (ImageView) headerView.findViewById(R.id.iv_list);
        ivGrid = (ImageView) headerView.findViewById(R.id.iv_grid);
        iv_banner = (ImageView) headerView.findViewById(R.id.iv_banner);

        ivGrid.setImageResource(R.drawable.gridviewselect);
        ivList.setImageResource(R.drawable.listview);

        ivList.setOnTouchListener(this);
        ivGrid.setOnTouchListener(this);

        email = Preferences.getPreference(getActivity(), "user_email");

        // Order matters: setBannerImage uses mImageLoaderMainBanner and optionsMainBanner, which
        // are only set by initHeaderImageLoader, and the adapter's getView uses the loader and
        // options set by initImageLoader.
        initImageLoader();
        initHeaderImageLoader();
        setBannerImage();
        gridView = (ParallaxGridView) rootView.findViewById(R.id.gridView);
        myMainView = (LinearLayout) rootView.findViewById(R.id.myMainView);

        arraygetallsounds.clear();
        // pull to refresh
        swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        swipeContainer.setColorSchemeColors(getResources().getColor(R.color.new_orange), getResources()
                .getColor(R.color.new_orange));

        // Passing 1 marks the first load, the only one that attaches the header view.
        getData(1);

        iv_banner.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ArrayList<AnalyticsApp42Model> arrayList = new ArrayList<AnalyticsApp42Model>();
                AnalyticsApp42Model app42Model = new AnalyticsApp42Model();
                app42Model.setKey("ClickHomeBanner");
                app42Model.setValue("ClickHomeBanner");
                arrayList.add(app42Model);
                CommonUtils.analyticsApp42(arrayList, "ClickHomeBanner", screenName, email, getActivity());

                // The browser is opened only when a banner URL is stored; the analytics event
                // above is sent either way.
                if (!Preferences.getPreference(getActivity(), "banner_url").equals("")) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(Preferences.getPreference(getActivity(), "banner_url")));
                    startActivity(browserIntent);
                }
            }
        });

        return rootView;
    }

    public void setGridListener(GridListSelectionListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Opens the sound database, loads all parent/child rows and either shows a centered "NO DATA
     * FOUND" message or builds a new adapter over the loaded list. Any exception is printed and
     * swallowed, so a failed load leaves the grid as it was.
     */
    public void getData(int loadcount) {
        try {

            mySoundDatabase = new MySoundDatabase(getActivity());
            mySoundDatabase.openDatabase();
            arraygetallsounds = mySoundDatabase.getAllParentChildData();

            // When the list is empty, the message view is added and the refresh listener is never
            // attached, so pull-to-refresh does nothing in that state.
            if (arraygetallsounds != null && arraygetallsounds.size() <= 0) {

                TextView tv = new TextView(getActivity());
                tv.setText("NO DATA FOUND ..!");
                tv.setTextSize(20);
                tv.setTextColor(getActivity().getResources().getColor(R.color.velfeedarkblue));
                RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                params1.addRule(RelativeLayout.CENTER_IN_PARENT);
                tv.setGravity(Gravity.CENTER);
                tv.setLayoutParams(params1);
                myMainView.addView(tv, params1);
            } else {

                if (loadcount == 1) {
                    // set data adapter
                    mAdapter = new CardGridArrayAdapter(getActivity(), R.layout.row_grid_item, arraygetallsounds);
                    gridView.addParallaxedHeaderView(headerView);
                    gridView.setAdapter(mAdapter);
                    swipeContainer.setOnRefreshListener(this);
                } else {
                    // Any loadcount other than 1 rebuilds the adapter without adding the header
                    // again.
                    mAdapter = new CardGridArrayAdapter(getActivity(), R.layout.row_grid_item, arraygetallsounds);
                    gridView.setAdapter(mAdapter);
                    swipeContainer.setOnRefreshListener(this);
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
            mySoundDatabase.closeDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Falls back to the bundled default banner when no banner image URL is stored. The loading
     * listener is empty, so the loader's own display is the only effect.
     */
    public void setBannerImage() {

        if (!Preferences.getPreference(getActivity(), "banner_image").equals("")) {

            mImageLoaderMainBanner.displayImage(Preferences.getPreference(getActivity(), "banner_image"), iv_banner,
                    optionsMainBanner, new SimpleImageLoadingListener() {

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        }
                    });

        } else {
            iv_banner.setImageResource(R.drawable.banner_default);
        }
    }

    /**
     * Builds rounded-corner tile options (10 px radius, default image while loading, for empty
     * URIs and on failure, RGB_565 to halve bitmap memory) and initializes the shared loader with
     * an unlimited disk cache and a weak-reference memory cache.
     */
    private void initImageLoader() {

        try {
            String CACHE_DIR = Consts.IMAGE_CACHE_SDCARD_DIR + "/.temp_tmp";
            // Creates the cache folder before StorageUtils resolves it as the loader's disk cache
            // directory.
            new File(CACHE_DIR).mkdirs();
            File cacheDir = StorageUtils.getOwnCacheDirectory(getActivity(), CACHE_DIR);

            optionsMain = new DisplayImageOptions.Builder().cacheOnDisk(true)
                    .displayer(new RoundedBitmapDisplayer(10)).showImageOnLoading(R.drawable.image_default)
                    .showImageForEmptyUri(R.drawable.image_default).showImageOnFail(R.drawable.image_default)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565).build();

            ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(getActivity())
                    .defaultDisplayImageOptions(optionsMain).diskCache(new UnlimitedDiscCache(cacheDir))
                    .memoryCache(new WeakMemoryCache());

            ImageLoaderConfiguration config = builder.build();
            mImageLoaderMain = ImageLoader.getInstance();
            mImageLoaderMain.init(config);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same setup as initImageLoader but with square banner options that show the default banner
     * while loading, for empty URIs and on failure.
     */
    private void initHeaderImageLoader() {

        try {
            String CACHE_DIR = Consts.IMAGE_CACHE_SDCARD_DIR + "/.temp_tmp";
            new File(CACHE_DIR).mkdirs();
            File cacheDir = StorageUtils.getOwnCacheDirectory(getActivity(), CACHE_DIR);

            optionsMainBanner = new DisplayImageOptions.Builder().cacheOnDisk(true)
                    .showImageOnLoading(R.drawable.banner_default).showImageForEmptyUri(R.drawable.banner_default)
                    .showImageOnFail(R.drawable.banner_default).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();

            ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(getActivity())
                    .defaultDisplayImageOptions(optionsMainBanner).diskCache(new UnlimitedDiscCache(cacheDir))
                    .memoryCache(new WeakMemoryCache());

            ImageLoaderConfiguration config = builder.build();
            mImageLoaderMainBanner = ImageLoader.getInstance();
            mImageLoaderMainBanner.init(config);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Binds each GroupFolderSoundsModel to a grid tile: remote image, category name and a click
     * that opens that category.
     */
    public class CardGridArrayAdapter extends ArrayAdapter<GroupFolderSoundsModel> {
        private ArrayList<GroupFolderSoundsModel> soundGridList = new ArrayList<GroupFolderSoundsModel>();
        Context mcContext;
        int width;
        int height;

        public CardGridArrayAdapter(Context context, int textViewResourceId, ArrayList<GroupFolderSoundsModel> mArrayList) {
            super(context, textViewResourceId, mArrayList);
            mcContext = context;
            // Keeps the same list instance that was passed to the superclass, so getCount and
            // getItem read the caller's list directly.
            soundGridList = mArrayList;
        }

        @Override
        public int getCount() {
            return soundGridList.size();
        }

        @Override
        public GroupFolderSoundsModel getItem(int index) {
            return soundGridList.get(index);
        }

        /**
         * Reuses recycled rows through the holder stored in the row's tag, then starts the image
         * load, attaches the click handler and sets the name on every call, because a recycled row
         * may still show another card.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View row = convertView;
            final CardGridViewHolder viewHolder;
            if (row == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.row_grid_item, null, false);

                viewHolder = new CardGridViewHolder();
                viewHolder.SoundCategoryImageView = (ImageView) row.findViewById(R.id.SoundCategoryImageView);
                viewHolder.SoundCategoryNameTextView = (TextView) row.findViewById(R.id.SoundCategoryNameTextView);
                viewHolder.myparentgridLayout = (RelativeLayout) row.findViewById(R.id.mygridParentLayout);
                row.setTag(viewHolder);
            } else {
                viewHolder = (CardGridViewHolder) row.getTag();
            }

            final GroupFolderSoundsModel card = getItem(position);
            final CardGridViewHolder holder = viewHolder;
            // This listener does nothing except unregister itself on the first layout pass.
            viewHolder.myparentgridLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {

                        @SuppressLint("NewApi")
                        @Override
                        public void onGlobalLayout() {

                            // removeOnGlobalLayoutListener exists from API 16 (Jelly Bean); older
                            // devices need the deprecated removeGlobalOnLayoutListener.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {

                                holder.myparentgridLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            } else {
                                holder.myparentgridLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        }
                    });

            // The card's grid image path is appended to a fixed base URL.
            mImageLoaderMain.displayImage("http://images.soundboard.example" + card.getGridImage(), viewHolder.SoundCategoryImageView, optionsMain,
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // Fit the row height to the image's aspect ratio, or 480x370 when no image

                            if (loadedImage != null) {
                                // Scales the tile height to the image's aspect ratio at the tile's
                                // current width. Example: a 300x200 image in a 600 px wide tile
                                // gives 200 * 600 / 300 = 400 px. Multiplying before dividing
                                // keeps integer precision.
                                height = loadedImage.getHeight() * holder.myparentgridLayout.getWidth() / loadedImage.getWidth();
                                ViewGroup.LayoutParams layoutParams = holder.myparentgridLayout.getLayoutParams();
                                layoutParams.height = height;
                                holder.myparentgridLayout.setLayoutParams(layoutParams);
                            } else {
                                holder.SoundCategoryNameTextView.setWidth(holder.myparentgridLayout.getWidth());
                                // With no bitmap the tile uses a 480:370 ratio, for example a 600
                                // px width gives 600 * 370 / 480 = 462 px after integer division.
                                height = holder.myparentgridLayout.getWidth() * 370 / 480;
                                ViewGroup.LayoutParams layoutParams = holder.myparentgridLayout.getLayoutParams();
                                layoutParams.height = height;
                                holder.myparentgridLayout.setLayoutParams(layoutParams);
                            }

                        }
                    });

            viewHolder.SoundCategoryImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // card and position are captured as finals, so the click uses the card this
                    // row showed when getView last bound it.
                    final String name = card.getFeatured();

                    ArrayList<AnalyticsApp42Model> arrayList = new ArrayList<AnalyticsApp42Model>();
                    AnalyticsApp42Model app42Model = new AnalyticsApp42Model();
                    app42Model.setKey("SelectSoundboardType");
                    app42Model.setValue(card.getFeatured());
                    arrayList.add(app42Model);
                    CommonUtils.analyticsApp42(arrayList, "SelectSoundboard", screenName, email, getActivity());

                    // The activity receives the category name as folder_name, the grid position
                    // and the card's banner image under banner_url.
                    startActivity(new Intent(getActivity(), AllSoundListMainActivity.class).putExtra("folder_name", name).putExtra("position", position).putExtra("banner_url", card.getBannerImage()));
                }
            });

            viewHolder.SoundCategoryNameTextView.setText(card.getFeatured());
            return row;
        }

        /**
         * Caches the row's child views in the row tag so recycled rows skip findViewById.
         */
        class CardGridViewHolder {
            // Sound category image
            ImageView SoundCategoryImageView;
            // Sound category name
            TextView SoundCategoryNameTextView;
            RelativeLayout myparentgridLayout;
        }
    }

    /**
     * Starts the analytics service on every resume, so returning to this screen counts as a new
     * view of "Grid Layout".
     */
    @Override
    public void onResume() {
        super.onResume();
        Intent intentAnalytics = new Intent(getActivity(), VelfieAnalyticsService.class);
        intentAnalytics.putExtra("analyticsScreen", "Grid Layout");
        getActivity().startService(intentAnalytics);
    }

    /**
     * Starts AddDatabaseIntoBgService with the stored language names, only when there is at least
     * one, then closes the language database. The grid itself is not reloaded here.
     */
    @Override
    public void onRefresh() {
        AddLanguageDatabase addLanguageDatabase = new AddLanguageDatabase(getActivity());
        addLanguageDatabase.open();
        ArrayList<String> arrListLanguageName = addLanguageDatabase.getLanguageName();
        if (arrListLanguageName != null && arrListLanguageName.size() > 0) {
            Intent intent = new Intent(getActivity(), AddDatabaseIntoBgService.class);
            intent.putExtra("relationID", arrListLanguageName);
            getActivity().startService(intent);
        }
        addLanguageDatabase.close();

        // The spinner is hidden after a fixed 2000 ms whether or not the service has finished. The
        // Handler is created on the thread running onRefresh, so the reset runs there.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                swipeContainer.setRefreshing(false);

            }
        }, 2000);
    }

    /**
     * Consumes only ACTION_DOWN, returning true for either icon so later events of that gesture go
     * to the same view.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean action = false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            action = true;
            // Only the list icon triggers a swap; touches on the grid icon are consumed with no
            // other effect.
            if (v == ivList) {
                if (mListener != null) {
                    mListener.onReplaceListFragment("");
                }
            }
        }
        return action;
    }

}
