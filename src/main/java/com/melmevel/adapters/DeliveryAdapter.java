/*
 * Builds a settings list for breaking-news delivery. Row 0 holds a radio group that sets a
 * frequency of 1, 3 or 5, and each later row is one FeedSection with a switch that turns its
 * delivery on or off. Both row types read their starting state from the SettingsUtils singleton
 * when bound. Each user change is written straight back to it and tracked through TrackingProvider
 * with the referrer passed to the constructor. The enabled section ids live in mSectionsEnabled,
 * which is reloaded from settings after every save. While delivery is not yet enabled, binding a
 * section switches it on by default and marks delivery enabled.
 */
package com.melmevel.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melmevel.api.TrackingProvider;
import com.melmevel.model.FeedSection;
import com.melmevel.news.malaysia.R;
import com.melmevel.utils.SettingsUtils;
import com.segment.analytics.Properties;

import java.util.List;

public class DeliveryAdapter extends RecyclerView.Adapter {

    /**
     * View type for the single frequency row at position 0; every other position uses
     * VIEWTYPE_BODY.
     */
    private static int VIEWTYPE_HEADER = 0;

    private static int VIEWTYPE_BODY = 1;

    private Context mContext;

    private List<FeedSection> mSections;

    /**
     * Ids of the sections whose switch is on, read from settings here and replaced with the
     * settings' list after each save.
     */
    private List<String> mSectionsEnabled;
    /**
     * Sent as the referrer property with every tracking event raised by either row type.
     */
    private String mReferrer = "";
    /**
     * Set to true once a section has been bound while delivery was still disabled, so only the
     * first such section gets the default within this adapter.
     */
    private boolean isDefault = false;

