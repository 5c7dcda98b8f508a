/*
 * Robolectric tests that drive the buyer's chat and message screens against a backend whose State
 * they edit and read directly. Each test starts from Buyer.loggedIn() and ends with
 * AppRun.settle(). Screens are opened through AppRun or built with Robolectric controllers, and
 * list rows are read by asking the adapter for fresh views. The chat tests count IM messages from
 * a base taken at the start, because the IM keeps conversations across tests. The find helper
 * locates the conversation list, the input and the send button inside fragment views by their
 * type.
 */
package com.briravia.caigou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.briravia.caigou.activity.ConversationActivity;
import com.briravia.caigou.activity.ConversationListActivity;
import com.briravia.caigou.activity.GoodsDetailActivity;
import com.briravia.caigou.activity.message.MyMessageActivity;
import com.briravia.caigou.bean.CustomizeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import backend.Backend;
import backend.State;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

/** Chat with a seller; read messages. */
@RunWith(RobolectricTestRunner.class)
public class ChatMessageTest {

    /**
     * Runs after every test in this class, before the next setUp builds a new logged-in backend.
     */
    @After
    public void settle() {
        AppRun.settle();
    }

    /**
     * Set anew before each test; the tests change its State (messages, shops) before opening
     * screens so the app loads the changed data.
     */
    private Backend backend;

    @Before
    public void setUp() {
        backend = Buyer.loggedIn();
    }

