/*
 * Manages the user's feather balance: it polls the server for feathers, sends feathers, and plays
 * a fly-out animation of a feather image over the resumed activity. scheduleFeatherRequest posts
 * message 1 with a one-minute delay unless one is already pending. The handler then fetches the
 * feather info, writes a new count into the cached user info, notifies listeners, and schedules
 * itself again while the count is below 10. A successful sendFeather refreshes the user info and
 * restarts polling, and cancelFeatherRequest stops it.
 */
package com.welnotix.android.framework.utils;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.welnotix.android.cloudapi.GiftAPI;
import com.welnotix.android.cloudapi.result.FeatherInfoResult;
import com.welnotix.android.cloudapi.result.UserInfoResult;
import com.welnotix.android.framework.R;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.support.umeng.UmengEvent;
import com.welnotix.android.framework.support.umeng.UmengEventLogUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;

import java.util.Random;

public class UserFeatherUtils
{
    /**
     * A static handler bound to the looper of the thread that initializes this class; message 1 is
     * the only one it acts on, and each one runs a single poll.
     */
    private static Handler       handler           = new Handler()
                                                   {
                                                       @Override
                                                       public final void handleMessage(Message msg)
                                                       {
                                                           switch(msg.what)
                                                           {
                                                               case 1:
                                                               {
                                                                   // Drops any other queued poll, so the reschedule
                                                                   // calls below post a fresh one.
                                                                   handler.removeMessages(1);

                                                                   // Each poll gathers its steps into one analytics
                                                                   // event log.
                                                                   final UmengEventLogUtils eventLogUtils = new UmengEventLogUtils(UmengEvent.FEATHER_STATUS);
                                                                   eventLogUtils.addInfo("requestGenerateFeather call");
                                                                   String accessToken = UserUtils.getAccessToken();
                                                                   // Without a token no request is made, and the poll
                                                                   // is retried in a minute.
                                                                   if(StringUtils.isNullOrEmpty(accessToken))
                                                                   {
                                                                       eventLogUtils.addInfo("requestGenerateFeatherCall not accessToken ret");
                                                                       scheduleFeatherRequest();
                                                                       return;
                                                                   }
                                                                   GiftAPI.getFeatherInfo(accessToken).enqueue(new RequestCallback()
                                                                   {
                                                                       @Override
                                                                       public final void onRequestSuccess(BaseResult baseResult)
                                                                       {
                                                                           handleFeatherResult((FeatherInfoResult)baseResult);
                                                                       }

                                                                       @Override
                                                                       public final void onRequestFailure(BaseResult baseResult)
                                                                       {
                                                                           // Failures take the same path, so a failed poll is
                                                                           // also retried while the balance stays low.
                                                                           handleFeatherResult((FeatherInfoResult)baseResult);
                                                                       }

                                                                       private void handleFeatherResult(FeatherInfoResult result)
                                                                       {
                                                                           // Stays 0 when the user is logged out or the result
                                                                           // is null, which makes the check below always
                                                                           // reschedule.
                                                                           int feathers = 0;

                                                                           if(UserUtils.isLoggedIn() && result != null)
                                                                           {
                                                                               UserInfoResult userInfoResult = UserUtils.getUserInfo();
                                                                               // Starts from the cached balance, which is replaced
                                                                               // only when the server returns data.
                                                                               feathers = userInfoResult.getData().getFinance().getFeatherCount();
                                                                               if(result.isSuccess())
                                                                               {
                                                                                   if(result.getData() != null)
                                                                                   {
                                                                                       feathers = result.getData().getFeatherCount();
                                                                                       // Stores the new balance in the cached user info,
                                                                                       // where getFeatherCount reads it.
                                                                                       userInfoResult.getData().getFinance().setFeatherCount(feathers);
                                                                                       Cache.setUserInfo(userInfoResult);
                                                                                       DataChangeNotification.getInstance().notifyIssue(IssueKey.GET_FEATHER_SUCCESS);
                                                                                   }
                                                                                   eventLogUtils.addInfo("FEATHER" + " resultCode = " + result.getCode() + ",feathers=" + feathers);
                                                                               }
                                                                               else if(result.isError())
                                                                               {
                                                                                   eventLogUtils.addInfo("FEATHER" + " resultCode = " + result.getCode());
                                                                               }
                                                                               else if(result.isUnableConnectServer())
                                                                               {
                                                                                   eventLogUtils.addInfo("FEATHER" + " isUnableConnectServer resultCode = " + result.getCode());
                                                                               }
                                                                           }
                                                                           else
                                                                           {
                                                                               eventLogUtils.addInfo("FEATHER" + " requestGenerateFeather call not login!");
                                                                           }

                                                                           // Polling continues only while fewer than 10
                                                                           // feathers are held: 9 reschedules, while 10 stops
                                                                           // until something calls scheduleFeatherRequest
                                                                           // again.
                                                                           if(feathers < 10)
                                                                           {
                                                                               scheduleFeatherRequest();
                                                                           }
                                                                       }
                                                                   });
                                                               }
                                                               break;
                                                           }
                                                       }
                                                   };

    public static void scheduleFeatherRequest()
    {
        // The hasMessages check means repeated calls never stack polls, and a pending poll keeps
        // its original due time.
        if(!handler.hasMessages(1))
        {
            handler.sendEmptyMessageDelayed(1, 60 * 1000);
        }
    }

    public static void cancelFeatherRequest()
    {
        // Removes only the queued message; a request already sent still runs its callback and may
        // reschedule.
        handler.removeMessages(1);
    }

