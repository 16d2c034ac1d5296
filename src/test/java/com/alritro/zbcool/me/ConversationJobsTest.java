/*
 * Robolectric tests of private messages, reached from the "我的" tab of the launcher, using the
 * helpers imported from MeJobsTest. openConversations opens the conversation list from the
 * signed-in user's page. openChatWithFish goes on from there to one conversation. The tests check
 * the screens against the Backend's "messages" list, which they read under the Backend.state()
 * lock.
 */
package com.alritro.zbcool.me;

import static com.alritro.zbcool.me.MeJobsTest.dropTokens;
import static com.alritro.zbcool.me.MeJobsTest.follow;
import static com.alritro.zbcool.me.MeJobsTest.openMe;
import static com.alritro.zbcool.me.MeJobsTest.row;
import static com.alritro.zbcool.me.MeJobsTest.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.alritro.zbcool.JobTestBase;
import com.alritro.zbcool.R;
import com.alritro.zbcool.view.activity.ConversationDetailActivity;
import com.alritro.zbcool.view.activity.ConversationListOfUserActivity;
import com.alritro.zbcool.view.activity.UserActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import standin.Backend;

public class ConversationJobsTest extends JobTestBase {

    static ConversationListOfUserActivity openConversations() {
        Activity main = openMe();
        // The fans counter shows that the user's page has loaded before its row is tapped.
        awaitText(screen(main), "粉丝：4");
        ConversationListOfUserActivity list = follow(main, R.id.conversation_list_of_user_ll, ConversationListOfUserActivity.class);
        awaitText(screen(list), "骑行的鱼");
        return list;
    }

    static ConversationDetailActivity openChatWithFish() {
        ConversationListOfUserActivity list = openConversations();
        row((RecyclerView) list.findViewById(R.id.rv), "骑行的鱼").performClick();
        ConversationDetailActivity chat = open(ConversationDetailActivity.class, nextStarted(list));
        awaitText(screen(chat), "周末一起去骑车吗？");
        return chat;
    }

    static int messageCount() {
        // The lock keeps the count from racing a request that is adding a message.
        synchronized (Backend.state()) {
            return Backend.list("messages").size();
        }
    }

    @Test
    public void conversationListShowsTheLastMessageOfEach() {
        signInAs(2);
        String text = screenText(screen(openConversations()));
        assertTrue(text.contains("绕西湖一圈，早上七点断桥见"));
        assertTrue(text.contains("老张的装备库"));
        assertTrue(text.contains("你那个背包在哪买的？"));
    }

    @Test
    public void openingAConversationShowsItsMessagesAndMarksThemRead() {
        signInAs(2);
        ConversationDetailActivity chat = openChatWithFish();
        assertTrue(screenText(screen(chat)).contains("绕西湖一圈，早上七点断桥见"));
        synchronized (Backend.state()) {
            // Ids are stored as Long, so the check compares with 3L; an int 3 would never equal
            // them.
            for (Map<String, Object> m : Backend.list("messages")) if (m.get("id").equals(3L)) assertEquals(true, m.get("read"));
        }
    }

    @Test
    public void scrollingBackLoadsOlderMessages() {
        signInAs(2);
        synchronized (Backend.state()) {
            // Adds 12 read messages from user 3 to user 2. d is a long, so 100 + d stays a Long
            // id, and created_at carries day d, so lower d means older. d = 10 gives id 110 and
            // content "旧消息10", the oldest.
            for (long d = 10; d < 22; d++) {
                Map<String, Object> m = new HashMap<>();
                m.put("id", 100 + d);
                m.put("from", 3L);
                m.put("to", 2L);
                m.put("content", "旧消息" + d);
                m.put("created_at", "2015-05-" + d + "T09:00:00Z");
                m.put("read", true);
                Backend.list("messages").add(m);
            }
        }
        ConversationDetailActivity chat = openChatWithFish();
        RecyclerView rv = chat.findViewById(R.id.rv);
        // The conversation opens with a first page of 10 messages.
        assertEquals(10, rv.getAdapter().getItemCount());
        rv.scrollBy(0, -100000);
        // Scrolling far up loads older messages, 15 in all; a second scroll reaches the oldest
        // one.
        await("older page", () -> rv.getAdapter().getItemCount() == 15);
        rv.scrollBy(0, -100000);
        awaitText(rv, "旧消息10");
    }

    @Test
    public void sendingAMessageNeedsTextAndThenShowsIt() {
        signInAs(2);
        ConversationDetailActivity chat = openChatWithFish();
        EditText input = chat.findViewById(R.id.input_et);
        chat.findViewById(R.id.send_tv).performClick();
        // Empty input is refused on the field, and no message reaches the backend, which keeps its
        // 4.
        assertEquals("输入不能为空", String.valueOf(input.getError()));
        assertEquals(4, messageCount());
        input.setText("七点见");
        chat.findViewById(R.id.send_tv).performClick();
        awaitText(chat.findViewById(R.id.rv), "七点见");
        assertEquals("", input.getText().toString());
        assertEquals(5, messageCount());
    }

    @Test
    public void aRefusedMessageShowsTheServersReason() {
        signInAs(2);
        ConversationDetailActivity chat = openChatWithFish();
        // Tokens are dropped only after the chat has opened, so just the send is refused, and the
        // toast shows the server's reason.
        dropTokens();
        ((EditText) chat.findViewById(R.id.input_et)).setText("七点见");
        chat.findViewById(R.id.send_tv).performClick();
        await("toast", () -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(4, messageCount());
    }

    @Test
    public void avatarInTheListOpensTheirProfile() {
        signInAs(2);
        ConversationListOfUserActivity list = openConversations();
        // The avatar inside the row, not the row, opens the profile.
        row((RecyclerView) list.findViewById(R.id.rv), "骑行的鱼").findViewById(R.id.avatar_iv).performClick();
        UserActivity user = open(UserActivity.class, nextStarted(list));
        awaitText(user.findViewById(R.id.header_vp), "骑行的鱼");
    }
}
