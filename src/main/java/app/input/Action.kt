/*
 * The stored user actions ActionDispatcher routes: a toggle carrying its new state, a point action
 * carrying the point, each passed to the matching Presenter callback.
 */
package app.input

interface Action

interface ToggleAction : Action {
    val state: Any?
}

interface PointAction : Action {
    val point: Any?
}

interface Presenter {
    fun onToggle(state: Any?)

    fun onPointAction(point: Any?)
}

/** Runs one action against its presenter; Factory makes one per presenter and action. */
interface ActionHandler {
    fun dispatch()

    interface Factory {
        fun create(presenter: Presenter, action: Action): ActionHandler
    }
}
