/*
 * The SFTP onboarding announcement: shown the first time an SFTP tab gains focus while the stored
 * flag says it is pending; dismissing it or taking its action hides it and stores the flag, so it
 * never shows again. It also keeps the page of the onboarding pager the user is on.
 */
package com.server.auditor.ssh.client.navigation.ui.compose.sftp.domain

import androidx.lifecycle.ViewModel
import app.di.KeyValueRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import sftp.transfer.OnboardingFlagReader
import sftp.transfer.OnboardingFlagWriter

class SftpAnnouncementViewModel(insensitiveKeyValueRepository: KeyValueRepository) : ViewModel() {

    private val flagReader = OnboardingFlagReader(insensitiveKeyValueRepository)
    private val flagWriter = OnboardingFlagWriter(insensitiveKeyValueRepository)

    private val _showSftpOnboarding = MutableStateFlow(false)
    val showSftpOnboarding: StateFlow<Boolean> = _showSftpOnboarding.asStateFlow()

    private val _currentPage = MutableStateFlow(0)
    val currentPage: StateFlow<Int> = _currentPage.asStateFlow()

    fun onSftpTabFocused() {
        if (flagReader.isOnboardingPending()) _showSftpOnboarding.value = true
    }

    fun onCurrentPageChanged(page: Int) {
        _currentPage.value = page
    }

    fun onDismissSftpOnboarding() {
        _showSftpOnboarding.value = false
        flagWriter.setOnboardingShown()
    }

    fun dismissSftpOnboarding() = onDismissSftpOnboarding()

    fun onSftpOnboardingAction() = onDismissSftpOnboarding()
}
