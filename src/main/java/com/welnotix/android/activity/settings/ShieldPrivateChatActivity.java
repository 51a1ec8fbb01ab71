/*
 * Lets the user choose at most one private-chat shielding mode, or none, and stores the choice as
 * an int under "shield_private_chat_type" in Preferences. onCreate wires five clickable rows and
 * caches five check icons, then initSelectedState marks the stored mode. Each click reads the
 * stored value again and toggles. Clicking the mode already stored writes 0 and unchecks its icon.
 * Clicking any other mode stores that mode's value, checks only its icon and unchecks the other
 * four. The preference, not the icons, decides each toggle, so the two must be kept in step.
 */
package com.welnotix.android.activity.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.welnotix.android.R;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.cloudapi.config.ShieldPrivateChatType;
import com.welnotix.android.framework.storage.environment.Preferences;

/**
 * 功能描述：屏蔽私信
 */
public class ShieldPrivateChatActivity extends BaseSlideClosableActivity implements View.OnClickListener {
    /**
     * One check icon per shielding mode, showing the checked or unchecked drawable; all five are
     * looked up in onCreate before initSelectedState or onClick touches them.
     */
    private ImageView mShieldAllIv = null;
    private ImageView mShieldWithoutStarIv = null;
    private ImageView mShieldBelowFiveRichIv = null;
    private ImageView mShieldBelowProvincialGraduateIv = null;
    private ImageView mShieldBelowGrandCoordinatorsIv = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shield_private_chat_layout);

        findViewById(R.id.shield_all_view).setOnClickListener(this);
        findViewById(R.id.shield_without_star_view).setOnClickListener(this);
        findViewById(R.id.shield_below_five_rich_view).setOnClickListener(this);
        findViewById(R.id.shield_below_provincial_graduate_view).setOnClickListener(this);
        findViewById(R.id.shield_below_grand_coordinators_view).setOnClickListener(this);
        mShieldAllIv = (ImageView) findViewById(R.id.shield_all_iv);
        mShieldWithoutStarIv = (ImageView)findViewById(R.id.shield_without_star_iv);
        mShieldBelowFiveRichIv = (ImageView)findViewById(R.id.shield_below_five_rich_iv);
        mShieldBelowProvincialGraduateIv = (ImageView)findViewById(R.id.shield_below_provincial_graduate_iv);
        mShieldBelowGrandCoordinatorsIv = (ImageView)findViewById(R.id.shield_below_grand_coordinators_iv);
        // Must run after the icon lookups above, or it would dereference null fields.
        initSelectedState();
    }

    @Override
    public void onClick(View v) {
        // Read fresh on every click so the toggle compares against the persisted mode rather than
        // icon state; an unset preference reads as 0.
        int shield_private_chat_type = Preferences.getIntPref("shield_private_chat_type", 0);
        int id = v.getId();
        if(id == R.id.shield_all_view){
            // Example: stored value equals SHIELD_ALL and the user taps that row, so the
            // preference drops to 0 and only this icon is unchecked, because the other four were
            // already unchecked under the single-choice rule.
            if(shield_private_chat_type == ShieldPrivateChatType.SHIELD_ALL.getValue()){
                Preferences.edit().putInt("shield_private_chat_type", 0).apply();
                mShieldAllIv.setImageResource(R.drawable.icon_item_unchecked);
            }else {
                // Selecting a new mode overwrites the previous one in the single int, so the icons
                // of all other modes are cleared to match.
                Preferences.edit().putInt("shield_private_chat_type", ShieldPrivateChatType.SHIELD_ALL.getValue()).apply();
                mShieldAllIv.setImageResource(R.drawable.icon_item_checked);
                mShieldWithoutStarIv.setImageResource(R.drawable.icon_item_unchecked);
                mShieldBelowFiveRichIv.setImageResource(R.drawable.icon_item_unchecked);
                mShieldBelowProvincialGraduateIv.setImageResource(R.drawable.icon_item_unchecked);
                mShieldBelowGrandCoordinatorsIv.setImageResource(R.drawable.icon_item_unchecked);

            }
        }else if(id == R.id.shield_without_star_view){
            // Same toggle as the row above, keyed on SHIELD_WITHOUT_STAR: a repeat tap clears to
            // 0, otherwise this mode replaces whatever was stored.
            if(shield_private_chat_type == ShieldPrivateChatType.SHIELD_WITHOUT_STAR.getValue()) {
                Preferences.edit().putInt("shield_private_chat_type", 0).apply();
                mShieldWithoutStarIv.setImageResource(R.drawable.icon_item_unchecked);
            }else {
                Preferences.edit().putInt("shield_private_chat_type", ShieldPrivateChatType.SHIELD_WITHOUT_STAR.getValue()).apply();
                mShieldAllIv.setImageResource(R.drawable.icon_item_unchecked);
                mShieldWithoutStarIv.setImageResource(R.drawable.icon_item_checked);
                mShieldBelowFiveRichIv.setImageResource(R.drawable.icon_item_unchecked);
                mShieldBelowProvincialGraduateIv.setImageResource(R.drawable.icon_item_unchecked);
                mShieldBelowGrandCoordinatorsIv.setImageResource(R.drawable.icon_item_unchecked);
            }
        }else if(id == R.id.shield_below_five_rich_view){
            if(shield_private_chat_type == ShieldPrivateChatType.SHIELD_BELOW_FIVE_RICH.getValue()){
                Preferences.edit().putInt("shield_private_chat_type", 0).apply();
                mShieldBelowFiveRichIv.setImageResource(R.drawable.icon_item_unchecked);
            }else {
                Preferences.edit().putInt("shield_private_chat_type", ShieldPrivateChatType.SHIELD_BELOW_FIVE_RICH.getValue()).apply();
                mShieldAllIv.setImageResource(R.drawable.icon_item_unchecked);
                mShieldWithoutStarIv.setImageResource(R.drawable.icon_item_unchecked);
                mShieldBelowFiveRichIv.setImageResource(R.drawable.icon_item_checked);
                mShieldBelowProvincialGraduateIv.setImageResource(R.drawable.icon_item_unchecked);
                mShieldBelowGrandCoordinatorsIv.setImageResource(R.drawable.icon_item_unchecked);
            }
        }else if(id == R.id.shield_below_provincial_graduate_view){
            if(shield_private_chat_type == ShieldPrivateChatType.SHIELD_BELOW_PROVINCIAL_GRADUATE.getValue()){
                Preferences.edit().putInt("shield_private_chat_type", 0).apply();
                mShieldBelowProvincialGraduateIv.setImageResource(R.drawable.icon_item_unchecked);
            }else {
                Preferences.edit().putInt("shield_private_chat_type", ShieldPrivateChatType.SHIELD_BELOW_PROVINCIAL_GRADUATE.getValue()).apply();
                mShieldAllIv.setImageResource(R.drawable.icon_item_unchecked);
                mShieldWithoutStarIv.setImageResource(R.drawable.icon_item_unchecked);
                mShieldBelowFiveRichIv.setImageResource(R.drawable.icon_item_unchecked);
                mShieldBelowProvincialGraduateIv.setImageResource(R.drawable.icon_item_checked);
                mShieldBelowGrandCoordinatorsIv.setImageResource(R.drawable.icon_item_unchecked);
            }
        }else if(id == R.id.shield_below_grand_coordinators_view){
            // Last of the five rows; each branch must uncheck the other four icons, so adding a
            // mode means updating every branch.
            if(shield_private_chat_type == ShieldPrivateChatType.SHIELD_BELOW_GRAND_COORDINATORS.getValue()){
                Preferences.edit().putInt("shield_private_chat_type", 0).apply();
                mShieldBelowGrandCoordinatorsIv.setImageResource(R.drawable.icon_item_unchecked);
            }else {
                Preferences.edit().putInt("shield_private_chat_type", ShieldPrivateChatType.SHIELD_BELOW_GRAND_COORDINATORS.getValue()).apply();
                mShieldAllIv.setImageResource(R.drawable.icon_item_unchecked);
                mShieldWithoutStarIv.setImageResource(R.drawable.icon_item_unchecked);
                mShieldBelowFiveRichIv.setImageResource(R.drawable.icon_item_unchecked);
                mShieldBelowProvincialGraduateIv.setImageResource(R.drawable.icon_item_unchecked);
                mShieldBelowGrandCoordinatorsIv.setImageResource(R.drawable.icon_item_checked);
            }
        }
    }

    /**
     * Only sets the matching icon to checked and leaves the other four as the layout defines them;
     * a stored value that matches none of the five modes checks nothing.
     */
    private void  initSelectedState(){
        int type = Preferences.getIntPref("shield_private_chat_type", 0);
        if(type == ShieldPrivateChatType.SHIELD_ALL.getValue()){
            mShieldAllIv.setImageResource(R.drawable.icon_item_checked);
        }else if(type == ShieldPrivateChatType.SHIELD_WITHOUT_STAR.getValue()){
            mShieldWithoutStarIv.setImageResource(R.drawable.icon_item_checked);
        }else if(type == ShieldPrivateChatType.SHIELD_BELOW_FIVE_RICH.getValue()){
            mShieldBelowFiveRichIv.setImageResource(R.drawable.icon_item_checked);
        }else if(type == ShieldPrivateChatType.SHIELD_BELOW_PROVINCIAL_GRADUATE.getValue()){
            mShieldBelowProvincialGraduateIv.setImageResource(R.drawable.icon_item_checked);
        }else if(type == ShieldPrivateChatType.SHIELD_BELOW_GRAND_COORDINATORS.getValue()){
            mShieldBelowGrandCoordinatorsIv.setImageResource(R.drawable.icon_item_checked);
        }
    }
}
