/*
 * Carries a location from AcceptLocationCallback into the far-distance confirmation. When invoked,
 * it accepts the fragment's booking with that same location instead of requesting a new one.
 */
package unnamed;

import android.location.Location;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class FarWarningCallback extends Lambda<Unit> implements Function0<Unit> {
    private final AcceptLocationCallback callback;
    private final Location location;

    @Override
    public Unit invoke() {
        callback.fragment.getPresenter().acceptBook(callback.fragment.book, location);
        return Unit.INSTANCE;
    }

    FarWarningCallback(AcceptLocationCallback callback, Location location) {
        super(0);
        this.callback = callback;
        this.location = location;
    }
}
