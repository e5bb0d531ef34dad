/*
 * Lets the user pick one entry from a list of labels passed in the intent and reports each pick
 * over EventBus instead of returning an activity result. The names and values extras are parallel
 * arrays: a tap at position i posts a SingleSelectionEvent with the tapped label, values[i] and
 * the caller's request code. The confirm button only closes the screen, so the last event posted
 * is the final choice.
 */
package com.melmevel.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.melmevel.adapters.EditionSelectionAdapter;
import com.melmevel.events.SingleSelectionEvent;
import com.melmevel.news.malaysia.R;

import org.greenrobot.eventbus.EventBus;

public class SingleSelectionActivity extends BaseActivity {

    public static final String EXTRA_TITLE_RES = "titleRes";
    public static final String EXTRA_NAMES = "nameArrayRes";
    public static final String EXTRA_VALUES = "valueArrayRes";
    public static final String EXTRA_SELECTED_VALUE = "selectedValue";

    public static final String EXTRA_REQUEST_CODE = "requestCode";

    private RecyclerView mList;
    private String[] values;
    /**
     * Echoed in every event so that subscribers can tell which request a selection belongs to; it
     * defaults to 0.
     */
    private int mRequestCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.slide_in_bottom, R.anim.zoom_out);

        setContentView(R.layout.single_selection_activity);

        String[] items = getIntent().getStringArrayExtra(EXTRA_NAMES);
        mRequestCode = getIntent().getIntExtra(EXTRA_REQUEST_CODE, 0);
        int titleRes = getIntent().getIntExtra(EXTRA_TITLE_RES, 0);
        String selectedValue = getIntent().getStringExtra(EXTRA_SELECTED_VALUE);
        // Finds the index of the value equal to the selected extra. If there is no match, or the
        // extra is null, it stays at 0. For values {"a","b","c"} and "b", defaultIndex is 1.
        int defaultIndex = 0;
        values = getIntent().getStringArrayExtra(EXTRA_VALUES);

        for (int i = 0; i < values.length; i++) {
            String val = values[i];
            if (val.equals(selectedValue)) {
                defaultIndex = i;
            }
        }

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            // Zero means no title extra was given, so the theme's default title is kept.
            if (titleRes > 0) {
                ab.setTitle(titleRes);
            }
            ab.setDisplayHomeAsUpEnabled(true);
        }

        mList = (RecyclerView) findViewById(R.id.rvList);
        mList.setLayoutManager(new LinearLayoutManager(this));
        mList.setAdapter(new EditionSelectionAdapter(this, items, defaultIndex, new EditionSelectionAdapter.EditionSelectionAdapterListener() {
            @Override
            public void onSelected(String label, int position) {
                // Uses position to index values, so values must be at least as long as the names
                // array.
                EventBus.getDefault().post(new SingleSelectionEvent(label, values[position], mRequestCode));
            }
        }));

        TextView btnConfirm = (TextView) findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home item is handled here; all other items go to the superclass result.
        boolean result = true;

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
        // The exit transition slides down, matching the slide-in-from-bottom entry.
        overridePendingTransition(R.anim.zoom_in, R.anim.slide_out_bottom);
    }
}
