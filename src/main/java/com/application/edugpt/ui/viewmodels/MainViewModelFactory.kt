/*
 * Creates a MainViewModel from the given MainRepository, whatever class is requested.
 */
package com.application.edugpt.ui.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.application.edugpt.repository.MainRepository

/**
 * Builds the MainViewModel around the repository that MainActivity owns.
 */
class MainViewModelFactory(private val mainRepository: MainRepository) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is ignored. A request for another ViewModel class is not refused here; it
        // fails with ClassCastException where the result is used as that type.
        return MainViewModel(mainRepository) as T
    }
}
