/*
 * Header for the user's family entry: a row showing the user's family or a join application still
 * under review, plus a link to browse families that requires login. updateMyFamily works out
 * familyId and familyName from the cached family or, failing that, from the latest application
 * record fetched from the server. The row opens the details page only while both values are set.
 * Refreshes come from window focus, update, refreshDelayWithoutData and command events registered
 * while the view is attached.
 */
package com.welnotix.android.widget.family;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.family.FamilyActivity;
import com.welnotix.android.activity.family.FamilyDetailsActivity;
import com.welnotix.android.cloudapi.FamilyAPI;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.data.FamilyMemberApplyRecord;
import com.welnotix.android.cloudapi.result.FamilyInfoResult;
import com.welnotix.android.cloudapi.result.FamilyMemberApplyRecordResult;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.command.CommonResult;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.helper.RefreshDelayWithoutData;
import com.welnotix.android.helper.Updatable;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.RequestUtils;

public class MyFamilyHeaderView extends LinearLayout implements RefreshDelayWithoutData, Updatable
{
	/**
	 * The last family read from the cache; it is read again on every logged-in update.
	 */
	private FamilyInfoResult familyInfo;
	private View familyLayout;
	private View favFamilyPromptView;
	public MyFamilyHeaderView(Context context)
	{
		super(context);
		initView(context);
	}

	public MyFamilyHeaderView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context)
	{
		setOrientation(LinearLayout.VERTICAL);
		inflate(context, R.layout.fragment_my_family_header, this);
		familyLayout = findViewById(R.id.my_family_layout);
		favFamilyPromptView = findViewById(R.id.id_fav_family_prompt);

		// Browsing families needs a logged-in user; without one, the login screen opens instead.
		findViewById(R.id.discover_family_item).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(UserUtils.isLoggedIn())
				{
					getContext().startActivity(new Intent(getContext(), FamilyActivity.class));
				}
				else
				{
					AppUtils.startLoginActivity(MyFamilyHeaderView.this.getContext());
				}
			}
		});

		((TextView) findViewById(R.id.my_family_title)).setText(R.string.my_family_login_title_text);

		// Opens details only when both an id and a name are set: the user's family, or the one
		// applied to.
		familyLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(familyId!=0&&!StringUtils.isEmpty(familyName))
				{
					Intent intent = new Intent(getContext(), FamilyDetailsActivity.class);
					intent.putExtra("family_id", familyId);
					intent.putExtra("family_name", familyName);
					getContext().startActivity(intent);
				}

			}
		});

		familyInfo = Cache.getMyFamily();
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// Handlers are bound by method-name strings, so renaming updateMyFamily or onLoginFinish
		// means changing these strings too; the registration lasts from attach until detach.
		CommandMapBuilder.of(this)
				.register(CommandID.MY_FAMILY_CHANGE, "updateMyFamily")
				.register(CommandID.LOGOUT, "updateMyFamily")
				.register(CommandID.LOGIN_FINISHED, "onLoginFinish")
				.bind();
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		CommandCenter.getInstance().unregister(this);
	}

	public void onLoginFinish(CommonResult result)
	{
		// Only a successful login refreshes the header; a failed one leaves it unchanged.
		if(result.getResultCode() == ResultCode.SUCCESS)
		{
			updateMyFamily();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus)
	{
		super.onWindowFocusChanged(hasWindowFocus);

		// Each time the window regains focus the family is read again, so a join or exit made on
		// another screen shows up here.
		if (hasWindowFocus)
		{
			updateMyFamily();
		}
	}

	@Override
	public void update()
	{
		updateMyFamily();
	}

	@Override
	public void refreshDelayWithoutData()
	{
		updateMyFamily();
	}


	public void updateMyFamily()
	{
		if (UserUtils.isLoggedIn())
		{
			familyInfo = Cache.getMyFamily();
			((TextView) findViewById(R.id.my_family_title)).setText(R.string.my_family_login_title_text);
			// A cached family with data takes priority and no request is made; its id and name
			// make the row clickable.
			if (familyInfo != null && familyInfo.getData()!=null)
			{
				familyId=familyInfo.getData().getId();
				this.familyName=familyInfo.getData().getFamilyName();
				((TextView) findViewById(R.id.my_family_name)).setText(familyInfo.getData().getFamilyName());
			}
			else
			{
				// No cached family: show the state of the latest join application instead
				FamilyAPI.requestMyApplyRecords(Cache.getAccessToken()).enqueue(new RequestCallback()
				{
					@Override
					public void onRequestFailure(BaseResult result)
					{
						// On failure the fixed fallback text is shown, and the id and name are
						// cleared, which makes the row click do nothing.
						RequestUtils.refreshUserInfo(getContext(), false, false, false, true);
						((TextView) findViewById(R.id.my_family_name)).setText("暂无");
						familyId=0;
						familyName=null;
					}

					@Override
					public void onRequestSuccess(BaseResult result)
					{
						FamilyMemberApplyRecordResult recordResult=(FamilyMemberApplyRecordResult) result;
						final int len=recordResult.getDataList().size();
						if(len!=0)
						{
							// Only the last record in the list is checked, so any earlier
							// applications are ignored.
							FamilyMemberApplyRecord record= recordResult.getDataList().get(len-1);

							// An untreated application makes the row open that family's details;
							// any other status clears the click target.
							switch (record.getApplyStatus())
							{
								case UNTREATED:
									familyId=record.getFamilyId();
									familyName=record.getFamilyName();
									applyId=record.getApplyId();
									break;
								default:
									familyName=null;
									familyId=0;
									break;
							}
							((TextView) findViewById(R.id.my_family_name)).setText(familyName==null?"暂无":"审核中");
						}
						else
						{
							RequestUtils.refreshUserInfo(getContext(), false, false, false, true);
							((TextView) findViewById(R.id.my_family_name)).setText("暂无");
							familyId=0;
							familyName=null;
						}
					}
				});

			}
		}
		else
		{
			((TextView) findViewById(R.id.my_family_title)).setText(R.string.my_family_unlogin_title_text);
			((TextView) findViewById(R.id.my_family_name)).setText("");
			// When logged out, the id and name are cleared and the favourite prompt is hidden.
			familyId=0;
			familyName=null;
			favFamilyPromptView.setVisibility(GONE);
		}
	}

	/**
	 * The target of the row click, written by updateMyFamily and its request callbacks; a familyId
	 * of 0 or a null familyName means there is nothing to open.
	 */
	long familyId;
	String familyName;
	/**
	 * Set only from an untreated application record.
	 */
	String applyId;

	/**
	 * Exposes the favourite prompt so other code can show or place it; updateMyFamily itself only
	 * ever hides it.
	 */
	public View getFavFamilyTitleView(){
		return favFamilyPromptView;
	}
}
