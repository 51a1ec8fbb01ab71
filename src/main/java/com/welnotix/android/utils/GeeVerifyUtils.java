/*
 * Gates a GeeTest captcha step behind a server flag and reports every outcome through one
 * registered listener. requestVerifyState asks the server whether verification is on and caches
 * the answer in verifyOpen. startVerify then either tells the listener to use the plain flow, or
 * fetches fresh challenge parameters and shows the captcha dialog. Both methods share the
 * singleton's verifyOpen and verifyListener, so the listener passed to requestVerifyState is the
 * one startVerify reports to. Dialog results are posted to the UI thread of the Activity passed as
 * context.
 */
package com.welnotix.android.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.geetest.android.sdk.GtDialog;
import com.welnotix.android.R;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.cloudapi.result.GeeTestInfoResult;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.widget.GtDialogWrap;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GeeVerifyUtils {
    /**
     * Lazily creates the single shared instance; synchronized so that two concurrent first calls
     * cannot create two instances.
     */
    public static synchronized GeeVerifyUtils getInstance() {
        if (instance == null) {
            instance = new GeeVerifyUtils();
        }
        return instance;
    }

    private GeeVerifyUtils() {
    }

    /**
     * 请求接口，确认是否需要验证
     */
    public final void requestVerifyState(final Context context, JVerifyListener listener) {
        // Replaces any earlier listener, so a response still in flight is delivered to the newest
        // caller.
        verifyListener = listener;
        // Once the server has reported verification on, the cached flag is answered without
        // another request; a false flag always triggers a fresh query.
        if(!verifyOpen){
            PromptUtils.showLoading(context, context.getString(R.string.requesting));
            //请求接口
            UserSystemAPI.getGeeTestInfo().enqueue(new RequestCallback() {
                @Override
                public void onRequestFailure(BaseResult baseResult) {
                    // A failed query is treated as verification off.
                    verifyOpen = false;
                    if (verifyListener != null) {
                        verifyListener.geeVerifyState(verifyOpen);
                    }
                    PromptUtils.dismissLoading();
                }

                @Override
                public void onRequestSuccess(BaseResult baseResult) {
                    GeeTestInfoResult gtr = (GeeTestInfoResult) baseResult;
                    // If the result has no data, the exception is swallowed and verifyOpen keeps
                    // whatever value it already held.
                    try {
                        verifyOpen = gtr.getData().isOpen();
                    } catch (Exception e) {
                    }
                    if (verifyListener != null) {
                        verifyListener.geeVerifyState(verifyOpen);
                    }
                    PromptUtils.dismissLoading();
                }
            });
        }else{
            if (verifyListener != null) {
                verifyListener.geeVerifyState(verifyOpen);
            }
        }
    }

    /**
     * 弹出极验验证，未开启验证时直接回调userOldVerify
     */
    public final boolean startVerify(final Context context) {
        // With verification off, no request is made and the else branch goes straight to
        // userOldVerify.
        if (verifyOpen) {
            PromptUtils.showLoading(context, context.getString(R.string.requesting));
            //请求接口获取一些参数，才能得到验证码
            UserSystemAPI.getGeeTestInfo().enqueue(new RequestCallback() {
                @Override
                public void onRequestFailure(BaseResult baseResult) {
                    boolean resolve;
                    GeeTestInfoResult gtr = (GeeTestInfoResult) baseResult;
                    // verifyOpen is read when the failure arrives, so if another response has set
                    // it false in the meantime, the listener falls back to userOldVerify;
                    // otherwise the server's code is shown in a toast.
                    if (verifyOpen) {
                        resolve = false;
                    } else {
                        resolve = true;
                    }
                    if (resolve && verifyListener != null) {
                        verifyListener.userOldVerify();
                    } else {
                        PromptUtils.showLongToast(String.format("获取验证码信息失败(%d)", gtr.getCode()));
                    }
                    PromptUtils.dismissLoading();

                }

                @Override
                public void onRequestSuccess(BaseResult baseResult) {
                    GeeTestInfoResult gtr = (GeeTestInfoResult) baseResult;
                    boolean verifyInfoOk = true;
                    String challenge = null;
                    String gt = null;
                    int success = 0;
                    // Any missing field drops into the catch and marks the info unusable; the
                    // dialog opens only when both challenge and gt are non-empty.
                    try {
                        verifyOpen = gtr.getData().isOpen();
                        challenge = gtr.getChallenge();
                        gt = gtr.getGt();
                        success = gtr.getSuccess();
                        verifyInfoOk = !TextUtils.isEmpty(challenge) && !TextUtils.isEmpty(gt);
                    } catch (Exception e) {
                        verifyInfoOk = false;
                    }

                    // Stores the time of this successful fetch under last_frequent_login_time,
                    // whether or not the returned parameters are usable.
                    Preferences.edit().putLong("last_frequent_login_time", System.currentTimeMillis()).commit();


                    // The dialog receives gt, challenge and a flag that is true only when success
                    // equals 1.
                    if (verifyInfoOk) {
                        //进入极验界面，让用户验证
                        GtDialogWrap dialog = new GtDialogWrap(context, gt, challenge,
                                success == 1);
                        // The loading prompt stays visible until gtCallReady reports that the
                        // dialog has loaded or timed out.
                        dialog.setGtListener(new GtDialog.GtListener() {
                            @Override
                            public void gtResult(boolean success, String result) {
                                //验证通过，从result中解析参数提交给服务器
                                if (success) {
                                    try {
                                        // The three geetest_ fields of the dialog's JSON result
                                        // are copied into a map for the caller to submit; a
                                        // missing key throws, which shows a toast instead of
                                        // calling back.
                                        JSONObject geeResult = new JSONObject(result);
                                        final Map<String, Object> params = new HashMap<>();
                                        params.put("geetest_challenge", geeResult.getString("geetest_challenge"));
                                        params.put("geetest_validate", geeResult.getString("geetest_validate"));
                                        params.put("geetest_seccode", geeResult.getString("geetest_seccode"));
                                        // The cast requires context to be an Activity; the
                                        // listener is called on that Activity's UI thread.
                                        if (verifyListener != null) {
                                            ((Activity)context).runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    verifyListener.geeVerifySuccess(params);
                                                }
                                            });
                                        }
                                    } catch (Exception e) {
                                        //验证通过后，解析参数失败
                                        PromptUtils.showLongToast("验证信息处理失败");
                                        e.printStackTrace();
                                    }
                                } else {
                                    if (verifyListener != null) {
                                        ((Activity)context).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                verifyListener.geeVerifyFail();
                                            }
                                        });
                                    }
                                }
                            }

                            @Override
                            public void gtCallClose() {
                            }

                            @Override
                            public void gtCallReady(Boolean ready) {
                                PromptUtils.dismissLoading();
                                // ready is false when loading timed out.
                                if (!ready) {
                                    PromptUtils.showLongToast("验证加载超时，请重试");
                                }
                            }
                        });
                    } else {
                        //极验参数无效
                        boolean resolve;
                        // Same fallback as the failure path: unusable parameters lead to
                        // userOldVerify only if this fresh response has turned verification off.
                        if (verifyOpen) {
                            resolve = false;
                        } else {
                            resolve = true;
                        }
                        if (resolve && verifyListener != null) {
                            verifyListener.userOldVerify();
                        } else {
                            PromptUtils.showLongToast("获取验证信息无效");
                        }
                        PromptUtils.dismissLoading();
                    }
                }
            });
        } else {
            if (verifyListener != null) {
                verifyListener.userOldVerify();
            }
        }
        // Always returns false; results arrive only through the listener.
        return false;
    }

    /**
     * Starts false, so a startVerify call made before any state query takes the plain path.
     */
    boolean verifyOpen = false;
    JVerifyListener verifyListener;
    private static GeeVerifyUtils instance;

    /**
     * geeVerifyState answers requestVerifyState; the other three methods answer startVerify.
     */
    public interface JVerifyListener{
        //用户不需要验证
        public void userOldVerify();
        //调用startVerify进行验证时返回的结果
        public void geeVerifySuccess(Map<String, Object> params);
        public void geeVerifyFail();
        public void geeVerifyState(boolean open);
    }
}
