/*
 * Shows a quick-login panel while no user is logged in and hides it once one is. Four paths set
 * its visibility: onResume rechecks the login state through update, the LOGIN_FINISHED and LOGOUT
 * commands mapped in onLoadCommandMap hide or show it, and callers can use show(boolean). Its two
 * buttons either start a QQ login command or open LoginActivity, and each also records an
 * analytics event. A PLEASE_LOGIN notification makes the panel shake, but only while it is
 * visible.
 */
package com.welnotix.android.fragment.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import com.welnotix.android.R;
import com.welnotix.android.activity.user.account.LoginActivity;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.framework.base.BaseFragment;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.command.CommonResult;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.ObserverGroup;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.support.umeng.UmengConfig;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class FastLoginFragment extends BaseFragment implements View.OnClickListener,OnDataChangeObserver
{
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subscribes under the default observer group at creation, so PLEASE_LOGIN can arrive
        // before a view exists; onDataChanged and shake check visibility before acting on it.
        DataChangeNotification.getInstance().addObserver(IssueKey.PLEASE_LOGIN, this, ObserverGroup.getDefaultGroup());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        // With a null parent, the layout_* attributes on the layout's root are not applied from
        // any container.
        View view = inflater.inflate(R.layout.fragment_fast_login, null);
        
        view.findViewById(R.id.id_qq_login_button_layout).setOnClickListener(this);
        view.findViewById(R.id.id_login_btn_layout).setOnClickListener(this);
        
        return view;
    }

    @Override
    protected void onLoadCommandMap(final Map<CommandID, Method> commandMap) throws NoSuchMethodException {
        // Binds command IDs to the public methods below by name, so these strings must keep
        // matching those method names.
        CommandMapBuilder.of(this, commandMap)
        .register(CommandID.LOGIN_FINISHED, "onLoginFinished")
        .register(CommandID.LOGOUT, "onLogout");
    }

    
    /**
     * Only a successful result hides the panel; any other result code leaves it showing so the
     * user can try again.
     */
    public void onLoginFinished(final CommonResult commonResult)
    {
        if(commonResult.getResultCode() == ResultCode.SUCCESS)
        {
            // commitAllowingStateLoss lets the hide go through even after the activity has saved
            // its state, at the cost that this change may be lost on restore.
            getActivity().getSupportFragmentManager().beginTransaction().hide(this).commitAllowingStateLoss();
        }
    }
    
    public void onLogout()
    {
        getActivity().getSupportFragmentManager().beginTransaction().show(this).commitAllowingStateLoss();
    }
    
    
    /**
     * Adds a second PLEASE_LOGIN registration under the given group, on top of the default-group
     * one made in onCreate.
     */
    public void setGroup(ObserverGroup observerGroup)
    {
        DataChangeNotification.getInstance().addObserver(IssueKey.PLEASE_LOGIN, this, observerGroup);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Rechecking on every resume picks up a login or logout that happened while another
        // screen, such as LoginActivity, was in front.
        update();
    }
    
    
    /**
     * Hiding is unconditional, but a request to show is ignored while a user is logged in.
     */
    public void show(boolean show)
    {
        if(!show)
        {
            getActivity().getSupportFragmentManager().beginTransaction().hide(this).commitAllowingStateLoss();
        }
        else
        {
            if(!UserUtils.isLoggedIn())
            {
                getActivity().getSupportFragmentManager().beginTransaction().show(this).commitAllowingStateLoss();
            } 
        }
    }
  

    @Override
    public void onClick(View v)
    {

        switch (v.getId())
        {
            case R.id.id_qq_login_button_layout:
            {
                // Shows the loading prompt, then hands the login to the command center with the
                // hosting activity; this fragment reacts to the outcome only through
                // onLoginFinished and onLogout.
                PromptUtils.showLoading(getActivity(), getString(R.string.doing_login));
                CommandCenter.getInstance().execute(new Command(CommandID.QQ_LOGIN, getActivity()));
                Map<String, String> map = new HashMap<String, String>();
                map.put("用户登录状态", "默认操作");
                map.put("用户来自", UmengConfig.UserSource.QQ.getLabel());
                MobclickAgent.onEvent(getActivity(), "用户登录注册状态", map);
                break;
            }
            case R.id.id_login_btn_layout:
            {
                // Records the same analytics event as the QQ branch, but with the official source
                // label, and then opens the account login screen.
                Map<String, String> map = new HashMap<String, String>();
                map.put("用户登录状态", "默认操作");
                map.put("用户来自", UmengConfig.UserSource.OFFICIAL.getLabel());
                MobclickAgent.onEvent(getActivity(), "用户登录注册状态", map);
                getActivity().startActivity(new Intent(getActivity(),LoginActivity.class));
                break;
            }
            default:
                break;
        }
    }
    
    public void shake()
    {
    	// isVisible is false when the fragment is hidden or has no view, which also keeps getView
    	// from returning null here.
    	if (isVisible())
    	{
			getView().startAnimation(
					AnimationUtils.loadAnimation(getActivity(), R.anim.shake));
		}
    }
    
    private void update()
    {
        if (UserUtils.isLoggedIn())
        {
            getActivity().getSupportFragmentManager().beginTransaction().hide(this).commitAllowingStateLoss();
        }
        else
        {
            getActivity().getSupportFragmentManager().beginTransaction().show(this).commitAllowingStateLoss();
        }
    }

    
    @Override
    public void onDataChanged(IssueKey key, Object value)
    {
    	// Only PLEASE_LOGIN leads to an action: the panel shakes if it is showing.
    	if(key.equals(IssueKey.PLEASE_LOGIN))
    	{
    		if (isVisible())
        	{
    			shake();
    		}
    	}
    	else if(key.equals(IssueKey.ISSUE_TONGLE_BOTTOM_TAB_NOTIFY))
        {
        }
        else if(key.equals(IssueKey.ISSUE_TONGLE_INTER_SORT_PANEL_NOTIFY))
        {
        }
    }
    
    
    
}
