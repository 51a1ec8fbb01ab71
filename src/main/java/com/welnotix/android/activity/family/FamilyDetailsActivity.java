/*
 * Shows one family's detail page: a header filled first from intent extras, then a four-tab pager
 * of topic, star, cost-member and member lists, and action-bar actions that depend on whether the
 * logged-in user belongs to this family or has a pending application. Family info is fetched with
 * FamilyAPI, tagged with leader roles, cached under a key that depends on membership, and read
 * back from Cache to fill the header and the tab counts. Scrolling the current page's list slides
 * the shared header up, but never past minus its height; switching pages hands the new page the
 * current header offset. Apply, cancel, exit and dismiss actions call FamilyAPI, then update
 * mIsApplying, mApplyingRecordId and action visibility. Dismissing, exiting, or an OK result from
 * the opened screens finishes the activity, and finish drops the by-id cache entry.
 */
package com.welnotix.android.activity.family;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.base.Action;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.activity.base.OnActionClickListener;
import com.welnotix.android.adapter.ScrollPagerAdapter;
import com.welnotix.android.cloudapi.FamilyAPI;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.config.MemerApplyStatus;
import com.welnotix.android.cloudapi.data.Family;
import com.welnotix.android.cloudapi.data.FamilyCostInfo;
import com.welnotix.android.cloudapi.data.FamilyMemberApplyRecord;
import com.welnotix.android.cloudapi.data.FamilyMemberData;
import com.welnotix.android.cloudapi.data.UserInfo;
import com.welnotix.android.cloudapi.result.FamilyInfoResult;
import com.welnotix.android.cloudapi.result.FamilyMemberApplyRecordResult;
import com.welnotix.android.cloudapi.result.UserInfoResult;
import com.welnotix.android.fragment.family.FamilyCostMemberListFragment;
import com.welnotix.android.fragment.family.FamilyMemberListFragment;
import com.welnotix.android.fragment.family.FamilyStarListFragment;
import com.welnotix.android.fragment.family.FamilyTopicListFragment;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.observer.ObserverGroup;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.storage.cache.ObjectCacheID;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.StandardDialog;
import com.welnotix.android.helper.RefreshDelayWithoutData;
import com.welnotix.android.helper.Updatable;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.RequestUtils;
import com.welnotix.android.widget.common.headerviewpager.PagerSlidingTabStrip;
import com.welnotix.android.widget.common.headerviewpager.ScrollTabHolder;
import com.nineoldandroids.view.ViewHelper;
import com.welnotix.android.widget.common.refresh.ZrcAbsListView;
import com.welnotix.android.widget.dialog.PromptDialog;
import com.welnotix.android.widget.family.FamilyDetailsHeaderView;
import com.welnotix.android.widget.family.FamilyDetailsMenuItem;
import com.welnotix.android.widget.family.FamilyDetailsTopMenuPopWindow;
import com.welnotix.android.widget.text_list_dialog.OnValueSelectListener;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Acts as the page-change listener for the tab strip, as the ScrollTabHolder given to the pager
 * adapter so list scrolls reach onScroll, and as the selection listener for the more-menu popup.
 */
