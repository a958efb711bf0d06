/*
 * Opens the feedback conversation through Utility.feedBack from a plain activity. It checks that
 * opening clears the feedback notification counter, that sending text adds one reply to both the
 * list and FeedbackAgent's default conversation and empties the box, and that the right-hand
 * button opens the contact screen.
 */
package com.allanor.kuaidi.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.allanor.kuaidi.KuaidiTestRunner;
import com.allanor.kuaidi.R;
import com.allanor.kuaidi.util.SharedHelper;
import com.allanor.kuaidi.util.Utility;
import com.umeng.fb.FeedbackAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(KuaidiTestRunner.class)
public class ConversationActivityTest {

    @Test
    public void feedbackIsSentIntoTheConversation() {
        // A nonzero counter before opening, so the later 0 shows that the conversation screen
        // resets it.
        SharedHelper.getInstance().setInt(SharedHelper.NOTIFY_FEEDBACK, 2);
        Activity menu = Robolectric.buildActivity(Activity.class).setup().get();
        Utility.feedBack(menu);
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        assertEquals(0, SharedHelper.getInstance().getInt(SharedHelper.NOTIFY_FEEDBACK));

        ((EditText) chat.findViewById(R.id.conversation_content)).setText("查件很快，希望增加夜间模式");
        chat.findViewById(R.id.conversation_send).performClick();

        ListView list = (ListView) chat.findViewById(R.id.conversation_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("", ((EditText) chat.findViewById(R.id.conversation_content)).getText().toString());
        // A new FeedbackAgent for the same context reads the default conversation, showing the
        // reply was stored there and not only displayed.
        assertEquals("查件很快，希望增加夜间模式",
                new FeedbackAgent(chat).getDefaultConversation().getReplyList().get(0).getContent());

        chat.findViewById(R.id.right_text).performClick();
        assertEquals(ContactActivity.class.getName(),
                shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
    }
}
