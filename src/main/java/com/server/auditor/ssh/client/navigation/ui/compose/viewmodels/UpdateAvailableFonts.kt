/*
 * Replaces the view model's whole available-font list with the given one through an atomic state
 * update.
 */
package com.server.auditor.ssh.client.navigation.ui.compose.viewmodels

import com.server.auditor.ssh.client.fragments.editors.choisemanagers.TypefaceModel
import kotlinx.coroutines.flow.update

internal fun HomeScreenViewModel.updateAvailableFonts(fonts: List<TypefaceModel>) {
    _availableFonts.update { fonts }
}
