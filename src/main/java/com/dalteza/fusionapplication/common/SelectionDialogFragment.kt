/*
 * Shows a dialog listing options, highlights the preselected one, and reports the tapped position
 * before closing. create sets the options, selected index and listener directly on the new
 * fragment. When the view exists, initViews turns each SelectionOption into a SelectionRowItem and
 * gives the list to the recycler view. Each row sends its click back to this fragment, which
 * passes the position on to selectionListener and then dismisses.
 */
package com.dalteza.fusionapplication.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.common.base.CbreDialogFragment
import com.dalteza.fusionapplication.databinding.FragmentSelectionDialogBinding
import com.dalteza.fusionapplication.databinding.RowSelectionBinding
import com.zhuinden.fragmentviewbindingdelegatekt.viewBinding
import app.format.isVisible
import app.format.setItems
import ui.adapter.ViewBindingItem

class SelectionDialogFragment : CbreDialogFragment(), SelectionListener {
    private val binding by viewBinding(FragmentSelectionDialogBinding::bind)

    private var optionsList: List<SelectionOption> = listOf()
    // -1 means no option is selected
    private var selectedIndex: Int = -1
    /**
     * This is called with the index into optionsList of the row that was tapped. It may be null,
     * in which case the dialog only closes.
     */
    var selectionListener: SelectionListener? = null

    companion object {
        fun create(optionsList: List<SelectionOption>, selectedIndex: Int,
                   listener: SelectionListener?):
                SelectionDialogFragment {
            val fragment = SelectionDialogFragment()
            fragment.optionsList = optionsList
            fragment.selectedIndex = selectedIndex
            fragment.selectionListener = listener
            return fragment
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_selection_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    private fun initViews() {
        // Rows are built in the same order as optionsList, so a row's position equals its option's
        // index.
        val list = mutableListOf<SelectionRowItem>()
        optionsList.forEach {
            list.add(SelectionRowItem(it.title, it.subtitle, this))
        }

        binding.rvSelectionList.setItems(list)
    }

    /**
     * The listener is called before dismiss, so it runs while the dialog is still attached.
     */
    override fun onSelection(position: Int) {
        selectionListener?.onSelection(position)
        dismiss()
    }

    inner class SelectionRowItem(
            private val title: String,
            private val subtitle: String?,
            private val listener: SelectionListener
    ) : ViewBindingItem<RowSelectionBinding>() {


        /**
         * The title doubles as the item id, so two options with the same title share an id.
         */
        private var text: String = title

        override val itemId: String get() {
            return text
        }

        override val layoutRes: Int = R.layout.row_selection

        override fun bind(viewBinding: RowSelectionBinding, position: Int) {
            val context = viewBinding.root.context

            viewBinding.tvTitle.text = title
            viewBinding.tvSubTitle.isVisible(subtitle)

            // With selectedIndex at -1, no position matches, so every row uses the white
            // background and regular typeface.
            if (position == selectedIndex) {
                viewBinding.rowContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.light_grey))
                viewBinding.tvTitle.setCustomTypeFace(
                        getStringFromResourceWrapper(R.string.semi_bold)
                )
                viewBinding.tvSubTitle.setCustomTypeFace(
                        getStringFromResourceWrapper(R.string.semi_bold)
                )
            } else {
                viewBinding.rowContainer.setBackgroundColor(ContextCompat.getColor(context, co.rallaro.sdk.R.color.white))
                viewBinding.tvTitle.setCustomTypeFace(getStringFromResourceWrapper(R.string.regular))
                viewBinding.tvSubTitle.setCustomTypeFace(getStringFromResourceWrapper(R.string.regular))
            }

            // The position captured here is the one passed to this bind call, and that value is
            // what reaches onSelection.
            viewBinding.rowContainer.setOnClickListener { listener.onSelection(position) }
        }

        override fun createBinding(view: View): RowSelectionBinding {
            return RowSelectionBinding.bind(view)
        }
    }
}