public class FamilyDetailsActivity extends BaseSlideClosableActivity implements
		ViewPager.OnPageChangeListener, ScrollTabHolder, OnValueSelectListener<FamilyDetailsMenuItem> {
	
	/**
	 * Current user's role in this family as computed by identifyMyself; a logged-out user, or one
	 * not found as big leader or among the leaders, gets MEMBER.
	 */
	public enum Leader{
		BIG_LEADER, LEADER, MEMBER;
	}
	
	/** 家族ID */
	private long mFamilyId;
	/**
	 * Lowest header translationY, set to minus mHeaderHeight, so the header can slide fully out of
	 * view but no further.
	 */
	private int mMinHeaderTranslation;
	/**
	 * Header height in pixels: the family header dimension, plus the cost tab height when the user
	 * belongs to this family.
	 */
	private int mHeaderHeight;
	
	private String mFamilyName;

	private Action mWriteTopicAction;
	
	private Action mAddMemberAction;
	
	private Action mMoreMenuAction;
	
	private Action mCancelApplyAction;
	
	private List<Fragment> mFragmentList = new ArrayList<Fragment>();
	
	private PagerSlidingTabStrip mPagerSlidingTabStrip;
	
	private ScrollPagerAdapter mPagerAdapter;
	
	private FamilyDetailsTopMenuPopWindow mTopMenuPopWindow;
	
	/**
	 * True when the user has an untreated application to join this family; it picks between the
	 * add-member and cancel-apply actions.
	 */
	private boolean mIsApplying;
	
	private FamilyDetailsHeaderView mFamilyDetailsHeaderView;
	
	/**
	 * Count shown in the cost tab title; zero until updateCostMemberCount sets it.
	 */
	private int mCostMemberCount;

	/**
	 * Apply record id sent by requestCancelApplyFamily; it comes from the intent extra or from the
	 * last untreated record returned by requestMemberApplyRecordList.
	 */
	private String mApplyingRecordId;

    private ViewPager mViewPager;

    private View mHeader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mObserverGroup = ObserverGroup.create();
		// A missing family_id extra yields 0.
		mFamilyId = getIntent().getLongExtra("family_id", 0l);
		mFamilyName = getIntent().getStringExtra("family_name");
		mApplyingRecordId = getIntent().getStringExtra("applying_family_id");
		// A non-empty applying_family_id extra marks the user as applying at once; the server
		// query at the end of onCreate is then skipped.
		mIsApplying = !StringUtils.isEmpty(mApplyingRecordId);
		String familyBadgePic = getIntent().getStringExtra("family_badge_pic");
		String familyBadgeName = getIntent().getStringExtra("family_badge_name");
		String familyNotice = getIntent().getStringExtra("family_notice");
		String famillyLeader = getIntent().getStringExtra("family_leader_name");
		// Must come after mFamilyId is read, since isFamilyMember compares against it; the result
		// fixes the header height and is passed to every page.
		boolean isMember = isFamilyMember();
		Resources resources = getResources();
		// Example: header dimension 200px and cost tab 40px give a member 240 and
		// mMinHeaderTranslation -240; a non-member gets 200 and -200.
		mHeaderHeight =  resources.getDimensionPixelSize(R.dimen.family_header_height) +
				(isMember ? resources.getDimensionPixelSize(R.dimen.family_cost_tab_height) : 0); 
		mMinHeaderTranslation = -mHeaderHeight;
		setContentView(R.layout.family_details);
		setTitle(StringUtils.isEmpty(mFamilyName) ? "家族详情" : mFamilyName);
		mFamilyDetailsHeaderView = (FamilyDetailsHeaderView) findViewById(R.id.family_details_header_view);
		mFamilyDetailsHeaderView.setRoomId(mFamilyId);
		mFamilyDetailsHeaderView.setFamilyBasicInfo(familyBadgePic, mFamilyName, famillyLeader, familyBadgeName, familyNotice, getIntent().getLongExtra("family_create_time", 0l));
		// The header view is given exactly mHeaderHeight, so the offset added in getScrollY and
		// the clamp in onScroll match its real size.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mHeaderHeight);
		mFamilyDetailsHeaderView.setLayoutParams(layoutParams);
		mTopMenuPopWindow = new FamilyDetailsTopMenuPopWindow(this);
		if (mTopMenuPopWindow.getController() != null) {
			mTopMenuPopWindow.getController().setOnValueSelectListener(this);
		}
		
		// onLoadCommandMap maps REQUEST_USER_INFO_SUCCESS to onRequestUserInfoSuccess.
		RequestUtils.refreshUserInfoBasic(this);

		// Page order sets tab order (0 topics, 1 stars, 2 cost members, 3 members); the last
		// argument gives each page its index, and updateScrollTab lists titles in this same order.
		mFragmentList.add(FamilyTopicListFragment.newInstance(mFamilyId, isMember, 0));
		mFragmentList.add(FamilyStarListFragment.newInstance(mFamilyId, isMember, 1));
		mFragmentList.add(FamilyCostMemberListFragment.newInstance(mFamilyId, isMember, 2));
		mFragmentList.add(FamilyMemberListFragment.newInstance(mFamilyId, isMember, 3));
		mHeader = findViewById(R.id.family_details_pager_header);
		mViewPager = (ViewPager) findViewById(R.id.family_details_pager);
		// With four pages, a limit of 4 keeps every page retained while switching tabs.
		mViewPager.setOffscreenPageLimit(4);

		mPagerAdapter = new ScrollPagerAdapter(getSupportFragmentManager());
		mPagerAdapter.setFragments(mFragmentList);
		mPagerAdapter.setTabHolder(this);
		mViewPager.setAdapter(mPagerAdapter);

		// Fills titles from any cached family info, with zero counts when none is cached; the tab
		// strip is still null here, so its notify step is skipped.
		updateScrollTab();
		
		mPagerSlidingTabStrip = (PagerSlidingTabStrip) findViewById(R.id.family_details_tabs);
		mPagerSlidingTabStrip.setViewPager(mViewPager);
		mPagerSlidingTabStrip.setOnPageChangeListener(this);
		
		// The current item is 0 at this point, so only the topic page gets a delayed refresh, and
		// only if it has no data.
		refreshWhenNoData(mViewPager.getCurrentItem());
		
		initActionbar();
		
		// Must run after initActionbar, because it calls setShown on the action fields created
		// there.
		updateMenuStatus();
		
		if(!mIsApplying){
			requestMemberApplyRecordList();
		}
	}
	
	
	/**
	 * Adds the four actions in a fixed order; which of them show is decided later by
	 * updateMenuStatus.
	 */
	private void initActionbar(){
		mWriteTopicAction = getActionBarController().addImageAction(R.drawable.img_write_topic);
		mWriteTopicAction.setOnActionClickListener(new OnActionClickListener() {
			
			@Override
			public void onClick(Action action) {
				Intent intent = new Intent(FamilyDetailsActivity.this, FamilyAddTopicActivity.class);
				intent.putExtra("family_id", mFamilyId);
				startActivity(intent);
			}
		});
		
		mAddMemberAction = getActionBarController().addImageAction(R.drawable.icon_apply_family);
		mAddMemberAction.setOnActionClickListener(new OnActionClickListener() {
			
			@Override
			public void onClick(Action action) {
				joinFamily();
			}
		});
		
		mCancelApplyAction = getActionBarController().addImageAction(R.drawable.ic_exit_white);
		mCancelApplyAction.setOnActionClickListener(new OnActionClickListener() {
			
			@Override
			public void onClick(Action action) {
				showCancelApplyFamilyDialog(mFamilyName);
			}
		});
		
		mMoreMenuAction = getActionBarController().addImageAction(R.drawable.icon_more_menu);
		mMoreMenuAction.setOnActionClickListener(new OnActionClickListener() {
			
			@Override
			public void onClick(Action action) {
				if(mTopMenuPopWindow == null){
					mTopMenuPopWindow = new FamilyDetailsTopMenuPopWindow(FamilyDetailsActivity.this);
				}
				// Drops the popup down from the action view, moved up by the action bar view
				// switcher's height, at a width of 136dp.
				mTopMenuPopWindow.showDropDownWithWidth(action.getView(), -getActionBarController().getViewSwitcher().getHeight(), DisplayUtils.dpToPx(136));
			}
		});
	}

	/**
	 * 请求查询是否有申请中的家族
	 */
	private void requestMemberApplyRecordList(){
        // Failures are ignored and the current state stays as it is. On success only the last
        // record in the list is checked: it must be untreated, belong to this family and carry a
        // non-empty apply id before mIsApplying is set.
        FamilyAPI.requestMemberApplyRecords(Cache.getAccessToken()).enqueue(new RequestCallback() {
			@Override
			public void onRequestFailure(BaseResult baseResult) {}

			@Override
			public void onRequestSuccess(BaseResult baseResult) {
				FamilyMemberApplyRecordResult result = (FamilyMemberApplyRecordResult) baseResult;
				int size = result.getDataList().size();

				if(size != 0){
					FamilyMemberApplyRecord familyMemberApplyRecord = result.getDataList().get(size - 1);
					if(familyMemberApplyRecord != null){
						if (familyMemberApplyRecord.getApplyStatus() == MemerApplyStatus.UNTREATED) {
							// The id is stored for any untreated last record, but the menu changes
							// only when the record is for this family.
							mApplyingRecordId = familyMemberApplyRecord.getApplyId();
							if(familyMemberApplyRecord.getFamilyId() == mFamilyId && !StringUtils.isEmpty(mApplyingRecordId)){
								mIsApplying = true;
								updateMenuStatus();
							}
						}
					}
				}
			}
		});
	}
	
	@Override
    protected void onLoadCommandMap(Map<CommandID, Method> map) throws NoSuchMethodException {
	    // Registration is by method name, so the string must match the public no-argument method
	    // onRequestUserInfoSuccess.
	    CommandMapBuilder.of(this, map)
	    .register(CommandID.REQUEST_USER_INFO_SUCCESS, "onRequestUserInfoSuccess");
	}

	@Override
	public void onValueSelected(Dialog dialog, PopupWindow popupWindow, int index, String key, String value,
			long typeCode, FamilyDetailsMenuItem itemEnum) {
		// MANAGER_FAMILY and APPLY_MANAGER start their screens with request code 0, so an OK
		// result there makes onActivityResult close this page.
		switch (itemEnum) {
		case EXIT_FAMILY:
			exitFamily();
			break;
			
		case MANAGER_FAMILY:
			Intent i = new Intent(FamilyDetailsActivity.this, FamilySettingsActivity.class);
			startActivityForResult(i, 0);
			break;
			
		case DISMISS_FAMILY:
			showCloseFamilyDialog();
			break;
			
		case AWARD_BAG:
			Intent award = new Intent(FamilyDetailsActivity.this, FamilyAwardActivity.class);
			startActivity(award);
			break;
			
		case APPLY_MANAGER:
			Intent apply = new Intent(FamilyDetailsActivity.this, FamilyApplyListActivity.class);
			startActivityForResult(apply, 0);
			break;

		default:
			break;
		}
		
	}

	@Override
	protected void onResume() {
		// Runs after onCreate as well as on each return: it refreshes the current page, rebuilds
		// the titles from cache, then fetches family info and applies the cached cost figures.
		super.onResume();
		updateCurrentList(mViewPager.getCurrentItem());
		updateScrollTab();
		updateFamilyInfo();
		updateFamilyCostInfo();
	}
	
	/**
	 * True only when the user is logged in and their cached family id equals mFamilyId.
	 */
	private boolean isFamilyMember(){
		if(UserUtils.isLoggedIn()){
			Family family = UserUtils.getUserInfo().getData().getFamily();
			if(family != null && family.getFamilyId() == mFamilyId){
				return true;
			}
		}
		return false;
	}
	
	public void onRequestUserInfoSuccess(){
		// Runs when the user-info refresh started in onCreate succeeds, and issues
		// REQUEST_MY_FAMILY through the command center.
		CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_MY_FAMILY));
	}
	
	private void updateMenuStatus(){
		// Logged-in members see the more and write-topic actions. Non-members see add-member when
		// not applying and cancel-apply when applying. A logged-out user sees none of the four.
		if(UserUtils.isLoggedIn()){
			boolean isMember = isFamilyMember();
			mMoreMenuAction.setShown(isMember);
			mAddMemberAction.setShown(!isMember && !mIsApplying);
			mCancelApplyAction.setShown(!isMember && mIsApplying);
			mWriteTopicAction.setShown(isMember);
			if(isMember){
				// The popup's entries are adjusted to the role that identifyMyself reads from the
				// MY_FAMILY cache.
				mTopMenuPopWindow.updateMenuForLeader(identifyMyself());
			}
		}else{
			mWriteTopicAction.setShown(false);
			mAddMemberAction.setShown(false);
			mMoreMenuAction.setShown(false);
			mCancelApplyAction.setShown(false);
		}
	}
	
	public void updateFamilyInfo() {
		// Failure is ignored, so the header and tabs keep their cached values.
		FamilyAPI.requestFamilyInfo(mFamilyId).enqueue(new RequestCallback() {

			@Override
			public void onRequestFailure(BaseResult baseResult) {
				
			}

			@Override
			public void onRequestSuccess(BaseResult baseResult) {
				FamilyInfoResult result = (FamilyInfoResult) baseResult;
				if (result != null && result.getData() != null) {
					//加入角色标签
					if(result.getData().getBigLeader() != null){
						// Role tags are written before caching: 1 marks the big leader and 2 marks
						// each entry in leaders.
						result.getData().getBigLeader().setLeaderTag(1);
					}
					if(result.getData().getLeaders() != null){
						int size = result.getData().getLeaders().size();
						for(int i = 0; i < size; i++){
							FamilyMemberData memberData = result.getData().getLeaders().get(i);
							memberData.setLeaderTag(2);
						}
					}
					// The entry is cached for one day under getCacheResultKey, then read back with
					// the same key expression to fill the header.
					Cache.putWithExpiry(getCacheResultKey(), result, DateUtils.DAY_IN_MILLIS);
					mFamilyDetailsHeaderView.setFamilyInfo((FamilyInfoResult)Cache.get(UserUtils.isLoggedIn() && UserUtils.getUserInfo().getData().getFamily() != null
						&& UserUtils.getUserInfo().getData().getFamily().getFamilyId() == mFamilyId ? ObjectCacheID.MY_FAMILY.name() : 
							new StringBuilder(ObjectCacheID.FAMILY_INFO_BY_ID.name()).append(mFamilyId).toString()));
					// Rebuilds the tab titles from the entry just cached.
					updateScrollTab();
				}
			}
		});
	}
	
	private void updateFamilyCostInfo(){
		// The cost panel shows only for members. When Cache has no cost info, the panel is shown
		// but its texts stay unchanged.
		if(isFamilyMember()){
			FamilyCostInfo costInfo = Cache.getFamilyCostInfo();
			mFamilyDetailsHeaderView.findViewById(R.id.layout_family_cost_info).setVisibility(View.VISIBLE);
			if(costInfo != null){
				((TextView) mFamilyDetailsHeaderView.findViewById(R.id.txt_week_cost_info))
						.setText(StringUtils.formatNumber(costInfo.getCurWeekCost()));
				((TextView) mFamilyDetailsHeaderView.findViewById(R.id.txt_total_cost_info))
						.setText(StringUtils.formatNumber(costInfo.getTotalCost()));
				((TextView) mFamilyDetailsHeaderView.findViewById(R.id.txt_last_week_exp))
						.setText(StringUtils.formatNumber(costInfo.getLastWeekExperience()));
			}
		}else{
			mFamilyDetailsHeaderView.findViewById(R.id.layout_family_cost_info).setVisibility(View.GONE);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Gives the newly selected page the header's current translationY and its full slide
		// range, so that page can align its list with the header, then refreshes the page if it is
		// empty.
		if(mPagerAdapter != null && mHeader != null){
	        SparseArrayCompat<ScrollTabHolder> scrollTabHolders = mPagerAdapter.getHolders();
			if (position < scrollTabHolders.size()) {
				// The holder is taken by index in the sparse array.
				ScrollTabHolder currentHolder = scrollTabHolders.valueAt(position);
				if(currentHolder != null) {
					currentHolder.adjustScroll((int)ViewHelper.getTranslationY(mHeader), Math.abs(mMinHeaderTranslation));
				}
				refreshWhenNoData(position);
			}
		}
	}
	
	/**
	 * 当前没有数据，需要刷新
	 * 
	 * @param position
	 */
	private void refreshWhenNoData(int position){
		// Positions outside the page list, and pages that don't implement RefreshDelayWithoutData,
		// are skipped.
		if(position < mFragmentList.size()) {
			Fragment pageFragment = mFragmentList.get(position);
			if(pageFragment instanceof RefreshDelayWithoutData){
				((RefreshDelayWithoutData) pageFragment).refreshDelayWithoutData();
			}
		}
	}

	@Override
	public void onScroll(ZrcAbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagerPosition) {
		// Only the visible page moves the header. The translation is -scrollY clamped at
		// mMinHeaderTranslation: with a 240px header, scrollY 100 gives -100 and scrollY 500 gives
		// -240.
		if (mViewPager.getCurrentItem() == pagerPosition) {
			int scrollY = getScrollY(view);
			ViewHelper.setTranslationY(mHeader, Math.max(-scrollY, mMinHeaderTranslation));
		}
	}

	@Override
	public void adjustScroll(int scrollHeight, int mHeaderTabsHeight) {
	}

	private int getScrollY(ZrcAbsListView view) {
		// With no child views the offset is taken as 0.
		View c = view.getChildAt(0);
		if (c == null) {
			return 0;
		}

		int firstVisiblePosition = view.getFirstVisiblePosition();
		int top = c.getTop();

		int headerHeight = 0;
		if (firstVisiblePosition >= 1) {
			headerHeight = mHeaderHeight;
		}

		// Estimates the list's scroll offset as if every row were as tall as the first visible
		// one. Example: position 0 with top -50 gives 50; position 3, row height 120, top -20 and
		// a 240px header give 20 + 360 + 240 = 620.
		return -top + firstVisiblePosition * c.getHeight() + headerHeight;
	}
	
    private void updateCurrentList(int position){
        // The position comes from getCurrentItem, so it falls within the four pages; only pages
        // that implement Updatable are refreshed.
        Fragment fragment = mFragmentList.get(position);
        if(fragment instanceof Updatable){
        	((Updatable)fragment).update();
        }
    }
    
    private void setWriteTopicMenuVisible(boolean visible){
    	if(mWriteTopicAction != null){
    		mWriteTopicAction.setShown(visible);
    	}
    }
    
    private void updateTopMenuStatus(boolean isMember, boolean isApplying){
    	if(mAddMemberAction == null || mMoreMenuAction == null){
    		return;
    	}
    	mAddMemberAction.setShown(!isApplying && !isMember);
    	mMoreMenuAction.setShown(isMember);
    }
    
    private Leader identifyMyself(){
    	if(UserUtils.isLoggedIn()){
    		UserInfo userInfo = UserUtils.getUserInfo().getData();
    		// The role is read from the MY_FAMILY cache entry, not from the by-id entry for this
    		// page.
    		FamilyInfoResult familyInfoResult = Cache.getMyFamily();
    		
        	// Missing user data, a missing cached family, or a user with no family all yield
        	// MEMBER.
        	if(userInfo == null || familyInfoResult == null || userInfo.getFamily() == null){
        		return Leader.MEMBER;
        	}else{
        		// A matching big-leader id wins over the leaders list; if the id appears in
        		// neither, the method falls through to MEMBER.
        		if(familyInfoResult.getData().getBigLeader() != null && userInfo.getId() == familyInfoResult.getData().getBigLeader().getId()){
        			return Leader.BIG_LEADER;
        		}
        		else if(userInfo != null && familyInfoResult != null && userInfo.getFamily() != null
            			&& familyInfoResult.getData().getLeaders() != null){
            		int size = familyInfoResult.getData().getLeaders().size();
            		for(int i = 0; i < size; i++){
            			FamilyMemberData memberData = familyInfoResult.getData().getLeaders().get(i);
            			if(userInfo.getId() == memberData.getId()){
            				return Leader.LEADER;
            			}
            		}
            	}
        	}
        	return Leader.MEMBER;
    	}else{
    		return Leader.MEMBER;
    	}
    }

    private String getCacheResultKey() {
		// The user's own family uses the MY_FAMILY name; any other family uses FAMILY_INFO_BY_ID
		// followed by its id, so id 42 gives "FAMILY_INFO_BY_ID42".
		return UserUtils.isLoggedIn() && UserUtils.getUserInfo().getData().getFamily() != null
				&& mFamilyId == UserUtils.getUserInfo().getData().getFamily().getFamilyId() ? ObjectCacheID.MY_FAMILY.name() :
				new StringBuilder(ObjectCacheID.FAMILY_INFO_BY_ID.name()).append(mFamilyId).toString();
	}

    private void updateScrollTab(){
		// Each count stays 0 when nothing is cached under the current key; the cost count comes
		// from mCostMemberCount, not from the cache.
		FamilyInfoResult familyInfoResult = (FamilyInfoResult) Cache.get(getCacheResultKey());
		int topicCount = 0;
		int starCount = 0;
		int memberCount = 0;
		if(familyInfoResult != null){
			topicCount = familyInfoResult.getData().getTopicCount();
			starCount = familyInfoResult.getData().getStarCount();
			memberCount = familyInfoResult.getData().getMemberCount();
		}
		// The titles array must follow the page order set in onCreate.
		mPagerAdapter.setTitles(new String[]{
				getResources().getString(R.string.family_topic_tab, topicCount),
				getResources().getString(R.string.family_star_tab, starCount),
				getResources().getString(R.string.family_member_cost_tab, mCostMemberCount),
				getResources().getString(R.string.family_member_tab, memberCount),
			});
		// The strip is null during the first call in onCreate.
		if (mPagerSlidingTabStrip != null){
		    mPagerSlidingTabStrip.notifyDataSetChanged();
		}
    }
    
    public void updateCostMemberCount(int count){
    	// Stores the count and rebuilds every tab title so the cost tab shows it.
    	mCostMemberCount = count;
    	updateScrollTab();
    }
    
    private void joinFamily(){
    	// A logged-out user gets the login dialog. A user already in any family is told to exit
    	// first, and an applying user is reminded of the pending application; only the remaining
    	// case sends a request.
    	if(UserUtils.isLoggedIn()){
    		if(hasFamily()){
    			PromptUtils.showToast(getString(R.string.exit_to_join_family));
    		}else if(mIsApplying){
    			PromptUtils.showToast(getString(R.string.applying_family_prompt, mFamilyName));
    		}else{
    			requestApplyFamily();
    		}
    	}else{
    		AppUtils.showLoginDialog(this);
    	}
    }
    
    private void exitFamily(){
    	if(UserUtils.isLoggedIn()){
    		// The big leader can't leave and is told to dismiss the family instead; everyone else
    		// gets a confirmation dialog.
    		if(identifyMyself() == Leader.BIG_LEADER){
    			showPromptDialog(getString(R.string.quit_must_to_dismiss_family));
    		}else{
    			showConfirmExitFamilyDialog(mFamilyName);
    		}
    	}else{
    		AppUtils.showLoginDialog(this);
    	}
    }
    
    private boolean hasFamily(){
    	return UserUtils.isLoggedIn() && UserUtils.getUserInfo().getData().getFamily() != null;
    }

	/**
	 * 申请加入家族
	 */
	private void requestApplyFamily(){
		// On success the records are queried again so mApplyingRecordId gets the new apply id that
		// cancelling needs. On failure, VERIFYING shows the already-applying message,
		// PERMISSION_DENIED its own message, and any other code a generic one.
		FamilyAPI.applyFamily(UserUtils.getAccessToken(), mFamilyId).enqueue(new RequestCallback<BaseResult>() {

			@Override
			public void onRequestSuccess(BaseResult baseResult) {
				mIsApplying = true;
				updateMenuStatus();
				requestMemberApplyRecordList();
				PromptUtils.showToast(R.string.apply_family_success);
			}
			
			@Override
			public void onRequestFailure(BaseResult baseResult) {
				if(baseResult.getCode() == ResultCode.VERIFYING.getCode()){
					PromptUtils.showToast(getString(R.string.applying_family_prompt, mFamilyName));
				}else if(baseResult.getCode() == ResultCode.PERMISSION_DENIED.getCode()){
					PromptUtils.showToast(R.string.permission_denied_fail_to_join_family);
				}
				else{
					PromptUtils.showToast(R.string.faled_to_join_family);
				}
			}
		});
	}

	/**
	 * 解散家族后删除相关缓存数据
	 */
	private void deleteCacheAfterDismissFamily(long familyId){
		// Removes the per-family topic, star and member list caches, each keyed by its cache id
		// name followed by familyId; family info entries are removed by the callers.
		String[] fragmentDataKeys = new String[]{
				ObjectCacheID.FAMILY_TOPIC_LIST_BY_ID.name(),
				ObjectCacheID.FAMILY_STAR_LIST_BY_ID.name(),
				ObjectCacheID.FAMILY_MEMBER_LIST_BY_ID.name()
		};
		for(int i = 0; i < fragmentDataKeys.length; i++){
			Cache.remove(new StringBuilder(fragmentDataKeys[i]).append(familyId).toString());
		}
	}

	private void showCloseFamilyDialog(){
		StandardDialog standardDialog = new StandardDialog(this);
		standardDialog.setMainContentText(getString(R.string.close_family_content));
		standardDialog.setConfirmText(getString(R.string.close_family_confirm));
		standardDialog.setConfirmClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissal is sent only after the user confirms.
				requestCloseFamily();
			}
		});
		standardDialog.show();
	}

	private void showPromptDialog(String text){
        PromptDialog promptDialog = new PromptDialog(this);
        String prompt = promptDialog.getContext().getResources().getString(R.string.apply_family_i_know);
        // The button and content texts are set only when non-empty, so a null or empty text leaves
        // the dialog's default content.
        if (!StringUtils.isEmpty(prompt)) {
        	((TextView) promptDialog.findViewById(R.id.id_prompt_btn)).setText(prompt);
        }
        
        String content = "";
        if (!StringUtils.isEmpty(text)) {
        	content = text;
        }
        if (!StringUtils.isEmpty(content)) {
        	((TextView) promptDialog.findViewById(R.id.id_prompt_content)).setText(content);
        }
        if (!promptDialog.isShowing()) {
        	promptDialog.dismiss();
        }
        promptDialog.show();
	}
	
	private void showConfirmExitFamilyDialog(String familyName){
		StandardDialog standardDialog = new StandardDialog(this);
		// A null family name is shown as an empty string.
		standardDialog.setMainContentText(getResources().getString(R.string.confirm_exit_family_content_text, (familyName == null ? "" : familyName)));
		standardDialog.setConfirmText(R.string.confirm_exit_family);
		standardDialog.setCancelText(R.string.cancel);
		standardDialog.setConfirmClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes false, so no new application follows the exit.
				requestExitFamily(false);
			}
		});

		if (standardDialog.isShowing()){
			standardDialog.dismiss();
		}

		standardDialog.show();
	}
	
	private void showCancelApplyFamilyDialog(String familyName){
		StandardDialog standardDialog = new StandardDialog(this);
		standardDialog.setMainContentText(getResources().getString(R.string.confirm_cancle_family_content_text, (familyName == null ? "" : familyName)));
		standardDialog.setConfirmText(R.string.confirm);
		standardDialog.setCancelText(R.string.cancel);
		standardDialog.setConfirmClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				requestCancelApplyFamily();
			}
		});

		if (standardDialog.isShowing()){
			standardDialog.dismiss();
		}

		standardDialog.show();
	}

	/**
	 * 取消申请家族
	 */
	private void requestCancelApplyFamily(){
		// Without an access token nothing is sent. On success the applying state is cleared and
		// the actions switch back to add-member.
		if(UserUtils.hasAccessToken()){
			FamilyAPI.cancelApplyFamily(Cache.getAccessToken(), mApplyingRecordId).enqueue(new RequestCallback<BaseResult>() {

				@Override
				public void onRequestSuccess(
						BaseResult baseResult) {
					PromptUtils.showToast(R.string.success_to_disaplly_family);
					mIsApplying = false;
					mApplyingRecordId = null;
					updateMenuStatus();
				}

				@Override
				public void onRequestFailure(
						BaseResult baseResult) {
					PromptUtils.showToast(R.string.fail_to_disaplly_family);
				}
			});
		}
	}
	
	/**
	 * 执行解散家族操作
	 */
	private void requestCloseFamily(){
		String accessToken = UserUtils.getAccessToken();
		// Returns before the loading indicator appears, so there is nothing to dismiss on this
		// path.
		if(StringUtils.isEmpty(accessToken)){
			return;
		}
		PromptUtils.showLoading(this, R.string.requesting);
        FamilyAPI.closeFamily(accessToken).enqueue(new RequestCallback<BaseResult>() {

			@Override
			public void onRequestFailure(BaseResult baseResult) {
				// The loading indicator is dismissed on both outcomes.
				PromptUtils.dismissLoading();
				PromptUtils.showToast(getString(R.string.close_family_failed));
			}

			@Override
			public void onRequestSuccess(BaseResult baseResult) {
				PromptUtils.dismissLoading();
				PromptUtils.showToast(getString(R.string.close_family_success));
				UserInfoResult userInfo = UserUtils.getUserInfo();
				if(userInfo != null){
					if(userInfo.getData().getFamily() != null){
						// List caches are cleared for the family id held in the user data; that
						// must happen before exitFamily runs on it.
						deleteCacheAfterDismissFamily(userInfo.getData().getFamily().getFamilyId());
					}
					userInfo.getData().exitFamily();
				}
				// MY_FAMILY is removed here; finish then removes the by-id entry for mFamilyId.
				Cache.remove(ObjectCacheID.MY_FAMILY);
				// RESULT_OK tells the caller that the family is gone.
				setResult(RESULT_OK);
				FamilyDetailsActivity.this.finish();
			}
		});
	}

	/**
	 *  执行退出家族操作
	 *  @param  isApply 申请家族
	 */
	private void requestExitFamily(final boolean isApply) {
        // isApply true would apply to this family again after a successful exit; the only call
        // here passes false. PERMISSION_DENIED gets a prompt dialog, and any other failure gets a
        // toast.
        FamilyAPI.exitFamily(UserUtils.getAccessToken()).enqueue(new RequestCallback<BaseResult>() {

			@Override
			public void onRequestFailure(BaseResult baseResult) {
				if (baseResult.getCode() == ResultCode.PERMISSION_DENIED.getCode()) {
					showPromptDialog(getString(R.string.permission_denied_fail_to_exit_family));
				} else {
					PromptUtils.showToast(R.string.exit_family_failed);
				}
			}

			@Override
			public void onRequestSuccess(BaseResult baseResult) {
				// 退出家族时更新家族成员缓存
				UserInfoResult userInfo = UserUtils.getUserInfo();
				if(userInfo != null){
					// The family name is read for the toast before exitFamily runs on the same
					// user data on the next line.
					PromptUtils.showToast(getString(R.string.exit_family_success, userInfo.getData()
						.getFamily().getFamilyName()));
					userInfo.getData().exitFamily();
					
				}
				Cache.remove(ObjectCacheID.MY_FAMILY);
				mIsApplying = false;
				mApplyingRecordId = null;
				updateMenuStatus();
				if(isApply){
					requestApplyFamily();
				}
				FamilyDetailsActivity.this.finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is used by both the settings and apply-list screens; an OK result from
		// either drops this family's cached info and closes the page.
		if(resultCode == RESULT_OK && requestCode == 0){
			Cache.remove(getCacheResultKey());
			this.finish();
		}
	}

	@Override
	public void finish() {
		// Always drops the by-id family info entry for mFamilyId, so the next visit fetches it
		// again; the MY_FAMILY entry is left in place.
		Cache.remove(new StringBuilder(ObjectCacheID.FAMILY_INFO_BY_ID.name()).append(mFamilyId).toString());
		super.finish();
	}
}
