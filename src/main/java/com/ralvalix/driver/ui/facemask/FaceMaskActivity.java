/*
 * Shows one of two fragments in the flContainer frame, a prepare screen or a result screen, and
 * switches between them as the view model's mask status changes. On first creation the choice
 * comes from isFaceMaskRequired. After that the LiveData observer decides. If the status already
 * holds a value, LiveData delivers it once the activity starts, so the observer can replace the
 * fragment chosen in onCreate. The static navigateTo helpers only forward to the show methods and
 * are what the observer calls.
 */
package com.ralvalix.driver.ui.facemask;

import android.os.Bundle;

import com.ralvalix.driver.AppActivity2;
import com.woma.driver.R;

import unnamed.FaceMaskFragment;
import unnamed.FaceMaskResultFragment;
import unnamed.FaceMaskViewModel;
import unnamed.FragmentUtils;
import androidx.lifecycle.Observer;

public final class FaceMaskActivity extends AppActivity2<FaceMaskViewModel> {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_container;
    }

    @Override
    public Class<FaceMaskViewModel> getViewModelClass() {
        return FaceMaskViewModel.class;
    }

    public static final void navigateToPrepare(FaceMaskActivity activity) {
        activity.showPrepareFragment();
    }

    public static final void navigateToResult(FaceMaskActivity activity) {
        activity.showResultFragment();
    }

    /**
     * Each call commits a new fragment instance in place of whatever occupies the container, so
     * repeated status updates rebuild the screen rather than reuse it.
     */
    public final void showPrepareFragment() {
        getSupportFragmentManager().beginTransaction().replace(R.id.flContainer, new FaceMaskFragment()).commit();
    }

    public final void showResultFragment() {
        getSupportFragmentManager().beginTransaction().replace(R.id.flContainer, new FaceMaskResultFragment()).commit();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        FaceMaskViewModel presenter = getPresenter();
        presenter.getMaskStatus().observe(this, new Observer<Integer>() {
            @Override
            public final void onChanged(Integer num) {
                // Only a status of exactly 1 leads to the result screen; null and every other
                // value fall back to the prepare screen.
                if (num == null || num.intValue() != 1) {
                    FaceMaskActivity.navigateToPrepare(FaceMaskActivity.this);
                } else {
                    FaceMaskActivity.navigateToResult(FaceMaskActivity.this);
                }
            }
        });
        FaceMaskViewModel presenter2 = getPresenter();
        // The first screen depends only on isFaceMaskRequired, not on the observed status. Each
        // switch replaces the fragment in the container.
        if (bundle == null) {
            if (presenter2.isFaceMaskRequired()) {
                showResultFragment();
            } else {
                showPrepareFragment();
            }
        }
    }
}
