/*
 * Application that builds its dependency container lazily on first use. The container binds the
 * app itself as the Context, imports the network bindings, and shares one view-model factory built
 * from the container's direct view.
 */
package com.mivanix.mobile.cabright

import android.app.Application
import android.content.Context
import androidx.lifecycle.ViewModelProvider
import com.mivanix.mobile.cabright.dagger.di.ViewModelFactory
import com.mivanix.mobile.cabright.dagger.di.networkModule
import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.singleton

class App : Application(), DIAware {

    override val di by DI.lazy {
        bind<Context>() with instance(this@App)
        import(networkModule)
        bind<ViewModelProvider.Factory>() with singleton { ViewModelFactory(directDI) }
    }
}
