/*
 * Lists each A/B test in TESTS with its current variation and lets one be forced. Each TESTS row
 * pairs a string resource holding the test key with an array resource holding its variations.
 * Tapping a row opens a single-choice dialog; a pick stores the variation through ABTestUtils and
 * refreshes the list.
 */
package com.melmevel.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.melmevel.news.malaysia.R;
import com.melmevel.utils.ABTestUtils;

import java.util.Arrays;

/**
 * A/B settings: lists each test the code reads through ABTestUtils with the variation it holds,
 * and lets one be picked from the test's variations.
 */
public class SettingsActivity extends BaseActivity {

    /**
     * Row order is list order: a click's position indexes this array directly, so a new test only
     * needs a new row here.
     */
    private static final int[][] TESTS = {
            {R.string.test_feed_grouped_key, R.array.test_feed_grouped},
            {R.string.test_interstitial_on_exit_key, R.array.test_interstitial_on_exit_vars},
            {R.string.test_user_rank_key, R.array.test_user_rank_vars}};

    private ArrayAdapter<String> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.menu_ab_testing);
        ListView list = new ListView(this);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pickVariation(getString(TESTS[position][0]), getResources().getStringArray(TESTS[position][1]));
            }
        });
        setContentView(list);
        showVariations();
    }

    private void showVariations() {
        mAdapter.clear();
        for (int[] test : TESTS) {
            // A test with no stored variation shows "-".
            String variation = ABTestUtils.getVariationByKey(test[0]);
            mAdapter.add(getString(test[0]) + ": " + (variation != null ? variation : "-"));
        }
    }

    private void pickVariation(final String key, final String[] variations) {
        // indexOf gives -1 when the stored variation is missing or not among the array's values;
        // the dialog then opens with nothing checked.
        int checked = Arrays.asList(variations).indexOf(ABTestUtils.getVariationByKey(key));
        new AlertDialog.Builder(this).setTitle(key)
                .setSingleChoiceItems(variations, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Saves as soon as an item is tapped, then rebuilds the list from
                        // ABTestUtils so the row shows the new value.
                        ABTestUtils.updateVariationBykey(key, variations[which]);
                        showVariations();
                        dialog.dismiss();
                    }
                }).show();
    }
}
