/*
 * Builds the family page's top popup menu. It starts with the plain member menu and swaps in a
 * leader or big-leader menu when updateMenuForLeader is called. Each menu is set as three parallel
 * arrays of icons, texts and item values, where the same index in each array describes one entry.
 */
package com.welnotix.android.widget.family;

import android.content.Context;

import com.welnotix.android.R;
import com.welnotix.android.activity.family.FamilyDetailsActivity;
import com.welnotix.android.widget.text_list_dialog.TextListPopWindow;

public class FamilyDetailsTopMenuPopWindow extends TextListPopWindow<FamilyDetailsMenuItem> {

    /**
     * The member menu, shared by every instance: a single exit entry together with its icon.
     */
    private static final FamilyDetailsMenuItem[] menuItems = {FamilyDetailsMenuItem.EXIT_FAMILY};

    private static final int[] menuIcons = {R.drawable.icon_exit};


    public FamilyDetailsTopMenuPopWindow(Context context) {
        super(context);
        // The member menu is set before the styling calls, so a window whose role is never updated
        // still shows the exit entry.
        updateMemberMenu();
        getController().setDividerResource(R.drawable.popup_menu_divider_normal);
        getController().setDividerHeight(1);
        getController().setItemBackgroundResource(R.drawable.xml_pressed_bg);
        getController().setTextColor(context.getResources().getColor(R.color.popup_menu_list_txt_color));
    }

    /**
     * LEADER gets apply, manage and exit; BIG_LEADER gets apply, manage, dismiss and award, with
     * no exit entry; any other role falls back to the member menu.
     */
    public final void updateMenuForLeader(FamilyDetailsActivity.Leader leader) {
        switch (leader) {
            case LEADER:
                // Texts come from a string array resource, so its entries must stay in the same
                // order as the item and icon arrays next to it.
                String[] leaderMenus = getContentView().getResources().getStringArray(R.array.family_leader_menu_array);
                FamilyDetailsMenuItem[] leaderMenuItems = {FamilyDetailsMenuItem.APPLY_MANAGER, FamilyDetailsMenuItem.MANAGER_FAMILY, FamilyDetailsMenuItem.EXIT_FAMILY};
                int[] leaderMenuIcons = {R.drawable.img_manage_family_apply, R.drawable.img_manage_family, R.drawable.icon_exit};
                getController().setIcons(leaderMenuIcons);
                getController().setTexts(leaderMenus);
                getController().setItems(leaderMenuItems);
                break;
            case BIG_LEADER:
                String[] bigLeaderMenus = getContentView().getResources().getStringArray(R.array.family_big_leader_menu_array);
                FamilyDetailsMenuItem[] bigLeaderMenuItems = {FamilyDetailsMenuItem.APPLY_MANAGER, FamilyDetailsMenuItem.MANAGER_FAMILY,
                        FamilyDetailsMenuItem.DISMISS_FAMILY, FamilyDetailsMenuItem.AWARD_BAG};
                int[] bigLeaderMenuIcons = {R.drawable.img_manage_family_apply, R.drawable.img_manage_family, R.drawable.img_dismiss_family,R.drawable.icon_family_award};
                getController().setIcons(bigLeaderMenuIcons);
                getController().setTexts(bigLeaderMenus);
                getController().setItems(bigLeaderMenuItems);
                break;
            default:
                updateMemberMenu();
                break;
        }
    }

    private void updateMemberMenu() {
        int[] memberMenuIcons=menuIcons;
        FamilyDetailsMenuItem[] memberMenuItems=menuItems;
        // Resources are reached through the content view, which must already exist when the
        // constructor calls this method.
        String[] memberMenus=getContentView().getResources().getStringArray(R.array.family_member_menu_array);
        getController().setIcons(memberMenuIcons);
        getController().setTexts(memberMenus);
        getController().setItems(memberMenuItems);
    }
}
