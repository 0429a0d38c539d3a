/*
 * Renders a three-button group in which the button at index selected is filled. bind posts two
 * tasks in order. initButton styles the buttons, wires their clicks and raises maxLineCount.
 * updateLineCount then grows every button so all of them fit the label with the most lines.
 */
package access

import ui.adapter.ViewBindingItem
import android.view.View
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.customview.ButtonStyle
import com.dalteza.fusionapplication.customview.CustomMaterialButton
import com.dalteza.fusionapplication.databinding.ItemButtonGroupBinding

data class BleSensitivityAdapterItem(private val selected: Int,
                                     private val onButtonSelect: (Int) -> Unit
) : ViewBindingItem<ItemButtonGroupBinding>() {

    companion object {
        /** The settings screen's names: the selected index and the handler of a new choice. */
        operator fun invoke(value: Int, handler: (Int) -> Unit) = BleSensitivityAdapterItem(value, handler)
    }

    /**
     * Only ever grows; the starting value of 1 means single-line labels cause no growth.
     */
    private var maxLineCount = 1

    override val layoutRes: Int get() = R.layout.item_button_group
    override val itemId: String get() = "bluetooth_sensitivity"

    override fun bind(viewBinding: ItemButtonGroupBinding, i: Int) {
        val buttons = arrayListOf(viewBinding.firstButton, viewBinding.secondButton, viewBinding.thirdButton)
        viewBinding.root.post { buttons.initButton() }
        viewBinding.root.post { updateLineCount(buttons) }
    }

    override fun createBinding(view: View): ItemButtonGroupBinding = ItemButtonGroupBinding.bind(view)

    private fun ArrayList<CustomMaterialButton>.initButton() = forEachIndexed { index, button ->
        val selectedBtn = index == selected
        button.setStyle(if (selectedBtn) ButtonStyle.FILLED else ButtonStyle.OUTLINED)
        // A click reports the index and restyles the group in place. selected keeps its
        // constructor value, so a later bind redraws from that value.
        button.setOnClickListener {
            onButtonSelect(index)
            forEachIndexed { pos, btn ->
                btn.setStyle(if (pos == index) ButtonStyle.FILLED else ButtonStyle.OUTLINED)
            }
        }

        // Update maxLineCount based on the actual lines this button's text requires
        button.isSingleLine = false
        maxLineCount = maxOf(maxLineCount, button.lineCount)
    }

    private fun updateLineCount(buttons: ArrayList<CustomMaterialButton>) {
        if (maxLineCount > 1) {
            buttons.forEach { button ->
                // Grow each button so all fit the label with the most lines
                val baseHeight = (button.tag as? Int) ?: button.height.also { button.tag = it }
                button.height = baseHeight + (maxLineCount - 1) * button.lineHeight
            }
        }
    }
}
