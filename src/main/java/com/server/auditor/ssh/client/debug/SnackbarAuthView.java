/*
 * Declares the view operations for a snackbar-based authentication screen: feedback messages,
 * input and button state, dialogs, key and fingerprint options, and navigation. Only
 * showInfoSnackbar$default has a body, which fills in a default text before delegating to
 * showInfoSnackbar.
 */
package com.server.auditor.ssh.client.debug;

import moxy.MvpView;

public interface SnackbarAuthView extends MvpView {
    // Kotlin default-argument bridge: an empty text is used when bit 0 of the mask is set
    static void showInfoSnackbar$default(SnackbarAuthView snackbarAuthView, String text, int mask, Object superCallMarker) {
        // A non-null last argument marks a super call, which this bridge rejects by throwing.
        if (superCallMarker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: showInfoSnackbar");
        } else {
            // With a mask of 1 the text is replaced by an empty string; with a mask of 0 the
            // caller's text passes through unchanged.
            if ((mask & 1) != 0) {
                text = "";
            }
            snackbarAuthView.showInfoSnackbar(text);
        }
    }

    void hideKeyboard();

    void showErrorMessageRes(int resourceId);

    void clearInput();

    void setCancelButtonEnabled(boolean enabled);

    void setNextButtonEnabled(boolean enabled);

    void setSkipButtonVisible(boolean visible);

    void setDoneButtonEnabled(boolean enabled);

    void setLoginButtonEnabled(boolean enabled);

    void setEditable(boolean enabled);

    void setPasswordVisible(boolean visible);

    void setHintVisible(boolean visible);

    void setTitleVisible(boolean visible);

    void hideLoadingDialog();

    void navigateBack();

    void showEmptyState();

    void setKeyImported(boolean isImported);

    void setFingerprintEnabled(boolean enable);

    void showSaveDialog();

    void dismissDialog();

    void showInfoSnackbar(String text);
}
