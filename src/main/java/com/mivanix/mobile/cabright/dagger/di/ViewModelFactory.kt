package com.mivanix.mobile.cabright.dagger.di

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import org.kodein.di.DirectDI
import org.kodein.type.generic

class ViewModelFactory
(
    private val injector: DirectDI
)  : ViewModelProvider.Factory {
    // Looks up a ViewModel bound under the class's simple name, otherwise instantiates it directly
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The tag is the simple name, so same-named classes in different packages share one
        // binding; the fallback needs a public no-arg constructor.
        return (injector.directDI.InstanceOrNull(generic<ViewModel>(),modelClass.simpleName)?: modelClass.newInstance()) as T
    }
}
