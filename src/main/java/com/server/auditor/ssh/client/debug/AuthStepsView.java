/*
 * Lists the calls a presenter makes on the authentication-steps screen: setting up views, adding
 * one row per step kind, showing progress and marking the outcome.
 */
package com.server.auditor.ssh.client.debug;

import moxy.MvpView;

public interface AuthStepsView extends MvpView {
    void initViews();

    void addFingerprintStep();

    void addIdentityStep();

    void addKeyStep();

    void addPasswordStep();

    void addInteractiveStep();

    void showProgress();

    void hideProgress();

    void markSuccess();

    void markFailed();
}
