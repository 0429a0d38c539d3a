/*
 * Shows an elevator-call row with the user's current floor, a chosen destination and call,
 * contact-support and refresh buttons, and forwards their clicks to the callbacks it was built
 * with. The list passes a view binding through bind, and the row keeps it so setSelectedIndex and
 * updateFloors can redraw without a new bind. The destination is stored as an index into floors,
 * with -1 meaning none.
 */
package com.dalteza.fusionapplication.feature.braxos

import ui.adapter.ViewBindingItem
import android.view.View
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.common.SelectionOption
import com.dalteza.fusionapplication.utility.UiUtils
import com.dalteza.fusionapplication.databinding.RowBraxosElevatorBinding

data class BraxosElevatorItem(
    private var fromLevel: BraxosFloor?,
    private var floors: List<BraxosFloor>,
    private val onDestinationFloorClicked: (List<SelectionOption>) -> Unit,
    private val onCallClicked: (BraxosFloor) -> Unit,
    private val onRefreshClicked: () -> Unit,
    private val onContactSupportClicked: () -> Unit
) : ViewBindingItem<RowBraxosElevatorBinding>() {

    /**
     * Maps onto the constructor in order: onCallCar opens the destination picker and onFloor is
     * the call action. Note the swap: onRefreshBeacons becomes the refresh action and
     * onCallCarAgain becomes the contact-support action.
     */
    companion object {
        /** Builds the row under the view model's names for the same values and actions. */
        operator fun invoke(
            selectedFloor: BraxosFloor?,
            floors: List<BraxosFloor>,
            onCallCar: (List<SelectionOption>) -> Unit,
            onFloor: (BraxosFloor) -> Unit,
            onCallCarAgain: () -> Unit,
            onRefreshBeacons: () -> Unit
        ) = BraxosElevatorItem(selectedFloor, floors, onCallCar, onFloor, onRefreshBeacons, onCallCarAgain)
    }

    private var layoutName = "elevatorPanel"
    override val layoutRes = R.layout.row_braxos_elevator

    private var binding: RowBraxosElevatorBinding? = null
    /**
     * One picker option per floor in the same order, so a picked index maps straight into floors.
     */
    private var items = buildItems(floors)
    private var selectedIndex = -1

    private fun buildItems(floors: List<BraxosFloor>): List<SelectionOption> {
        return floors.map { f -> SelectionOption(f.floorMarking, null) }
    }

    /**
     * Gives null for -1 or any index past the list, e.g. index 3 with three floors.
     */
    private fun selectedFloor(): BraxosFloor? {
        return if (selectedIndex >= 0 && selectedIndex < floors.size) floors[selectedIndex]
        else null
    }

    private fun bindViews() {

        // Does nothing until bind has supplied a binding.
        val binding = this.binding ?: return

        val toFloor = selectedFloor()
        val fromFloor = fromLevel

        binding.fromFloorText.text = fromFloor?.floorMarking

        val toText = toFloor?.floorMarking ?: binding.root.context.getString(R.string.braxos_empty_to_floor)
        binding.toFloorText.text = toText
        // Choosing a destination needs a known current floor and at least one floor to pick from.
        if (fromFloor != null && floors.isNotEmpty()) {
            binding.toFloorText.isEnabled = true
            binding.toFloorText.setOnClickListener { onDestinationFloorClicked(items) }
        } else {
            binding.toFloorText.isEnabled = false
        }

        // Calling needs both ends of the trip; the click passes the chosen floor itself, not its
        // index.
        if (fromFloor == null || toFloor == null) {

            binding.callButton.isEnabled = false
            binding.callButton.setButtonColor(binding.callButton.context.getString(R.string.material_btn_color_disabled))
        } else {

            binding.callButton.isEnabled = true
            binding.callButton.setButtonColor("")
            binding.callButton.setOnClickListener { onCallClicked(toFloor) }
        }

        // ==================== APPLY THEME ====================

        val context = binding.root.context
        val sessionCache = UiUtils.getSessionCache(context)

        UiUtils.styleBackground(
            context.getColor(android.R.color.transparent),
            binding.fromFloorText.background,
            context.getColor(R.color.disabled_grey),
            sessionCache.currentTheme().accentColor,
            UiUtils.dpToPx(1.0f, context)
        )

        UiUtils.styleBackground(
            context.getColor(android.R.color.transparent),
            binding.toFloorText.background,
            context.getColor(R.color.disabled_grey),
            sessionCache.currentTheme().accentColor,
            UiUtils.dpToPx(1.0f, context)
        )

        binding.contactSupportButton.setOnClickListener { onContactSupportClicked() }
        binding.refreshButton.setOnClickListener { onRefreshClicked() }
    }

    /* ViewBindingItem */
    override val itemId: String get() {
        return layoutName
    }

    override fun bind(
        viewBinding: RowBraxosElevatorBinding,
        position: Int
    ) {
        binding = viewBinding
        bindViews()
    }

    override fun createBinding(view: View): RowBraxosElevatorBinding {
        return RowBraxosElevatorBinding.bind(view)
    }

    /* public interface */
    fun getFloors(): List<BraxosFloor> {
        return floors
    }

    fun getFromFloor(): BraxosFloor? {
        return fromLevel
    }

    fun getSelectedIndex(): Int {
        return selectedIndex
    }

    /**
     * No range check: an index outside floors just shows no destination and disables calling.
     */
    fun setSelectedIndex(index: Int) {
        selectedIndex = index
        bindViews()
    }

    /**
     * Keeps the destination across a list change by finding its floor in the new list. With old
     * floors G, 1, 2 and index 2, new floors 1, 2 give index 1, while new floors G, 1 give -1 and
     * clear the choice. If nothing valid was selected, the index is left unchanged.
     */
    fun updateFloors(fromLevel: BraxosFloor?, newFloors: List<BraxosFloor>) {

        this.fromLevel = fromLevel

        // Read before floors is replaced, since selectedFloor indexes into the current list.
        val selFloor = selectedFloor()
        this.floors = newFloors
        items = buildItems(newFloors)
        if (selFloor != null) {
            selectedIndex = this.floors.indexOf(selFloor)
        }
        bindViews()
    }

    /**
     * Compares the current floor, floors and callbacks (lambdas by reference) but not
     * selectedIndex or the binding, so rows differing only in destination are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BraxosElevatorItem) return false
        if (fromLevel != other.fromLevel) return false
        if (floors != other.floors) return false
        if (onDestinationFloorClicked != other.onDestinationFloorClicked) return false
        if (onCallClicked != other.onCallClicked) return false
        if (onRefreshClicked != other.onRefreshClicked) return false
        if (onContactSupportClicked != other.onContactSupportClicked) return false
        return true
    }

    /**
     * Hashes the same fields equals compares, keeping the two consistent.
     */
    override fun hashCode(): Int {
        var result = fromLevel?.hashCode() ?: 0
        result = 31 * result + floors.hashCode()
        result = 31 * result + onDestinationFloorClicked.hashCode()
        result = 31 * result + onCallClicked.hashCode()
        result = 31 * result + onRefreshClicked.hashCode()
        result = 31 * result + onContactSupportClicked.hashCode()
        return result
    }
}

