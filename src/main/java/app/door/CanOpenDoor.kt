/*
 * A door state that carries only whether the door can open.
 */
package app.door

data class CanOpenDoor(@JvmField val canOpenDoor: Boolean): DoorState() {

    override fun toString(): String {
        return "GallagherSpaces(canOpenDoor=$canOpenDoor)"
    }
}