    public DeliveryAdapter(Context context, List<FeedSection> sections, String referrer) {
        mSections = sections;
        mContext = context;
        mSectionsEnabled = SettingsUtils.getInstance().getBreakingNewsSections();
        mReferrer = referrer;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;

        if (viewType == VIEWTYPE_HEADER) {
            View view = View.inflate(mContext,
                    R.layout.notification_delivery_cell_header, null);
            holder = new HeaderView(view);
        } else if (viewType == VIEWTYPE_BODY) {
            View view = View.inflate(mContext,
                    R.layout.notification_delivery_cell_body, null);
            holder = new BodyView(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        int viewType = getItemViewType(position);

        if (viewType == VIEWTYPE_HEADER) {
            ((HeaderView) holder).bind();
        } else if (viewType == VIEWTYPE_BODY) {
            // Position 0 is the header, so body position p shows section p - 1; for example,
            // position 3 shows mSections.get(2).
            FeedSection section = mSections.get(position - 1);
            ((BodyView) holder).bind(section);
        }
    }

    @Override
    public int getItemViewType(int position) {
        super.getItemViewType(position);

        return position == 0 ? VIEWTYPE_HEADER : VIEWTYPE_BODY;
    }

    @Override
    public int getItemCount() {
        // One header row plus one row per section, so an empty section list still shows the
        // frequency header.
        int size = 1;
        size += mSections.size();
        return size;
    }

    private class HeaderView extends RecyclerView.ViewHolder {

        public RadioGroup mGroup;
        public RadioButton m1Time;
        public RadioButton m3Times;
        public RadioButton m5Times;

        public HeaderView(View itemView) {
            super(itemView);

            mGroup = (RadioGroup) itemView.findViewById(R.id.rgFrequency);
            m1Time = (RadioButton) itemView.findViewById(R.id.rbtn1Time);
            m3Times = (RadioButton) itemView.findViewById(R.id.rbtn3Times);
            m5Times = (RadioButton) itemView.findViewById(R.id.rbtn5Times);
        }

        public void bind() {

            boolean mDeliveryEnable = SettingsUtils.getInstance().isBreakingNewsDeliveryEnabled();

            // Before delivery has been enabled, the one-time option is the starting choice, unless
            // a saved frequency below overrides it.
            if (!mDeliveryEnable)
                mGroup.check(R.id.rbtn1Time);

            int frequency = SettingsUtils.getInstance().getBreakingNewsFrequency();
            // Only stored values 1, 3 and 5 change the selection; any other value leaves the group
            // as it was.
            switch (frequency) {
                case 1:
                    mGroup.check(R.id.rbtn1Time);
                    break;
                case 3:
                    mGroup.check(R.id.rbtn3Times);
                    break;
                case 5:
                    mGroup.check(R.id.rbtn5Times);
                    break;
            }

            // Attached after the checks above, so on the first bind those programmatic checks
            // neither track nor save anything.
            mGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // An unrecognised id, such as -1 when the group is cleared, leaves frequency
                    // at 0, which is still tracked and saved.
                    int frequency = 0;
                    if (checkedId == R.id.rbtn1Time)
                        frequency = 1;
                    else if (checkedId == R.id.rbtn3Times)
                        frequency = 3;
                    else if (checkedId == R.id.rbtn5Times)
                        frequency = 5;

                    Properties props = new Properties();
                    props.put("frequency", frequency);
                    props.put("referrer", mReferrer);
                    TrackingProvider.track("Changed Delivery Frequent", props);

                    SettingsUtils.getInstance().setBreakingNewsFrequency(frequency);
                }
            });
        }
    }

    private class BodyView extends RecyclerView.ViewHolder {

        public View mRoot;
        public TextView mSectionName;
        public SwitchCompat mSwitch;

        public BodyView(View itemView) {
            super(itemView);
            mRoot = itemView;
            mSectionName = (TextView) itemView.findViewById(R.id.tvSection);
            mSwitch = (SwitchCompat) itemView.findViewById(R.id.swReceiveNotification);
        }

        public void bind(final FeedSection section) {
            mSectionName.setText(section.getName());

            // Clears the listener left by an earlier bind of this recycled holder, so the
            // setChecked calls below do not track or save a change for the wrong section.
            mSwitch.setOnCheckedChangeListener(null);


            boolean mDeliveryEnable = SettingsUtils.getInstance().isBreakingNewsDeliveryEnabled();
            if (!mDeliveryEnable) {

                // Delivery not set up yet: enable only the first bound section by default
                if (!isDefault) {
                    mSectionsEnabled.add(section.getId());
                    mSwitch.setChecked(true);
                } else {
                    mSectionsEnabled.remove(section.getId());
                    mSwitch.setChecked(false);
                }

                // Saves the default, reloads the list and marks delivery enabled, so later binds
                // take the else branch and show the saved state.
                SettingsUtils.getInstance().setBreakingNewsSections(mSectionsEnabled);
                mSectionsEnabled = SettingsUtils.getInstance().getBreakingNewsSections();
                SettingsUtils.getInstance().setBreakingNewsDeliveryEnabled(true);

                isDefault = true;
            } else {
                // The switch mirrors whether this section's id is in the saved list.
                boolean isChecked = mSectionsEnabled.contains(section.getId());
                mSwitch.setChecked(isChecked);
            }

            mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Properties props = new Properties();
                    // Adding only when absent and removing only when present keeps ids unique; if
                    // neither case applies, the event is still tracked but without an action
                    // property.
                    if (isChecked && !mSectionsEnabled.contains(section.getId())) {
                        mSectionsEnabled.add(section.getId());
                        props.put("action", "add");
                    } else if (!isChecked && mSectionsEnabled.contains(section.getId())) {
                        mSectionsEnabled.remove(section.getId());
                        props.put("action", "remove");
                    }
                    props.put("referrer", mReferrer);
                    props.put("sectionId", section.getId());
                    TrackingProvider.track("Changed Section Delivery", props);

                    SettingsUtils.getInstance().setBreakingNewsSections(mSectionsEnabled);
                    mSectionsEnabled = SettingsUtils.getInstance().getBreakingNewsSections();

                }
            });

            // Tapping anywhere on the row flips the switch, which runs the listener above, so row
            // taps and switch taps share one save path.
            mRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSwitch.toggle();
                }
            });
        }
    }
}
