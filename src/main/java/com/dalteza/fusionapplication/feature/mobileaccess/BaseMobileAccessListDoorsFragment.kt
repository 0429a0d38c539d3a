package com.dalteza.fusionapplication.feature.mobileaccess

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.lifecycle.LifecycleObserver
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.format.setItems
import com.dalteza.fusionapplication.common.base.CbreFragment

/**
 * The door-list screens (elevator, Openpath doors): a list fed by [getViewModel]'s items, the
 * device observers that feed its checks, and the actions of its device error rows.
 */
abstract class BaseMobileAccessListDoorsFragment(layoutResId: Int) : CbreFragment(layoutResId) {

    /** Set by subclasses in [addLocationObservers] before calling super, which registers them. */
    protected var bluetoothObserver: LifecycleObserver? = null
    protected var locationServicesObserver: LifecycleObserver? = null
    protected var locationPermissionsObserver: LifecycleObserver? = null

    abstract fun getViewModel(): BaseMobileAccessViewModel

    abstract fun getRecyclerView(): RecyclerView

    /** Subscribes to the subclass's view models; called once the view exists. */
    protected open fun initViewModels() {}

    protected open fun addLocationObservers() {
        listOfNotNull(bluetoothObserver, locationServicesObserver, locationPermissionsObserver)
            .forEach { lifecycle.addObserver(it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getRecyclerView().layoutManager = LinearLayoutManager(requireContext())
        getViewModel().items.observe(viewLifecycleOwner) { items ->
            getRecyclerView().setItems(items ?: emptyList())
        }
        initViewModels()
        addLocationObservers()
    }

    protected open fun onEnableBleClicked() {
        requireContext().openConnectedDeviceSettings()
    }

    protected open fun onOpenLocationSettingsClicked() {
        requireContext().goToLocationSettings()
    }

    protected open fun onLocationPermissionClicked() {
        startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", requireContext().packageName, null))
        )
    }
}
