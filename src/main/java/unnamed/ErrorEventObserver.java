/*
 * Passes each ApiException from an observed LiveData to the fragment's showError. A null value
 * instead tells the view model to clear its error. The fragment attaches it to the start-trip
 * error stream.
 */
package unnamed;

import androidx.lifecycle.Observer;

public final class ErrorEventObserver<T> implements Observer<ApiException> {
    public final ScheduleDetailViewModel viewModel;
    public final TripDetailFragment fragment;

    @Override
    public final void onChanged(ApiException error) {
        if (error != null) {
            TripDetailFragment.access$showError(fragment, error);
        } else {
            viewModel.clearError();
        }
    }

    public ErrorEventObserver(ScheduleDetailViewModel viewModel, TripDetailFragment fragment) {
        this.viewModel = viewModel;
        this.fragment = fragment;
    }
}
