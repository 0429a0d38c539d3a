/*
 * List row that inflates row_braxos_scanning under the fixed item id "scanningPanel". Binding sets
 * nothing, so the row shows the layout exactly as inflated.
 */
package com.dalteza.fusionapplication.feature.braxos

import android.view.View
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.databinding.RowBraxosScanningBinding
import ui.adapter.ViewBindingItem

class BraxosScanningItem: ViewBindingItem<RowBraxosScanningBinding>() {

    override val layoutRes: Int = R.layout.row_braxos_scanning
    override val itemId: String = "scanningPanel"

    override fun createBinding(view: View): RowBraxosScanningBinding = RowBraxosScanningBinding.bind(view)

    override fun bind(viewBinding: RowBraxosScanningBinding, position: Int) {
//NO-OP
    }
}
