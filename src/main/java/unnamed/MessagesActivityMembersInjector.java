/*
 * Dagger members injector that gives a MessagesActivity a lazy handle to its MessagesFragment
 * instead of the fragment itself.
 */
package unnamed;

import com.ralvalix.driver.ui.messages.MessagesActivity;

import dagger.Lazy;
import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import javax.inject.Provider;

public final class MessagesActivityMembersInjector implements MembersInjector<MessagesActivity> {
    public final Provider<MessagesFragment> fragmentProvider;

    public MessagesActivityMembersInjector(Provider<MessagesFragment> fragmentProvider) {
        this.fragmentProvider = fragmentProvider;
    }

    @Override
    public void injectMembers(MessagesActivity instance) {
        // DoubleCheck.lazy wraps the provider. The fragment is therefore created on the first
        // get() and the same instance is returned from then on.
        injectFragmentLazy(instance, DoubleCheck.lazy(this.fragmentProvider));
    }

    public static void injectFragmentLazy(MessagesActivity messagesActivity, Lazy<MessagesFragment> lazy) {
        messagesActivity.fragmentLazy = lazy;
    }
}
