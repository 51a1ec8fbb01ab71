package com.welnotix.android.api;

import static org.junit.Assert.assertEquals;

import com.umeng.analytics.MobclickAgent;
import com.welnotix.android.StubServerRule;
import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.GetMethodRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An answer that isn't 200 reaches the error hook (HttpRequestErrorHook), which reports the status
 * and the URL.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpErrorHookTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void failedRequestIsReportedWithItsStatusAndUrl() {
        MobclickAgent.clearRecords();
        String url = APIConfig.getApiHost() + "/no/such/path";
        new GetMethodRequest<BaseResult>(BaseResult.class, url).executeSync();
        int reports = 0;
        for (MobclickAgent.Record record : MobclickAgent.getRecords()) {
            if ("error".equals(record.kind) && record.id.contains(url) && record.id.contains("404")) {
                reports++;
            }
        }
        assertEquals(1, reports);
    }
}
