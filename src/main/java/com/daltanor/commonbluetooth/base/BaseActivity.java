/*
 * Forwards the activity's lifecycle to its presenters. The list is fetched once in onPostCreate,
 * and each presenter then gets onInit followed by optionalOnCreate with the launching intent.
 * Later come onResume, onPause and onActivityResult, and finally onDestroy followed by detachView.
 * Callbacks that arrive before onPostCreate skip their loop while the field is still null.
 */
package com.daltanor.commonbluetooth.base;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

/**
 * Creates, drives and ends the presenters that getPresenters returns. The list is read once the
 * subclass's onCreate has finished, since some subclasses build presenters after super.onCreate.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Stays null until onPostCreate runs, which is why every later callback checks it.
     */
    private List<? extends BasePresenter<? extends BaseView>> presenters;

    public abstract List<? extends BasePresenter<? extends BaseView>> getPresenters();

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        presenters = getPresenters();
        for (BasePresenter<? extends BaseView> presenter : presenters) {
            presenter.onInit(getIntent());
            presenter.optionalOnCreate(getIntent());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (presenters == null) return;
        for (BasePresenter<? extends BaseView> presenter : presenters) {
            presenter.onResume();
        }
    }

    @Override
    protected void onPause() {
        // Presenters pause before super.onPause runs, the reverse of onResume, where super runs
        // first.
        if (presenters != null) {
            for (BasePresenter<? extends BaseView> presenter : presenters) {
                presenter.onPause();
            }
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenters == null) return;
        for (BasePresenter<? extends BaseView> presenter : presenters) {
            // onDestroy comes before detachView, so a presenter can still reach its view while it
            // cleans up.
            presenter.onDestroy();
            presenter.detachView();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (presenters == null) return;
        for (BasePresenter<? extends BaseView> presenter : presenters) {
            presenter.onActivityResult(requestCode, resultCode, data);
        }
    }
}
