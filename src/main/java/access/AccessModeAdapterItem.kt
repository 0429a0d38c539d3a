/*
 * Renders a Bluetooth scan mode picker: three mode buttons and, for hands-free modes, two radio
 * rows for low power and balanced. bind fills the buttons array, draws the current mode through
 * bindSelection, and only then wires the listeners, so the first draw reports nothing back. Every
 * click or newly checked radio first passes the chosen mode to selectMode and then redraws through
 * bindSelection. Two tasks posted to the root view run later in posting order: one finds the
 * largest label line count, the other raises all button heights to fit it.
 */
package access

import ui.adapter.ViewBindingItem
import android.view.View
import android.widget.CompoundButton
import androidx.core.view.isVisible
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.customview.ButtonStyle
import com.dalteza.fusionapplication.customview.CustomMaterialButton
import com.mellarel.security.mobileaccess.BluetoothScanMode
import com.dalteza.fusionapplication.databinding.ViewGallagherAccessModeBinding
import java.util.WeakHashMap

data class AccessModeAdapterItem(
    private val mode: BluetoothScanMode,
    private val selectMode: (BluetoothScanMode) -> Unit
) : ViewBindingItem<ViewGallagherAccessModeBinding>() {

    companion object {
        /** The settings screen's names: the current mode and the handler of a new choice. */
        operator fun invoke(value: BluetoothScanMode, handler: (BluetoothScanMode) -> Unit) =
            AccessModeAdapterItem(value, handler)

        /** Height of each button before any growth, kept across rebinds of the same view. */
        private val baseHeights = WeakHashMap<CustomMaterialButton, Int>()
    }

    /**
     * Largest label line count this item has seen. Starting at 1 means single-line labels cause no
     * growth, and it is never lowered, so rebinding the same item keeps the earlier maximum.
     */
    private var maxLineCount = 1
    /**
     * Set on each bind; the posted tasks read it and depend on bind having run first.
     */
    private lateinit var buttons: Array<CustomMaterialButton>

    override val layoutRes: Int get() = R.layout.view_gallagher_access_mode
    override val itemId: String get() = "access_mode"
    override fun createBinding(view: View): ViewGallagherAccessModeBinding =
        ViewGallagherAccessModeBinding.bind(view)

    override fun bind(viewBinding: ViewGallagherAccessModeBinding, i: Int) {
        buttons = arrayOf(viewBinding.handsFreeBtn, viewBinding.screenOnBtn, viewBinding.foregroundBtn)
        // Drawing before the listeners are attached means the radio checks made here cannot reach
        // onLowPowerChecked or onBalancedChecked.
        bindSelection(viewBinding, mode)

        // Tapping a row flips its radio, but only an unchecked-to-checked change selects a mode,
        // because the checked listeners ignore false.
        viewBinding.lightOption.setOnClickListener { toggleLowPowerRadio(viewBinding, it) }
        viewBinding.lightRadio.setOnCheckedChangeListener { it, b ->
            onLowPowerChecked(
                viewBinding,
                it,
                b
            )
        }
        viewBinding.normalOption.setOnClickListener { toggleBalancedRadio(viewBinding, it) }
        viewBinding.normalRadio.setOnCheckedChangeListener { it, b ->
            onBalancedChecked(
                viewBinding,
                it,
                b
            )
        }
        viewBinding.handsFreeBtn.setOnClickListener { onHandsFreeClick(viewBinding, it) }
        viewBinding.screenOnBtn.setOnClickListener { onScreenOnClick(viewBinding, it) }
        viewBinding.foregroundBtn.setOnClickListener { onForegroundClick(viewBinding, it) }

        // updateLineCount is posted first, so applyButtonHeights runs after it and sees the
        // gathered maximum.
        viewBinding.root.post { updateLineCount() }
        viewBinding.root.post { applyButtonHeights() }
    }

    private fun updateLineCount() {
        buttons.forEach {
            it.isSingleLine = false
            maxLineCount = maxOf(maxLineCount, it.lineCount)
        }
    }

    private fun applyButtonHeights() {
        if (maxLineCount > 1) {
            buttons.forEach { button ->
                // Grow each button so all fit the label with the most lines
                val baseHeight = baseHeights.getOrPut(button) { button.height }
                button.height = baseHeight + (maxLineCount - 1) * button.lineHeight
            }
        }
    }

    private fun onHandsFreeClick(viewBinding: ViewGallagherAccessModeBinding, view: View) {
        selectMode.invoke(BluetoothScanMode.BACKGROUND_LOW_POWER)
        bindSelection(viewBinding, BluetoothScanMode.BACKGROUND_LOW_POWER)
    }

    private fun onScreenOnClick(viewBinding: ViewGallagherAccessModeBinding, view: View) {
        selectMode.invoke(BluetoothScanMode.BACKGROUND_SCREEN_ON)
        bindSelection(viewBinding, BluetoothScanMode.BACKGROUND_SCREEN_ON)
    }

    private fun onForegroundClick(viewBinding: ViewGallagherAccessModeBinding, view: View) {
        selectMode.invoke(BluetoothScanMode.FOREGROUND_ONLY)
        bindSelection(viewBinding, BluetoothScanMode.FOREGROUND_ONLY)
    }

    private fun toggleLowPowerRadio(viewBinding: ViewGallagherAccessModeBinding, view: View) {
        viewBinding.lightRadio.isChecked = !viewBinding.lightRadio.isChecked
    }

    private fun onLowPowerChecked(
        viewBinding: ViewGallagherAccessModeBinding,
        button: CompoundButton,
        checked: Boolean
    ) {
        // Unchecks, including those bindSelection makes when the other radio is chosen, arrive
        // here with checked false and are ignored.
        if (checked) {
            selectMode(BluetoothScanMode.BACKGROUND_LOW_POWER)
            bindSelection(viewBinding, BluetoothScanMode.BACKGROUND_LOW_POWER)
        }
    }

    private fun toggleBalancedRadio(viewBinding: ViewGallagherAccessModeBinding, view: View) {
        viewBinding.normalRadio.isChecked = !viewBinding.normalRadio.isChecked
    }

    private fun onBalancedChecked(
        viewBinding: ViewGallagherAccessModeBinding,
        button: CompoundButton,
        checked: Boolean
    ) {
        if (checked) {
            selectMode(BluetoothScanMode.BACKGROUND_BALANCED)
            bindSelection(viewBinding, BluetoothScanMode.BACKGROUND_BALANCED)
        }
    }

    /**
     * Any mode other than screen on and foreground only counts as hands free, so low power,
     * balanced and any other enum value fill the hands-free button and show both radio rows.
     */
    private fun isHandsFreeMode(mode: BluetoothScanMode): Boolean {
        return mode != BluetoothScanMode.BACKGROUND_SCREEN_ON && mode != BluetoothScanMode.FOREGROUND_ONLY
    }

    private fun bindSelection(p: ViewGallagherAccessModeBinding, mode: BluetoothScanMode) {
        p.lightOption.isVisible = isHandsFreeMode(mode)
        // The two radios are set independently, so each assignment clears the radio that does not
        // match the mode; neither is checked for screen on or foreground only.
        p.lightRadio.isChecked = mode == BluetoothScanMode.BACKGROUND_LOW_POWER
        p.normalOption.isVisible = isHandsFreeMode(mode)
        p.normalRadio.isChecked = mode == BluetoothScanMode.BACKGROUND_BALANCED

        p.handsFreeBtn.setStyle(if (isHandsFreeMode(mode)) ButtonStyle.FILLED else ButtonStyle.OUTLINED)
        p.screenOnBtn.setStyle(if (mode == BluetoothScanMode.BACKGROUND_SCREEN_ON) ButtonStyle.FILLED else ButtonStyle.OUTLINED)
        p.foregroundBtn.setStyle(if (mode == BluetoothScanMode.FOREGROUND_ONLY) ButtonStyle.FILLED else ButtonStyle.OUTLINED)

        // The else branch gives every hands-free mode the same description.
        p.descriptionText.text = when (mode) {
            BluetoothScanMode.BACKGROUND_SCREEN_ON ->
                p.root.resources.getString(R.string.gallagher_screen_on_description)

            BluetoothScanMode.FOREGROUND_ONLY ->
                p.root.resources.getString(R.string.mobile_access_foreground_description)

            else ->
                p.root.resources.getString(R.string.mobile_access_hands_free_description)
        }
    }
}