    /** The first view of the given type under root, depth first. */
    static <T extends View> T find(View root, Class<T> type) {
        // Pre-order search: the root itself is checked before any child, so a matching ViewGroup
        // is returned ahead of any match inside it; null comes back when nothing in the subtree
        // matches.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                // Children are tried in index order and the first non-null hit ends the search, so
                // where there are several EditTexts or Buttons the one earliest in layout order is
                // returned.
                T t = find(((ViewGroup) root).getChildAt(i), type);
                if (t != null) return t;
            }
        return null;
    }

    @Test
    public void contactTheSellerFromAGoodsSendTheGoodsAndATextThenFindTheChatInTheList() throws Exception {
        State.Goods goods = backend.state().goods(3);
        String seller = backend.state().shop(goods.shopId).ryUserId;
        int base = RongIM.getInstance().getMessages(seller).size(); // the stand-in IM keeps chats for the whole run
        Intent open = new Intent(AppRun.app(), GoodsDetailActivity.class).putExtra("goodsId", 3);
        GoodsDetailActivity detail = AppRun.open(GoodsDetailActivity.class, open);
        // Waits until the screen's ryUserId field holds the seller's id, so the click below acts
        // on loaded shop data.
        AppRun.waitFor("the seller's chat id", () -> seller.equals(Buyer.field(detail, "ryUserId")));
        detail.findViewById(R.id.linear_contact_saller).performClick();
        // The click starts the conversation through an intent whose data URI carries the chat
        // partner as the targetId query parameter.
        Intent chatIntent = AppRun.nextScreen(detail);
        assertEquals(seller, chatIntent.getData().getQueryParameter("targetId"));

        // Robolectric does not start the conversation screen from the intent, so the screen is
        // built from it here; the controller is kept so the screen can be destroyed later.
        ActivityController<ConversationActivity> screen = Robolectric.buildActivity(ConversationActivity.class, chatIntent).setup();
        ConversationActivity chat = screen.get();
        // The header shows the shop's name from the backend state, not the raw chat id.
        assertEquals(backend.state().shop(goods.shopId).shopName, ((TextView) chat.findViewById(R.id.tv_name)).getText().toString());
        View fragment = chat.getSupportFragmentManager().findFragmentById(R.id.conversation).getView();
        ListView rows = find(fragment, ListView.class);
        // Opening the chat from a goods page adds one goods card after the earlier messages, so
        // the card sits at index base.
        AppRun.waitFor("the goods card", () -> rows.getAdapter().getCount() == base + 1);
        View card = rows.getAdapter().getView(base, null, rows);
        assertEquals(goods.goodsName, ((TextView) card.findViewById(R.id.tv_title)).getText().toString());

        // Sending the card and then the text adds two messages, so the count goes from base + 1 to
        // base + 3 and the text is the last row, at base + 2.
        card.findViewById(R.id.tv_send_good).performClick();
        find(fragment, EditText.class).setText("土豆今天能发货吗？");
        find(fragment, Button.class).performClick();
        AppRun.waitFor("the sent goods and text", () -> rows.getAdapter().getCount() == base + 3);
        assertEquals("土豆今天能发货吗？", ((TextView) rows.getAdapter().getView(base + 2, null, rows)).getText().toString());

        chat.findViewById(R.id.linear_back).performClick();
        assertTrue(chat.isFinishing());
        screen.pause().stop().destroy(); // leaving the chat takes the inserted card away; what was sent stays
        // Only the sent card and the text remain: with base 0 the list holds 2 messages, a
        // CustomizeMessage at index 0 and a TextMessage at index 1.
        AppRun.waitFor("the card removed", () -> RongIM.getInstance().getMessages(seller).size() == base + 2);
        List<Message> kept = RongIM.getInstance().getMessages(seller);
        assertTrue(kept.get(base).getContent() instanceof CustomizeMessage);
        assertTrue(kept.get(base + 1).getContent() instanceof TextMessage);

        // The conversation list is opened fresh so that it reads the conversation the chat just
        // produced.
        FragmentActivity list = AppRun.open(ConversationListActivity.class, new Intent());
        ListView conversations = find(list.getSupportFragmentManager().findFragmentById(R.id.conversationlist).getView(), ListView.class);
        AppRun.waitFor("the conversation listed", () -> conversations.getAdapter().getCount() > 0);
        // The assertion expects row 0's item string to end with the text sent last.
        assertTrue(conversations.getAdapter().getItem(0).toString().endsWith("土豆今天能发货吗？"));
        // performItemClick with a null view still calls the list's item-click listener for
        // position 0, which opens that conversation.
        conversations.performItemClick(null, 0, 0);
        assertEquals(seller, AppRun.nextScreen(list).getData().getQueryParameter("targetId"));
    }

    /** The unread badge of a row as shown ("" when hidden). */
    private static String count(ListView rows, int row) {
        // A new row view is built from the adapter on each call, so the badge follows the
        // adapter's current data; a badge that is invisible or gone counts as empty.
        TextView badge = rows.getAdapter().getView(row, null, rows).findViewById(R.id.message_count);
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    /** The time a row shows. */
    private static String time(ListView rows, int row) {
        return ((TextView) rows.getAdapter().getView(row, null, rows).findViewById(R.id.message_time)).getText().toString();
    }

    @Test
    public void readingAKindOfMessagesMarksThemReadAndItsCountDrops() throws Exception {
        for (State.Message m : backend.state().messages) if (m.id == 603) m.createdTime = "2026-01-01 08:00:00";
        // Adds an unread after-sales message for user 1 and keeps its id so its row time can be
        // found below.
        int sent = backend.state().sendMessage(1, "service", "售后进度", "退款已通过");
        MyMessageActivity messages = AppRun.open(MyMessageActivity.class, new Intent());
        ListView kinds = (ListView) messages.findViewById(R.id.lv_message);
        // Both kinds must show 2 unread: row 0 is the system kind and row 1 the service kind,
        // which opens the after-sales screen further down.
        AppRun.waitFor("the unread counts", () -> "2".equals(count(kinds, 0)) && "2".equals(count(kinds, 1)));
        for (State.Message m : backend.state().messages)   // each kind shows its newest message's time
            if (m.id == sent || m.id == 602) assertEquals(m.createdTime.substring(11, 16), time(kinds, m.id == sent ? 1 : 0));

        kinds.performItemClick(null, 0, 0);
        Activity system = AppRun.follow(messages);
        assertEquals("SystemMessageActivity", system.getClass().getSimpleName());
        ListView list = Buyer.list(system.getWindow().getDecorView(), R.id.system_list_message);
        AppRun.waitFor("the system messages", () -> Buyer.rows(list) == 2);
        View newest = Buyer.row(list, 0);
        assertEquals("新人福利", ((TextView) newest.findViewById(R.id.message_tip)).getText().toString());
        // Opening the system list marks its messages read, so row 0's badge hides while row 1
        // keeps 2.
        AppRun.waitFor("the system count drops", () -> "".equals(count(kinds, 0)));
        assertEquals("2", count(kinds, 1));
        for (State.Message m : backend.state().messages)
            if (m.userId == 1) assertEquals(m.type.equals("system"), m.read);

        newest.findViewById(R.id.message_delete).performClick();
        // Deleting the top row removes message 602 from the backend state, not only from the list.
        AppRun.waitFor("the message deleted", () -> backend.state().messages.stream().noneMatch(m -> m.id == 602));

        kinds.performItemClick(null, 1, 1);
        Activity service = AppRun.follow(messages);
        assertEquals("AfterSalesMessageActivity", service.getClass().getSimpleName());
        AppRun.waitFor("the after-sales count drops", () -> "".equals(count(kinds, 1)));
    }

    @Test
    public void aSellerWithoutAChatAccountCannotBeContacted() throws Exception {
        State.Goods goods = backend.state().goods(3);
        // Clears the shop's chat id before the goods page loads it.
        backend.state().shop(goods.shopId).ryUserId = "";
        GoodsDetailActivity detail = AppRun.open(GoodsDetailActivity.class, new Intent().putExtra("goodsId", 3));
        // The check is non-null rather than equality because the loaded id is empty here; this
        // only waits for the goods data to arrive.
        AppRun.waitFor("the goods", () -> Buyer.field(detail, "ryUserId") != null);
        detail.findViewById(R.id.linear_contact_saller).performClick();
        // Gives any delayed navigation a second to happen before checking that no screen was
        // started.
        AppRun.pass(java.time.Duration.ofSeconds(1));
        assertEquals(null, org.robolectric.Shadows.shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void aGoodsCardWithoutContentFromTheSellerLeavesTheChatReadable() throws Exception {
        String seller = backend.state().shop(backend.state().goods(3).shopId).ryUserId;
        int base = RongIM.getInstance().getMessages(seller).size();
        // Seeds the conversation directly with a goods card that has empty content and then a
        // text, both with the seller as target and as sender.
        RongIM.getInstance().insertMessage(io.rong.imlib.model.Conversation.ConversationType.PRIVATE, seller, seller, CustomizeMessage.obtain(""), null);
        RongIM.getInstance().insertMessage(io.rong.imlib.model.Conversation.ConversationType.PRIVATE, seller, seller, TextMessage.obtain("在的"), null);
        // startPrivateChat only fires an intent; the application's next started activity is that
        // intent, and it is used to build the screen.
        RongIM.getInstance().startPrivateChat(org.robolectric.RuntimeEnvironment.getApplication(), seller, "");
        Intent chatIntent = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();

        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, chatIntent).setup().get();
        ListView rows = find(chat.getSupportFragmentManager().findFragmentById(R.id.conversation).getView(), ListView.class);
        // Both seeded messages render: the empty card shows an empty title at base, and the text
        // still appears at base + 1.
        AppRun.waitFor("the card and the text", () -> rows.getAdapter().getCount() == base + 2);
        assertEquals("", ((TextView) rows.getAdapter().getView(base, null, rows).findViewById(R.id.tv_title)).getText().toString());
        assertEquals("在的", ((TextView) rows.getAdapter().getView(base + 1, null, rows)).getText().toString());
    }
}
