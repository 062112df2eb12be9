package unnamed;

import com.ralvalix.driver.ui.messages.MessagesActivity;

import dagger.Lazy;
import dagger.MembersInjector;

public final class MessagesActivityMembersInjector implements MembersInjector<MessagesActivity> {
    /**
     * Stores the Lazy without calling get, so no fragment is created here.
     */
    public static void injectFragmentLazy(MessagesActivity messagesActivity, Lazy<MessagesFragment> lazy) {
        messagesActivity.fragmentLazy = lazy;
    }
}
