/*
 * Tests the session tab end to end in one flow. A lawyer's message is sent through the IM server,
 * and MainActivity opened on page "2" shows one conversation row. That row is then opened as a
 * chat, renamed through SetingFriendActivity and deleted. Robolectric does not start or return
 * from activities by itself, so each started intent is caught with started, its activity is
 * launched from the intent's extras, and its result is handed back to main with receiveResult.
 * Only then does the list reload.
 */
package com.telvefen.lawyerclient.session;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telvefen.lawyerclient.AppTest;
import com.telvefen.lawyerclient.R;
import com.telvefen.lawyerclient.activity.MainActivity;
import com.telvefen.lawyerclient.activity.session.SessionActivity;
import com.telvefen.lawyerclient.activity.session.SetingFriendActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The session tab: conversation list after a chat, open, rename, delete. */
public class SessionTabTest extends AppTest {
    /**
     * The chat intent must carry this account as its username extra.
     */
    static final String LAWYER = "13800000003";

    /**
     * Gives null until the row at position i is laid out, so callers await it.
     */
    private static View row(RecyclerView list, int i) {
        return list.getLayoutManager().findViewByPosition(i);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void chatShowsInListAndIsRenamedAndDeleted() throws Exception {
        login("13900000421");
        Http.lawyerSays(LAWYER, "13900000421", "合同已审阅完毕");
        Bundle page = new Bundle();
        // Opens MainActivity on the page that holds the session list.
        page.putString("page", "2");
        MainActivity main = start(MainActivity.class, page).get();
        RecyclerView list = main.findViewById(R.id.session_list);
        await(() -> list.getAdapter().getItemCount() == 1 && row(list, 0) != null);
        // The row name is the remark followed by the unread count, here (1) for one message.
        assertEquals("王律师(1)", text(row(list, 0), R.id.session_item_name));
        assertEquals("合同已审阅完毕", text(row(list, 0), R.id.session_item_message));

        click(row(list, 0));
        Intent chat = started(main, SessionActivity.class);
        assertEquals(LAWYER, chat.getStringExtra("username"));
        assertEquals("王律师", chat.getStringExtra("remarks"));
        // a reply read while the chat is open shows no unread count once the member is back
        SessionActivity open = start(SessionActivity.class, chat.getExtras()).get();
        Http.lawyerSays(LAWYER, "13900000421", "请把合同原件带来");
        await(() -> ChatTest.rows(open).contains("请把合同原件带来"));
        click(open, R.id.ease_left_layout);
        // Handing the chat's result back to main is what makes the list reload here.
        shadowOf(main).receiveResult(chat, shadowOf(open).getResultCode(), shadowOf(open).getResultIntent());
        // The row now shows the newest message, and the name has no count, since the reply was
        // read while the chat was open.
        await(() -> row(list, 0) != null && text(row(list, 0), R.id.session_item_message).equals("请把合同原件带来")
                && text(row(list, 0), R.id.session_item_name).equals("王律师"));

        click(row(list, 0).findViewById(R.id.session_item_rename));
        Intent renameIntent = started(main, SetingFriendActivity.class);
        SetingFriendActivity rename = start(SetingFriendActivity.class, renameIntent.getExtras()).get();
        EditText name = rename.findViewById(R.id.et_username);
        assertEquals("王律师", name.getText().toString());
        // A name of only spaces is refused with a toast, and the screen stays open.
        name.setText("  ");
        click(rename, R.id.btn_title_right2);
        assertEquals("昵称不能为空", toast());
        name.setText("我的顾问律师");
        click(rename, R.id.btn_title_right2);
        await(rename::isFinishing);
        assertEquals("修改成功", toast());
        // Main gets the rename screen's result code with an empty intent, and the new name comes
        // from reloading the list.
        shadowOf(main).receiveResult(renameIntent, shadowOf(rename).getResultCode(), new Intent());
        await(() -> row(list, 0) != null && text(row(list, 0), R.id.session_item_name).equals("我的顾问律师"));   // opening the chat read it

        click(row(list, 0).findViewById(R.id.session_item_delete));
        await(() -> list.getAdapter().getItemCount() == 0);
        // The deletion also reaches the server, whose conversation list is then empty.
        assertTrue(post(true, "app/easemobConversation/auth/getConversationList").toString().contains("\"listMap\":[]"));
    }
}
