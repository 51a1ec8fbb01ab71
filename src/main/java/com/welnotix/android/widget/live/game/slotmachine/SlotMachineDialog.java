package com.welnotix.android.widget.live.game.slotmachine;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.config.Enums;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.utils.LoginUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;

/**
 * The slot machine (egg) game of the live room. The player picks a rocker (wood, iron or gold,
 * by its coin price), sees that rocker's rewards, and pulls; a pull opens an egg for the room's
 * star on the server, which charges the price. The win itself is announced by the room socket.
 */
public class SlotMachineDialog extends Dialog {

    private static final Enums.HammerType[] TYPES = {Enums.HammerType.WOOD, Enums.HammerType.IRON, Enums.HammerType.GOLD};

    private final SlotMachineAdapter rewardAdapter;
    private final Button[] typeButtons = new Button[TYPES.length];
    private Button pullButton;
    private BaseAdapter rewardGridAdapter;
    private Enums.HammerType hammerType = Enums.HammerType.WOOD;
    private boolean spinning;

    public SlotMachineDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        rewardAdapter = new SlotMachineAdapter(context);
        setContentView(buildContent(context));
        selectType(Enums.HammerType.WOOD);
    }

    private View buildContent(Context context) {
        int padding = DisplayUtils.dpToPx(12);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        LinearLayout typeBar = new LinearLayout(context);
        typeBar.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < TYPES.length; i++) {
            final Enums.HammerType type = TYPES[i];
            Button button = new Button(context);
            button.setText(Enums.HammerType.getNameByThreshold(type.getThreshold()) + "\n" + type.getThreshold());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectType(type);
                }
            });
            typeButtons[i] = button;
            typeBar.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(typeBar);

        GridView rewardGrid = new GridView(context);
        rewardGrid.setNumColumns(3);
        rewardGrid.setGravity(Gravity.CENTER);
        rewardGrid.setAdapter(rewardGridAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return rewardAdapter.getItemsCount();
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return rewardAdapter.getItem(position, convertView, parent);
            }
        });
        root.addView(rewardGrid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(200)));

        pullButton = new Button(context);
        pullButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pull();
            }
        });
        root.addView(pullButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    private void selectType(Enums.HammerType type) {
        hammerType = type;
        for (int i = 0; i < TYPES.length; i++) {
            typeButtons[i].setTextColor(TYPES[i] == type ? Color.RED : Color.BLACK);
        }
        try {
            rewardAdapter.setHammerType(type);
        } catch (RuntimeException e) {
            // No reward table for this rocker in the cached properties yet.
            e.printStackTrace();
        }
        rewardGridAdapter.notifyDataSetChanged();
        pullButton.setText("拉杆 (" + type.getThreshold() + ")");
    }

    private void pull() {
        if (!UserUtils.isLoggedIn()) {
            LoginUtils.showLoginDialog(getContext());
            return;
        }
        if (spinning) {
            return;
        }
        spinning = true;
        pullButton.setEnabled(false);
        UserSystemAPI.openEgg(UserUtils.getAccessToken(), LiveCommonData.getStarId(), hammerType.getThreshold())
                .enqueue(new RequestCallback<BaseResult>() {
                    @Override
                    public void onRequestSuccess(BaseResult result) {
                        spinning = false;
                        pullButton.setEnabled(true);
                    }

                    @Override
                    public void onRequestFailure(BaseResult result) {
                        spinning = false;
                        pullButton.setEnabled(true);
                        if (result != null && result.getMessage() != null) {
                            PromptUtils.showToast(result.getMessage());
                        }
                    }
                });
    }
}
