/*
 * Lists the languages stored through AddLanguageDatabase, one row per entry shown as "language
 * (country)", and offers a menu item that opens SelectCountryWithLanguageActivity to add more.
 * initComponent opens the database, reads the whole list into memory, closes the database and
 * attaches a new adapter. Because onResume calls initComponent again, the list reloads whenever
 * the fragment comes back into view, for example after returning from that activity. Each resume
 * also reports the screen to the analytics service.
 */
package com.welnerio.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welnerio.db.AddLanguageDatabase;
import com.welnerio.model.AddLanguageModel;
import com.welnerio.service.VelfieAnalyticsService;
import com.welnerio.ui.SelectCountryWithLanguageActivity;
import com.velfie.R;

import java.util.ArrayList;

public class AddNewLanguageFragment extends Fragment {

    private final String TAG = this.getClass().getSimpleName();
    private View viewAddLanguage;
    private ListView listviewAddLanguage;
    private AddLanguageDatabase addLanguageDB;
    private ArrayList<AddLanguageModel> arrListAddLanguage;
    private AddNewLanguageAdapter addNewLanguageAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        viewAddLanguage = inflater.inflate(R.layout.fragment_add_language,
                null);
        // On first display, onResume runs right after this call, so the query runs twice before
        // the user sees the list.
        initComponent(viewAddLanguage);
        // Without this call the host never calls onCreateOptionsMenu, and the add-language item
        // would not appear.
        setHasOptionsMenu(true);
        return viewAddLanguage;
    }

    /**
     * Each call creates a new database object and a new adapter, replacing the previous ones. The
     * ListView therefore always shows the list from the latest read.
     */
    private void initComponent(View viewAddLanguage) {

        listviewAddLanguage = (ListView) viewAddLanguage
                .findViewById(R.id.listview_add_language);
        addLanguageDB = new AddLanguageDatabase(getActivity());

        // The open, read and close steps must stay in this order. The list is fully built before
        // close, so the adapter reads only memory and never touches the database.
        addLanguageDB.open();
        arrListAddLanguage = addLanguageDB.getAddLanguageData();
        addLanguageDB.close();
        addNewLanguageAdapter = new AddNewLanguageAdapter(arrListAddLanguage);
        listviewAddLanguage.setAdapter(addNewLanguageAdapter);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here picks up any language saved while another activity was on top.
        initComponent(viewAddLanguage);
        Intent intentAnalytics = new Intent(getActivity(), VelfieAnalyticsService.class);
        intentAnalytics.putExtra("analyticsScreen", "Add language");
        // The screen label travels in the "analyticsScreen" extra to the started service.
        getActivity().startService(intentAnalytics);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.add_language_menu:
                Intent intentAddLanguage = new Intent(getActivity(),
                        SelectCountryWithLanguageActivity.class);
                // These two extras tell the target activity how it was opened. It reads them by
                // these exact keys, so renaming a key breaks that.
                intentAddLanguage.putExtra("AddLanguage", 102);
                intentAddLanguage.putExtra("from", "AddNewLanguage");
                getActivity().startActivity(intentAddLanguage);
                break;
        }
        // Returns true for every item id, including ids this switch does not handle, so the event
        // is always consumed here.
        return true;
    }

    /**
     * Adapter
     */
    public class AddNewLanguageAdapter extends BaseAdapter {

        private final String TAGAdapter = getClass().getSimpleName();
        private ArrayList<AddLanguageModel> arrListAddLanguage;
        private LayoutInflater inflater;

        private MyViewHolder myViewHolder;

        public AddNewLanguageAdapter(
                ArrayList<AddLanguageModel> arrListAddLanguage) {
            this.arrListAddLanguage = arrListAddLanguage;
            inflater = LayoutInflater.from(AddNewLanguageFragment.this
                    .getActivity());
        }

        @Override
        public int getCount() {
            return arrListAddLanguage.size();
        }

        @Override
        public Object getItem(int position) {

            return arrListAddLanguage.get(position);
        }

        @Override
        public long getItemId(int position) {

            // Row ids are list positions, not database ids, so they change whenever the list order
            // changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A row view is inflated only when the ListView has none to recycle. A recycled view
            // already carries its holder in its tag, which saves repeated findViewById lookups.
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.row_fragment_add_language, null);
                myViewHolder = new MyViewHolder();
                myViewHolder.ivDeleteLanguage = (ImageView) convertView.findViewById(R.id.iv_row_delete_language);
                myViewHolder.tvLanguageName = (TextView) convertView.findViewById(R.id.tv_row_fragment_lang);
                convertView.setTag(myViewHolder);

            } else {
                myViewHolder = (MyViewHolder) convertView.getTag();
            }

            // A model whose language name is "Hindi" and whose getCountryLanguage value is "India"
            // displays as "Hindi (India)".
            myViewHolder.tvLanguageName.setText(arrListAddLanguage
                    .get(position).getLanguageName()
                    + " ("
                    + arrListAddLanguage.get(position).getCountryLanguage()
                    + ")");
            return convertView;
        }

        private class MyViewHolder {
            TextView tvLanguageName;
            ImageView ivDeleteLanguage;

        }

    }

}
