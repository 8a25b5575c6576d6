/*
 * The state of the team's vault key on this device, and the check whether it is locked.
 */
package keystate

enum class KeyState { Locked, Unlocked }

object KeyStateChecker {
    fun isLocked(state: KeyState): Boolean = state == KeyState.Locked
}
