/*
 * Lists the readers that the SDK's reader callback reports, with one tappable row per reader id,
 * and opens a PIN dialog for the tapped reader. The callback is registered only between onResume
 * and onPause. Each report moves to the main thread, is stored in the insertion-ordered map and,
 * if the view exists, the whole list is redrawn. The map is a fragment field rather than part of
 * the view, so a re-created view shows the readers already seen.
 */
package com.dalteza.fusionapplication.feature.dallanex.presence

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.common.base.CbreFragment
import com.dalteza.fusionapplication.databinding.FragmentDallanexPresenceBinding
import com.dalteza.fusionapplication.databinding.RowDallanexReaderBinding
import com.dalteza.fusionapplication.feature.dallanex.settings.DallanexSettingsFragment
import com.dallanex.kastlesdk.DallanexManager
import com.dallanex.kastlesdk.ble.KSBLECallback
import com.dallanex.kastlesdk.ble.model.KSBLEReaderErrorModel
import com.dallanex.kastlesdk.ble.model.KSBLEReaderModel
import com.zhuinden.fragmentviewbindingdelegatekt.viewBinding

/**
 * The registered user's building access: the readers the SDK reports nearby, each opened with the
 * user's PIN (DallanexPinDialog), and the way to the settings.
 */
class DallanexPresenceFragment : CbreFragment(R.layout.fragment_dallanex_presence) {

    companion object {
        /**
         * Both factories return a plain fragment with no arguments.
         */
        fun newInstance() = DallanexPresenceFragment()
        fun create() = DallanexPresenceFragment()
    }

    private val binding by viewBinding(FragmentDallanexPresenceBinding::bind)

    /** Nearby readers by id, in the order they were first seen. */
    private val readers = LinkedHashMap<Int, KSBLEReaderModel>()

    /**
     * The three reader events only add or replace the reader, whatever their kind or access state,
     * and SDK state errors are ignored.
     */
    private val readerCallback = object : KSBLECallback {
        override fun notifyState(errorModel: KSBLEReaderErrorModel?) = Unit
        override fun onReaderProcessUpdate(readerModel: KSBLEReaderModel?) = onReader(readerModel)
        override fun onReaderUnlocked(readerModel: KSBLEReaderModel?) = onReader(readerModel)
        override fun onReaderAccessStateUpdate(reader: KSBLEReaderModel?, accessState: Int) = onReader(reader)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.settingsButton.setOnClickListener { DallanexSettingsFragment.newInstance().display(activity) }
        showReaders()
    }

    override fun onResume() {
        super.onResume()
        // Paired with the unregister in onPause, so no report arrives while the fragment is
        // paused.
        DallanexManager.getInstance().fetchReaderInteractor().registerReaderCallback(readerCallback)
    }

    override fun onPause() {
        super.onPause()
        DallanexManager.getInstance().fetchReaderInteractor().unregisterReaderCallback()
    }

    /** The SDK reports from its own threads; the list is redrawn on the main thread. */
    private fun onReader(reader: KSBLEReaderModel?) {
        // A null reader, or one with no id, is dropped. A report for an id already seen replaces
        // the stored model but keeps the reader's first position in the map.
        val id = reader?.readerId ?: return
        activity?.runOnUiThread {
            readers[id] = reader
            // The map is updated even without a view, and the check only keeps a viewless report
            // from touching the binding.
            if (view != null) showReaders()
        }
    }

    private fun showReaders() {
        binding.noReadersText.visibility = if (readers.isEmpty()) View.VISIBLE else View.GONE
        // All rows are removed and inflated again on each call, so no row can show an old model.
        binding.readersList.removeAllViews()
        readers.values.forEach { reader ->
            val row = RowDallanexReaderBinding.inflate(LayoutInflater.from(context), binding.readersList, true)
            // The identifier is shown when the reader has no description.
            row.readerName.text = reader.description ?: reader.identifier
            // Each row captures the reader model that was stored when the list was last drawn.
            row.root.setOnClickListener { DallanexPinDialog(reader).show(childFragmentManager, DallanexPinDialog::class.java.name) }
        }
    }
}