    public static int getFeatherCount()
    {
        // 1 when logged out; otherwise the cached balance that the polling keeps up to date.
        int feathers = 1;
        if(UserUtils.isLoggedIn())
        {
            UserInfoResult userInfoResult = UserUtils.getUserInfo();

            feathers = userInfoResult.getData().getFinance().getFeatherCount();
        }
        return feathers;
    }

    public static void playFeatherAnimation(final ImageView featherView, View parentView, View childView)
    {
        // childView and a resumed activity are also required, because both are used without a null
        // check.
        if(featherView != null && parentView != null)
        {
            int[] parentLocation = new int[2];
            // The parent's screen coordinates, which place the feather over the parent's top-left
            // corner.
            parentView.getLocationOnScreen(parentLocation);

            int[] childLocation = new int[2];
            // Half the child's size, measured within the child rather than on screen, and used as
            // the fly-out distance.
            childLocation[0] = childView.getWidth() / 2;
            childLocation[1] = childView.getHeight() / 2;

            // Adding the feather to the decor view lets it draw over all of the activity's
            // content; the end listener removes it again.
            final ViewGroup decorView = ((ViewGroup)ActivityManager.getInstance().getResumedActivity().getWindow().getDecorView());

            decorView.addView(featherView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // Places the feather at the parent's screen position and moves it 4 px right over 100
            // ms; fill-after keeps that offset applied.
            Animation translation = new TranslateAnimation(Animation.ABSOLUTE, parentLocation[0], Animation.ABSOLUTE, parentLocation[0] + 4, Animation.ABSOLUTE,
                    parentLocation[1], Animation.ABSOLUTE, parentLocation[1]);

            translation.setDuration(100);
            translation.setFillAfter(true);

            long delayTime = 0;
            // delayTime tracks the start of the next stage, which is 100 ms at this point.
            delayTime += translation.getDuration();

            // 缩放飞出动画
            ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(100);
            scaleAnimation.setInterpolator(new DecelerateInterpolator(2));

            // 位移飞出动画
            TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, childLocation[0]
                    - DisplayUtils.dpToPx(24), Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -(childLocation[1]
                    - DisplayUtils.dpToPx(24)));
            translateAnimation.setDuration(800);
            translateAnimation.setStartOffset(delayTime);
            translateAnimation.setInterpolator(new AccelerateInterpolator(6));

            // Now 900 ms, when the fade and the medium scale both start.
            delayTime += translateAnimation.getDuration();

            new Random();

            // 渐隐动画
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            // Runs from 900 ms to 2400 ms, the latest end of all the members.
            alphaAnimation.setDuration(1500);
            alphaAnimation.setStartOffset(delayTime);
            alphaAnimation.setInterpolator(new DecelerateInterpolator(6));

            // 中等大小缩放动画
            ScaleAnimation mediumAnimation = new ScaleAnimation(1f, 4f, 1f, 4f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            mediumAnimation.setDuration(800);
            mediumAnimation.setStartOffset(delayTime);
            mediumAnimation.setInterpolator(new DecelerateInterpolator(2));

            // Adds 800 + 100, so the large scale starts at 1800 ms and ends at 2100 ms.
            delayTime += mediumAnimation.getDuration() + 100;

            // 特大号缩放移动动画
            ScaleAnimation largeAnimation = new ScaleAnimation(1f, 6f, 1f, 6f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            largeAnimation.setDuration(300);
            largeAnimation.setStartOffset(delayTime);
            largeAnimation.setInterpolator(new DecelerateInterpolator(4));

            AnimationSet animationSet = new AnimationSet(true);
            animationSet.addAnimation(scaleAnimation);
            animationSet.addAnimation(mediumAnimation);
            animationSet.addAnimation(largeAnimation);

            animationSet.addAnimation(translation);

            animationSet.addAnimation(translateAnimation);
            animationSet.addAnimation(alphaAnimation);

            // The end of the set is the end of the fade at 2400 ms; the feather is then removed
            // from the decor view in a posted runnable, as in RemoveViewAnimationListener.
            animationSet.setAnimationListener(new Animation.AnimationListener()
            {

                @Override
                public final void onAnimationStart(Animation animation)
                {

                }

                @Override
                public final void onAnimationRepeat(Animation animation)
                {

                }

                @Override
                public final void onAnimationEnd(Animation animation)
                {
                    decorView.post(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            decorView.removeView(featherView);
                        }
                    });
                }
            });
            featherView.startAnimation(animationSet);

        }
    }

    public static void sendFeather(long count)
    {
        // Without a token nothing is sent and no notification fires.
        if(UserUtils.getAccessToken() != null)
        {
            GiftAPI.sendFeather(UserUtils.getAccessToken(), count).enqueue(new RequestCallback<BaseResult>()
            {
                @Override
                public final void onRequestSuccess(BaseResult result)
                {
                    // On success the user info is requested again, listeners are told, and polling
                    // restarts, since the balance may now be below the 10 at which polling stops.
                    CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_USER_INFO));
                    DataChangeNotification.getInstance().notifyIssue(IssueKey.SEND_FEATHER_SUCCESS);
                    scheduleFeatherRequest();
                }

                @Override
                public final void onRequestFailure(BaseResult result)
                {
                    // On failure listeners are notified and an error toast is shown; polling is
                    // not restarted here.
                    DataChangeNotification.getInstance().notifyIssue(IssueKey.SEND_FEATHER_FAILURE);
                    PromptUtils.showToast(R.string.send_feather_error);
                }
            });
        }
    }
}
