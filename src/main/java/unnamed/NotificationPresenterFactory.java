/*
 * Lets an injection graph obtain an InboxModel. get() asks the stored Provider for a
 * NotificationDetailActivity on every call and passes it to the static provide, which delegates to
 * NotificationDetailModule.provideInboxModel. Nothing is cached here, so each get() builds its
 * result anew.
 */
package unnamed;

import com.ralvalix.driver.ui.notification.detail.NotificationDetailActivity;

import javax.inject.Provider;

/**
 * Supplies an {@link InboxModel} built for the {@link NotificationDetailActivity} taken from its provider.
 */
public final class NotificationPresenterFactory
        implements cg1<InboxModel> {

	public final Provider<NotificationDetailActivity> provider;

	public NotificationPresenterFactory(Provider<NotificationDetailActivity> detailActivity) {
		provider = detailActivity;
	}

	public static NotificationPresenterFactory create(Provider<NotificationDetailActivity> detailActivity) {
		return new NotificationPresenterFactory(detailActivity);
	}

	@Override
	public InboxModel get() {
		return provide(provider.get());
	}

	public static InboxModel provide(NotificationDetailActivity detailActivity) {
		InboxModel result = NotificationDetailModule.provideInboxModel(detailActivity);
		return result;
	}
}
