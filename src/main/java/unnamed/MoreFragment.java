/*
 * Runs a menu screen: once its view exists it wires each row to open an activity, shows or hides
 * rows from presenter flags, and fills in the name, avatar and rating. Every view is fetched
 * through an id cache that findCachedView fills lazily and onDestroyView empties, so lookups
 * return null while no view exists. Two Otto subscriptions update the screen later: one decodes a
 * Base64 avatar into the image view, the other sets the unread badge from an inbox event's count.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import com.ralvalix.driver.ui.banking_info.BankingInfoActivity;
import com.ralvalix.driver.ui.documents.DocumentsActivity;
import com.ralvalix.driver.ui.emergency.EmergencyActivity;
import com.ralvalix.driver.ui.main.MainActivity;
import com.ralvalix.driver.ui.main.more.about.AboutActivity;
import com.ralvalix.driver.ui.main.more.location.LocationAdviceActivity;
import com.ralvalix.driver.ui.main.more.profile.ProfileActivity;
import com.ralvalix.driver.ui.main.more.setting.SettingActivity;
import com.ralvalix.driver.ui.notification.NotificationActivity;
import com.ralvalix.driver.ui.wallets.ListWalletsActivity;

import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.Glide;
import com.squareup.otto.Subscribe;
import com.woma.driver.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;

import javax.inject.Inject;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class MoreFragment extends BaseFragment<MainViewModel> {
    /**
     * Maps view ids to views found under this fragment's root view; created lazily by
     * findCachedView and emptied when the view is destroyed, so entries do not outlive the
     * hierarchy they came from.
     */
    public HashMap viewCache;

    @Inject
    public MoreFragment() {
    }

    /** Opens the screen a row names. */
    private void open(Class<?> screen) {
        // requireContext throws IllegalStateException when the fragment is not attached; in the
        // shown code this runs only from row click handlers on a live view.
        startActivity(new Intent(requireContext(), screen));
    }

    /**
     * Shows the unread indicator only for a positive count: 3 gives VISIBLE, while 0, negatives
     * and null all give GONE.
     */
    public final void updateUnreadBadge(Integer unreadCount) {
        ImageView imgNotify = (ImageView) findCachedView(R.id.viewUnread);

        int visibility = View.GONE;
        if (unreadCount != null) {

            if (unreadCount > 0) {
                visibility = View.VISIBLE;
            }
        }
        // The lookup yields null when no root view exists yet or after it was destroyed, and then
        // the badge update is dropped.
        if (imgNotify != null) {
            imgNotify.setVisibility(visibility);
        }
    }

    public final void loadAvatar(String url) {
        // Requests the URL decoded as a Bitmap; listener, placeholder and target are all set on
        // this one request, and into starts the load.
        BitmapTypeRequest<String> glideImage = UtilsKt.imageLoader(getContext()).load(url).asBitmap();
        // The listener returns false from both callbacks, so Glide still delivers the bitmap or
        // the failure to the view.
        glideImage.listener(new AvatarImageListener());
        glideImage.placeholder(R.drawable.avatar_default);
        glideImage.into((CircleImageView) this.findCachedView(R.id.imgAvatar));
    }

    public final void setDriverName(String driverName) {
        // The view is dereferenced without a null check, so this must run while the fragment's
        // view exists.
        TextView driverNameView = (com.mivitra.lib.ui.TextView) this.findCachedView(R.id.tvDriverName);
        driverNameView.setText(driverName);
    }

    public final void updateStars() {
        // The presenter builds the rating text; an empty text hides the stars label instead of
        // showing a blank one.
        CharSequence driverRate = this.getPresenter().getRatingText();
        if (driverRate.length() > 0) {
            com.mivitra.lib.ui.TextView starsView = (com.mivitra.lib.ui.TextView) this.findCachedView(R.id.tvStars);
            starsView.setText(driverRate);
            starsView = (com.mivitra.lib.ui.TextView) this.findCachedView(R.id.tvStars);
            UtilsKt.show(starsView);
        } else {
            com.mivitra.lib.ui.TextView starsView = (com.mivitra.lib.ui.TextView) this.findCachedView(R.id.tvStars);
            UtilsKt.hide(starsView);
        }

    }

    @Subscribe
    public final void onAvatarReceived(AvatarEvents.AvatarPayload response) {
        // Flag 0 is Base64.DEFAULT; malformed Base64 makes decode throw IllegalArgumentException
        // instead of returning.
        byte[] decodedString = Base64.decode(response.getAvatar(), 0);
        InputStream inputStream = new ByteArrayInputStream(decodedString);
        Bitmap decodedByte = BitmapFactory.decodeStream(inputStream);

        // decodeStream returns null when the bytes are not a supported image, and then the current
        // avatar is kept.
        if (decodedByte != null) {
            ((CircleImageView) this.findCachedView(R.id.imgAvatar)).setImageBitmap(decodedByte);
        }
    }

    /**
     * The badge follows the count the event carries, with null hiding it.
     */
    @Subscribe
    public final void onNewInbox(NotificationDeletedEvent newInboxEvent) {
        Integer unreadCount = newInboxEvent.getUnreadCount();
        this.updateUnreadBadge(unreadCount);
    }

    public final void refreshUnreadBadge() {
        MainViewModel presenter = this.getPresenter();
        // With no presenter the count is null, which updateUnreadBadge treats as no unread items.
        Integer unreadCount = presenter != null ? Integer.valueOf(presenter.getUnreadCount()) : null;
        this.updateUnreadBadge(unreadCount);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The base fragment runs first; every lookup below goes through findCachedView, which
        // needs getView() to be non-null, so this wiring only works once the view exists.
        super.onViewCreated(view, savedInstanceState);
        ConstraintLayout profileLayout = (ConstraintLayout) this.findCachedView(R.id.ctlProfile);
        UtilsKt.setOnClick(profileLayout, new Function1<View, Unit>() {
            @Override
            public Unit invoke(View it) {
                MoreFragment.this.open(ProfileActivity.class);
                return Unit.INSTANCE;
            }
        });

        // The banking row is wired and shown only when settings exist and are enabled; null
        // settings hide it like disabled ones.
        DriverSettings driverSettings = this.getPresenter().getDriverSetting();
        if (driverSettings != null && driverSettings.getEnable()) {
            com.mivitra.lib.ui.TextView bankingView = (com.mivitra.lib.ui.TextView) this.findCachedView(R.id.tvBanking);
            UtilsKt.setOnClick(bankingView, new Function1<View, Unit>() {
                @Override
                public Unit invoke(View it) {
                    MoreFragment.this.open(BankingInfoActivity.class);
                    return Unit.INSTANCE;
                }
            });
            bankingView = (com.mivitra.lib.ui.TextView) this.findCachedView(R.id.tvBanking);
            UtilsKt.show(bankingView);
            View bankingLine = this.findCachedView(R.id.lineBanking);
            UtilsKt.show(bankingLine);
        } else {
            com.mivitra.lib.ui.TextView bankingView = (com.mivitra.lib.ui.TextView) this.findCachedView(R.id.tvBanking);
            UtilsKt.hide(bankingView);
            View bankingLine = this.findCachedView(R.id.lineBanking);
            UtilsKt.hide(bankingLine);
        }

        // Each row below opens its screen through setOnClick; rows are wired whether or not later
        // steps hide them.
        com.mivitra.lib.ui.TextView itemView = (com.mivitra.lib.ui.TextView) this.findCachedView(R.id.imgSetting);
        UtilsKt.setOnClick(itemView, new Function1<View, Unit>() {
            @Override
            public Unit invoke(View it) {
                MoreFragment.this.open(SettingActivity.class);
                return Unit.INSTANCE;
            }
        });
        itemView = (com.mivitra.lib.ui.TextView) this.findCachedView(R.id.imgWallet);
        UtilsKt.setOnClick(itemView, new Function1<View, Unit>() {
            @Override
            public Unit invoke(View it) {
                // Boolean.FALSE.equals treats only an explicit false as not activated: a null
                // status falls through and opens the wallet list.
                if (Boolean.FALSE.equals(MoreFragment.this.getPresenter().getCarHailingStatus())) {
                    FragmentActivity activity = MoreFragment.this.getActivity();
                    // getActivity can be null once the fragment is detached, so the toast is
                    // skipped instead of crashing.
                    if (activity != null) {
                        UtilsKt.showToast(activity, R.string.error_account_not_activated, false);
                    }
                } else {
                    MoreFragment.this.startActivity(ListWalletsActivity.Launcher.createIntent(MoreFragment.this.requireContext(), null));
                }
                return Unit.INSTANCE;
            }
        });
        itemView = (com.mivitra.lib.ui.TextView) this.findCachedView(R.id.tvReferral);
        UtilsKt.setOnClick(itemView, new Function1<View, Unit>() {
            @Override
            public Unit invoke(View it) {
                // Same activation rule as the wallet row; when allowed, the host activity is cast
                // to MainActivity, so the fragment must be hosted there or the click throws
                // ClassCastException.
                if (Boolean.FALSE.equals(MoreFragment.this.getPresenter().getCarHailingStatus())) {
                    FragmentActivity activity = MoreFragment.this.getActivity();
                    if (activity != null) {
                        UtilsKt.showToast(activity, R.string.error_account_not_activated, false);
                    }
                } else {
                    ((MainActivity) MoreFragment.this.requireActivity()).openReferral();
                }
                return Unit.INSTANCE;
            }
        });
        itemView = (com.mivitra.lib.ui.TextView) this.findCachedView(R.id.tvNotification);
        UtilsKt.setOnClick(itemView, new Function1<View, Unit>() {
            @Override
            public Unit invoke(View it) {
                MoreFragment.this.open(NotificationActivity.class);
                return Unit.INSTANCE;
            }
        });
        itemView = (com.mivitra.lib.ui.TextView) this.findCachedView(R.id.tvAbout);
        UtilsKt.setOnClick(itemView, new Function1<View, Unit>() {
            @Override
            public Unit invoke(View it) {
                MoreFragment.this.open(AboutActivity.class);
                return Unit.INSTANCE;
            }
        });
        itemView = (com.mivitra.lib.ui.TextView) this.findCachedView(R.id.tvEmergency);
        UtilsKt.setOnClick(itemView, new Function1<View, Unit>() {
            @Override
            public Unit invoke(View it) {
                MoreFragment.this.open(EmergencyActivity.class);
                return Unit.INSTANCE;
            }
        });
        itemView = (com.mivitra.lib.ui.TextView) this.findCachedView(R.id.imvLocationAdvice);
        UtilsKt.setOnClick(itemView, new Function1<View, Unit>() {
            @Override
            public Unit invoke(View it) {
                MoreFragment.this.open(LocationAdviceActivity.class);
                return Unit.INSTANCE;
            }
        });
        itemView = (com.mivitra.lib.ui.TextView) this.findCachedView(R.id.tvSupport);
        UtilsKt.setOnClick(itemView, new Function1<View, Unit>() {
            @Override
            public Unit invoke(View it) {
                // Nothing opens when the presenter has no support URL; otherwise the URL is opened
                // with the driver id and the help-centre title.
                String driverPhone = MoreFragment.this.getPresenter().getSupportUrl();
                if (driverPhone != null) {
                    MoreFragment fragment = MoreFragment.this;
                    String driverId = fragment.getPresenter().getDriverId();
                    String title = MoreFragment.this.getString(R.string.help_centre);
                    ScreensJavaSupportKt.openUrl(fragment, driverPhone, driverId, title);
                }
                return Unit.INSTANCE;
            }
        });

        // The documents row is revealed and made clickable only for cash-only accounts; otherwise
        // it keeps its layout state and gets no click handler.
        if (this.getPresenter().isCashOnly()) {
            com.mivitra.lib.ui.TextView documentView = (com.mivitra.lib.ui.TextView) this.findCachedView(R.id.tvDocument);
            UtilsKt.show(documentView);
            View documentLine = this.findCachedView(R.id.lineDocument);
            UtilsKt.show(documentLine);
            documentView = (com.mivitra.lib.ui.TextView) this.findCachedView(R.id.tvDocument);
            UtilsKt.setOnClick(documentView, new Function1<View, Unit>() {
                @Override
                public Unit invoke(View it) {
                    MoreFragment.this.open(DocumentsActivity.class);
                    return Unit.INSTANCE;
                }
            });
        }

        // The support row is only revealed here; no branch hides it, so when auto-offline is false
        // it keeps the visibility set in the layout.
        if (this.getPresenter().isAutoOffline()) {
            com.mivitra.lib.ui.TextView supportView = (com.mivitra.lib.ui.TextView) this.findCachedView(R.id.tvSupport);
            UtilsKt.show(supportView);
            View supportLine = this.findCachedView(R.id.lineSupport);
            UtilsKt.show(supportLine);
        }

        Balance2 user = this.getPresenter().getUserLoginInfo();
        // Without login info the avatar and name are left as the layout sets them.
        if (user != null) {
            CharSequence avatar = user.getAvatar();
            if (avatar != null && avatar.length() != 0) {
                // The load URL is the current vehicle name followed directly by the avatar string,
                // with no separator added.
                this.loadAvatar(this.getPresenter().getCurrentVehicleName() + user.getAvatar());
            }

            this.setDriverName(user.getFirstName() + " " + user.getLastName());
        }

        // The stars label depends only on the presenter's rating text, so it is refreshed even
        // without login info.
        this.updateStars();
        // The referral row and its divider line are shown or hidden together, based on license
        // validity.
        if (this.getPresenter().isLicenseValid()) {
            com.mivitra.lib.ui.TextView referralView = (com.mivitra.lib.ui.TextView) this.findCachedView(R.id.tvReferral);
            UtilsKt.show(referralView);
            View referralLine = this.findCachedView(R.id.lineReferral);
            UtilsKt.show(referralLine);
        } else {
            com.mivitra.lib.ui.TextView referralView = (com.mivitra.lib.ui.TextView) this.findCachedView(R.id.tvReferral);
            UtilsKt.hide(referralView);
            View referralLine = this.findCachedView(R.id.lineReferral);
            UtilsKt.hide(referralLine);
        }

        CashWalletSetting wallet = this.getPresenter().getPaymentMethod();
        if (wallet != null) {
            // The wallet entry stays visible when prepaid is enabled or the wallet setting is on
            walletVisibility:
            {
                // Prepaid enabled skips straight to showing the row; otherwise getEnable decides,
                // and false hides the row and breaks out past the show code. Example: prepaid off,
                // enable true gives shown; prepaid off, enable false gives hidden.
                if (!this.getPresenter().isPrepaidEnabled()) {
                    Boolean enable = wallet.getEnable();
                    if (!enable) {
                        com.mivitra.lib.ui.TextView walletView = (com.mivitra.lib.ui.TextView) this.findCachedView(R.id.imgWallet);
                        UtilsKt.hide(walletView);
                        View walletLine = this.findCachedView(R.id.lineWallet);
                        UtilsKt.hide(walletLine);
                        break walletVisibility;
                    }
                }

                com.mivitra.lib.ui.TextView walletView = (com.mivitra.lib.ui.TextView) this.findCachedView(R.id.imgWallet);
                UtilsKt.show(walletView);
                View walletLine = this.findCachedView(R.id.lineWallet);
                UtilsKt.show(walletLine);
            }
            // The emergency row and line get 0 (View.VISIBLE) or 8 (View.GONE) from
            // isBookingAllowed, and are updated only when a payment-method setting exists.
            TextView emergencyView = (com.mivitra.lib.ui.TextView) this.findCachedView(R.id.tvEmergency);
            emergencyView.setVisibility(this.getPresenter().isBookingAllowed() ? 0 : 8);
            View emergencyLine = this.findCachedView(R.id.lineEmergency);
            emergencyLine.setVisibility(this.getPresenter().isBookingAllowed() ? 0 : 8);
        }

    }

    @Override
    public void clearCache() {
        // Dropping the entries forces the next lookup to search the current root view again
        // instead of returning views from an old hierarchy.
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }

    }

    @Override
    public int getLayoutResId() {
        return R.layout.more_frag;
    }

    /**
     * Lookup is lazy and per id: the first call for an id searches the root view and stores the
     * result, and later calls return the stored view.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }

        View cachedView = (View) this.viewCache.get(id);
        if (cachedView == null) {
            View rootView = this.getView();
            if (rootView == null) {
                // Before the view is created or after it is destroyed there is no root view, so
                // null is returned and nothing is cached.
                return null;
            }

            cachedView = rootView.findViewById(id);
            // A null findViewById result is stored too, but get returns null for it, so the next
            // call searches again.
            this.viewCache.put(id, cachedView);
        }

        return cachedView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared after the base teardown so later lookups cannot return views from the destroyed
        // hierarchy.
        this.clearCache();
    }
}
