/*
 * Base fragment that builds a new ActivityHelper on every onCreateView, attaching it to the host
 * activity and initializing it before the default view is created.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import moxy.MvpAppCompatFragment;

import app.helper.ActivityHelper;

public abstract class MvpHelperFragment extends MvpAppCompatFragment {
    protected ActivityHelper helper;

    /**
     * This needs an attached fragment, because requireActivity() throws otherwise.
     */
    protected void initHelper() {
        this.helper = new ActivityHelper();
        this.helper.attach(requireActivity());
        this.helper.init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initHelper();
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
