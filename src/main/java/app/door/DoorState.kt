/*
 * Closed root type for door states, such as CanOpenDoor.
 */
package app.door

sealed class DoorState
