/*
 * Decides where the app goes at start-up from numeric result codes. onViewCreated starts config
 * loading, and codes then arrive through onResponse, which Otto calls with a ResponseData and
 * which also stores the code in returnCode, or through LiveData from the fleet check and login.
 * handleResult maps each code to a step: start another activity and finish this one, show a
 * message whose callback finishes the activity, or run the fleet check or login again.
 * observeStatus reads returnCode, so whether a passed fleet check leads to sign-in depends on the
 * last code onResponse stored.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralvalix.driver.ui.fleetinfo.FleetActivity;
import com.ralvalix.driver.ui.main.MainActivity;
import com.ralvalix.driver.ui.signin.SignInActivity;
import com.ralvalix.driver.ui.update.UpdateActivity;
import com.squareup.otto.Subscribe;

import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class LauncherFragment extends BaseFragment<LauncherViewModel> {

    /**
     * Pending retry timer from scheduleRetry; it is disposed before a new retry is scheduled and
     * in onPause.
     */
    public Disposable disposable;
    public final int layoutId = com.woma.driver.R.layout.launcher_frag;
    /**
     * Last code seen by onResponse: -1 when the response had none, and 0 before any response
     * arrives. observeStatus tests it against 5 and 16.
     */
    public int returnCode;

    @Override
    public int getLayoutResId() {
        return layoutId;
    }

    @Inject
    public LauncherFragment() {
    }

    /**
     * Each call adds another observer, tied to the view lifecycle, to the LiveData from
     * checkFleetCode. It is reached from handleResult for codes 5 and 16, from the
     * connection-error retry and from scheduleRetry.
     */
    public final void observeStatus() {

        // Codes after which a passed fleet check goes to sign-in instead of the version check.
        Integer[] relogReturnCodes = new Integer[]{5, 16};
       getPresenter().checkFleetCode().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public final void onChanged(Integer serializable) {
                // areEqual accepts null, and a null value matches none of -3, -2, -1 or -4, so it
                // falls through to the returnCode test.
                if (Intrinsics.areEqual(serializable, -3)) {
                    showFleetInvalid();
                } else if (Intrinsics.areEqual(serializable, -2)) {
                    navigateToFleet();
                } else if (Intrinsics.areEqual(serializable, -1)) {
                    showConnectionError();
                } else {
                    // -4: the fleet is inactive; a login answered 5 or 16 signs in again once the fleet checks out.
                    if (Intrinsics.areEqual(serializable, -4)) {
                        showFleetInactive();
                    } else if (Arrays.asList(relogReturnCodes).contains(getReturnCode())) {
                        navigateToSignIn();
                    } else {
                        observeVersionCheck();
                    }
                }
            }
        });
    }

    /**
     * Every code that login emits goes to handleResult with null data, so the branches that read
     * data see none.
     */
    public final void observeVersionCheck() {
        LauncherViewModel presenter = getPresenter();
        Context context = getContext();
        Observer<Integer> observer = new Observer<Integer>() {
            @Override
            public final void onChanged(Integer it) {
                LauncherFragment.this.handleResult(it, null);
            }
        };
       presenter.login(context).observe(getViewLifecycleOwner(), observer);
    }

    /**
     * Routing for result codes: -2 opens the fleet screen, 1 main or update, and 2, 3, 4, 9, 11
     * and 18 sign-in. 5 and 16 run a new fleet check, 6 shows maintenance, 7 forces an update, and
     * 8 shows a toast then sign-in. 10 shows the server message, 12 the inactive fleet, and 14
     * runs login again; null and any other code show the connection error.
     */
    public final void handleResult(Integer returnCode, ResponseData data) {
        if (returnCode == null || returnCode != -2) {
            if (returnCode != null && returnCode == 1) {
                // Code 1 needs response data, and checkNotNull throws when it is null.
                Intrinsics.checkNotNull(data);
                CharSequence currentRev = data.getCurrentRev();
                boolean isRevEmpty;
                // A null or zero-length revision counts as empty and always leads to the main
                // screen.
                if (currentRev != null && currentRev.length() != 0) {
                    isRevEmpty = false;
                } else {
                    isRevEmpty = true;
                }

                // The update screen opens only when the revision is non-empty, at least "4.6.4611"
                // (as sign-in tests it), and the user is not logged in. Otherwise the main screen opens.
                if (!isRevEmpty && VersionUtils.isVersionAtLeast(data.getCurrentRev(), "4.6.4611")
                        && !getPresenter().isLoggedIn()) {
                    // Update type 2 here, and type 0 for code 7; the package id and what's-new
                    // text come from data.
                    navigateToUpdate(2, data);
                } else {
                    navigateToMain();
                }
            } else if (returnCode != null && (returnCode == 2 || returnCode == 3 || returnCode == 4
                    || returnCode == 9 || returnCode == 11 || returnCode == 18)) {
                navigateToSignIn();
            } else if (returnCode != null && (returnCode == 5 || returnCode == 16)) {
                // The fleet is checked again and, while it is active, sign-in opens.
                observeStatus();
            } else if (returnCode != null && returnCode == 6) {
                showServerMaintenance();
            } else if (returnCode != null && returnCode == 7) {
                // Data can be null when this code comes from observeVersionCheck, and
                // navigateToUpdate then passes null for the package id and notes.
                navigateToUpdate(0, data);
            } else if (returnCode != null && returnCode == 8) {
                // The toast needs an attached activity, but navigateToSignIn still runs and does
                // its own check.
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    UtilsKt.showToast(activity, com.woma.driver.R.string.error_account_inactive, false);
                }

                navigateToSignIn();
            } else if (returnCode != null && returnCode == 10) {
                String msg;
                // Without data or a message, code 10 takes no step and the launcher stays on
                // screen.
                if (data != null) {
                    msg = data.getMsg();
                    if (msg != null) {
                        showErrorMessage(msg);
                    }
                }
            } else if (returnCode != null && returnCode == 12) {
                showFleetInactive();
            } else if (returnCode != null && returnCode == 14) {
                // Code 14 reruns login, which feeds its result back into handleResult.
                observeVersionCheck();
            } else {
                // Reached for null and for any unlisted code, such as 13 or 17.
                showConnectionError();
            }
        } else {
            // The -2 test excludes null, so a null code never reaches this branch.
            navigateToFleet();
        }

    }

    /**
     * Default-argument bridge: when the bit with value 2 is set in mask, data is replaced by null,
     * and object is ignored. Example: mask 2 calls handleResult(code, null), while mask 0 passes
     * data through.
     */
    public static void handleResultDefault(LauncherFragment fragment, Integer integer,
                                    ResponseData responseData, int mask, Object object) {
        fragment.handleResult(integer, (mask & 2) != 0 ? (ResponseData) null : responseData);
    }

    /**
     * All four navigate methods do nothing when getActivity is null. Otherwise they start the next
     * screen and then finish the host activity so it leaves the back stack.
     */
    public final void navigateToSignIn() {
        Activity activity = getActivity();
        if (activity != null) {
            Intrinsics.checkNotNullExpressionValue(activity, "activity ?: return");
            Intent intent = new Intent(activity, SignInActivity.class);
            this.startActivity(intent);
            activity.finish();
        }

    }

    public final void navigateToFleet() {
        Activity activity = getActivity();
        if (activity != null) {
            Intrinsics.checkNotNullExpressionValue(activity, "activity ?: return");
            Intent intent = new Intent(activity, FleetActivity.class);
            this.startActivity(intent);
            activity.finish();
        }

    }

    public final void navigateToMain() {
        Activity activity = getActivity();
        if (activity != null) {
            Intrinsics.checkNotNullExpressionValue(activity, "activity ?: return");
            // Only the path to the main screen registers the push token.
            this.registerPushToken();
            // Started from the activity rather than the fragment, unlike the other navigate
            // methods.
            activity.startActivity(MainActivity.Launcher.createIntent(activity, null));
            activity.finish();
        }

    }

    public final void navigateToUpdate(int updateType, ResponseData data) {
        Activity activity = getActivity();
        if (activity != null) {
            Intrinsics.checkNotNullExpressionValue(activity, "activity ?: return");
            this.startActivity(UpdateActivity.Companion.newIntent(activity, updateType,
                    data != null ? data.getPackageId() : null, data != null ? data.getWhatIsNew() : null));
            activity.finish();
        }

    }

    /**
     * Otto calls this for each ResponseData posted on a bus this fragment is registered with.
     */
    @Subscribe
    public final void onResponse(ResponseData response) {

        Integer code = response.getReturnCode();
        // A missing code is stored as -1, yet handleResult gets the raw null and shows the
        // connection error.
        this.returnCode = code != null ? code : -1;
        this.handleResult(response.getReturnCode(), response);

    }

    public final void showFleetInactive() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Intrinsics.checkNotNullExpressionValue(activity, "activity ?: return");
            int messageRes = com.woma.driver.R.string.error_fleet_inactive;
            final FragmentActivity finishingActivity = activity;
            // The callback passed to showMessage finishes the captured host activity whenever it
            // is invoked; showServerMaintenance and showErrorMessage work the same way.
            UtilsKt.showMessage(activity, messageRes, (Function0) (new Function0() {
                @Override
                public Object invoke() {
                    this.process();
                    return Unit.INSTANCE;
                }

                public final void process() {
                    finishingActivity.finish();
                }
            }));
        }

    }

    public final void showServerMaintenance() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Intrinsics.checkNotNullExpressionValue(activity, "activity ?: return");
            int messageRes = com.woma.driver.R.string.error_server_maintenance;
            final FragmentActivity finishingActivity = activity;
            UtilsKt.showMessage(activity, messageRes, (Function0) (new Function0() {
                @Override
                public Object invoke() {
                    this.process();
                    return Unit.INSTANCE;
                }

                public final void process() {
                    finishingActivity.finish();
                }
            }));
        }

    }

    public final void showFleetInvalid() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Only a toast: the activity stays open and no further step follows.
            UtilsKt.showToast(activity, com.woma.driver.R.string.error_fleet_invalid, false);
        }

    }

    public final void showErrorMessage(String message) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Intrinsics.checkNotNullExpressionValue(activity, "activity ?: return");
            final FragmentActivity finishingActivity = activity;
            UtilsKt.showMessage(activity, message, (Function0) (new Function0() {
                @Override
                public Object invoke() {
                    this.process();
                    return Unit.INSTANCE;
                }

                public final void process() {
                    finishingActivity.finish();
                }
            }));
        }

    }

    /**
     * Replaces any live retry, so at most one timer is pending, then reruns observeStatus after
     * 500 ms.
     */
    public final void scheduleRetry() {

        if (this.disposable != null) {
            Disposable current = this.disposable;
            Intrinsics.checkNotNull(current);
            if (!current.isDisposed()) {
                current = this.disposable;
                if (current != null) {
                    current.dispose();
                }
            }
        }

        // observeOn the main thread is needed because observeStatus calls LiveData.observe, which
        // must run on the main thread.
        Observable timer = Observable.timer(500L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread());
        Consumer<Long> retry = new Consumer<Long>() {
            @Override
            public final void accept(Long tick) {
                LauncherFragment.this.observeStatus();
            }
        };
        disposable = timer.subscribe(retry, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable error) {
                // Errors of the retry timer are ignored
            }
        });
    }

    public final int getReturnCode() {
        return returnCode;
    }

    public final void showConnectionError() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Intrinsics.checkNotNullExpressionValue(activity, "activity ?: return");
            final class RetryAction extends Lambda implements Function0 {
                @Override
                public Object invoke() {
                    retry();
                    return Unit.INSTANCE;
                }

                public final void retry() {
                    LauncherFragment.this.observeStatus();
                }

                public RetryAction() {
                    super(0);
                }
            }
            // The first callback finishes the activity, and the second, RetryAction, reruns
            // observeStatus.
            UtilsKt.showMessageConfirm(activity, com.woma.driver.R.string.error_connection, com.woma.driver.R.string.cancel,
                    com.woma.driver.R.string.try_again, new Function0() {
                @Override
                public Object invoke() {
                    this.process();
                    return Unit.INSTANCE;
                }

                public final void process() {
                    activity.finish();
                }
            }, new RetryAction());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        LauncherViewModel presenter = getPresenter();
        // Only config loading starts here, and onViewCreated does not observe its result.
        presenter.loadConfig();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops a pending retry so the timer cannot trigger observeStatus while the fragment is
        // paused.
        if (disposable != null) {
            Disposable current = disposable;
            Intrinsics.checkNotNull(current);
            if (!current.isDisposed()) {
                current = disposable;
                if (current != null) {
                    current.dispose();
                }
            }
        }

    }

    /**
     * View cache that clearCache empties when the view is destroyed.
     */
    public HashMap viewCache;

    @Override
    public void clearCache() {
        if (viewCache != null) {
            viewCache.clear();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearCache();
    }
}
