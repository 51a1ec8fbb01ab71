package com.welnotix.android.family;

import static com.welnotix.android.Screens.click;
import static com.welnotix.android.Screens.waitFor;
import static com.welnotix.android.StubServerRule.passwordHash;
import static com.welnotix.android.family.Session.click;
import static com.welnotix.android.family.Session.clickAction;
import static com.welnotix.android.family.Session.clickItem;
import static com.welnotix.android.family.Session.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.welnotix.android.R;
import com.welnotix.android.Screens;
import com.welnotix.android.StubServerRule;
import com.welnotix.android.activity.family.DeletedTopicActivity;
import com.welnotix.android.activity.family.FamilyActivity;
import com.welnotix.android.activity.family.FamilyAddCommentActivity;
import com.welnotix.android.activity.family.FamilyAddTopicActivity;
import com.welnotix.android.activity.family.FamilyCommentsActivity;
import com.welnotix.android.activity.family.FamilyDetailsActivity;
import com.welnotix.android.activity.family.FamilyReplyCommentActivity;
import com.welnotix.android.activity.user.message.RemindActivity;
import com.welnotix.android.adapter.ScrollPagerAdapter;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.widget.common.refresh.ZrcListView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Family topics: a member writes one from the family's details, comments on it from its comment
 * list and answers the comment, each confirmed with the picture code the server issued; an empty
 * title, a wrong code and a deleted topic are told; a reminder of a deleted topic opens its page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class FamilyTopicsTest {

    @Rule
    public StubServerRule server = new StubServerRule("{\"users\": ["
            + "{\"id\": 2001, \"user_name\": \"star1\", \"nick_name\": \"Star One\", \"password_hash\": \"" + passwordHash("secret") + "\"},"
            + "{\"id\": 3001, \"user_name\": \"fan1\", \"nick_name\": \"Fan One\", \"password_hash\": \"" + passwordHash("secret") + "\","
            + "  \"reminds\": [{\"id\": \"r1\", \"topic_id\": \"7\", \"content\": \"Old news\", \"time\": 1}]}],"
            + "\"tokens\": {\"member\": 3001},"
            + "\"rooms\": [{\"id\": 2001, \"star_id\": 2001}],"
            + "\"families\": [{\"id\": 1, \"family_name\": \"Old Guard\", \"badge_name\": \"OG\", \"leader_id\": 2001, \"members\": [2001, 3001]}],"
            + "\"topics\": [{\"id\": 7, \"family_id\": 1, \"user_id\": 2001, \"title\": \"Gone\", \"content\": \"Old news\", \"deleted\": true}]}");

    private final Session session = new Session(server);

    @After
    public void close() {
        session.close();
    }

    /** The family list's action opens my family; its write action, the topic row, the comment action and the comment row lead on. */
    @Test
    public void aTopicItsCommentAndAnAnswerShowInTheirLists() {
        session.logIn("member");
        FamilyActivity families = session.open(FamilyActivity.class, new Intent());
        ((ViewGroup) families.findViewById(R.id.linear_custom_abc_action)).getChildAt(0).performClick();
        FamilyDetailsActivity details = session.follow(families, FamilyDetailsActivity.class);
        clickAction(details, 0);
        FamilyAddTopicActivity topic = session.follow(details, FamilyAddTopicActivity.class);
        ((EditText) topic.findViewById(R.id.title)).setText("Meet up");
        ((EditText) topic.findViewById(R.id.content)).setText("Saturday at eight");
        topic.findViewById(R.id.id_send_btn).performClick();
        enterCode();
        waitFor(() -> topic.isFinishing());

        View topics = ((ScrollPagerAdapter) ((ViewPager) details.findViewById(R.id.family_details_pager)).getAdapter()).getItem(0).getView();
        waitFor(() -> shows(topics, "Meet up"));
        click(topics, "Meet up");
        FamilyCommentsActivity comments = session.follow(details, FamilyCommentsActivity.class);
        waitFor(() -> shows(comments, "Saturday at eight"));
        clickAction(comments, 0);
        FamilyAddCommentActivity comment = session.follow(comments, FamilyAddCommentActivity.class);
        ((EditText) comment.findViewById(R.id.family_add_common_content)).setText("Count me in");
        comment.findViewById(R.id.btn_commit).performClick();
        enterCode();
        waitFor(() -> comment.isFinishing());

        FamilyCommentsActivity again = session.open(FamilyCommentsActivity.class, comments.getIntent());
        waitFor(() -> shows(again, "Count me in"));
        clickItem(again.findViewById(R.id.refresh_load_list_view), "Count me in");
        FamilyReplyCommentActivity reply = session.follow(again, FamilyReplyCommentActivity.class);
        ((EditText) reply.findViewById(R.id.family_add_common_content)).setText("Great");
        reply.findViewById(R.id.btn_commit).performClick();
        enterCode();
        waitFor(() -> reply.isFinishing());
        FamilyCommentsActivity answered = session.open(FamilyCommentsActivity.class, comments.getIntent());
        waitFor(() -> shows(answered, "Count me in   Fan One") && shows(answered, "Great"));
    }

    @Test
    public void anEmptyTitleAWrongCodeAndADeletedTopicAreTold() {
        session.logIn("member");
        FamilyAddTopicActivity topic = session.open(FamilyAddTopicActivity.class, new Intent().putExtra("family_id", 1L));
        ((EditText) topic.findViewById(R.id.content)).setText("No title");
        topic.findViewById(R.id.id_send_btn).performClick();
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());

        ((EditText) topic.findViewById(R.id.title)).setText("Titled");
        topic.findViewById(R.id.id_send_btn).performClick();
        Dialog dialog = codeDialog();
        ((EditText) dialog.findViewById(R.id.id_auth_code_edittext)).setText("0000".equals(code()) ? "1111" : "0000");
        dialog.findViewById(R.id.id_positive_button).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, session.state().getAsJsonArray("topics").size());

        // FamilyTopicListAdapter's row intent for a topic deleted since the list loaded
        Activity deleted = session.open(FamilyCommentsActivity.class, new Intent().putExtra("topic_id", "7").putExtra("topic_title", "Gone"));
        waitFor(() -> "话题已删除！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(deleted.isFinishing());
    }

    /** A topic reminder (the messages' RemindActivity) of a topic deleted since opens the deleted topic's page. */
    @Test
    public void aReminderOfADeletedTopicOpensTheDeletedTopicPage() {
        session.logIn("member");
        RemindActivity reminds = session.open(RemindActivity.class, new Intent());
        waitFor(() -> shows(reminds, "Old news"));
        View list = Screens.findText(reminds.getWindow().getDecorView(), "Old news");
        while (!(list instanceof ZrcListView)) {
            list = (View) list.getParent();
        }
        clickItem((ZrcListView) list, "Old news");
        session.follow(reminds, DeletedTopicActivity.class);
    }

    /** Types the code the server issued for the dialog's picture and confirms it. */
    private void enterCode() {
        Dialog dialog = codeDialog();
        ((EditText) dialog.findViewById(R.id.id_auth_code_edittext)).setText(code());
        dialog.findViewById(R.id.id_positive_button).performClick();
    }

    private Dialog codeDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog.findViewById(R.id.id_auth_code_edittext));
        waitFor(() -> code() != null);
        return dialog;
    }

    /** The picture code issued under the access token, as the server's state holds it. */
    private String code() {
        JsonObject codes = session.state().getAsJsonObject("auth_codes");
        return codes.has(UserUtils.getAccessToken()) ? codes.get(UserUtils.getAccessToken()).getAsString() : null;
    }
}
