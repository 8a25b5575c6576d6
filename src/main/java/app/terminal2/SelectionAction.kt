/*
 * Describes what a selection gesture should do. Only PASTE carries a position, while the shared
 * NONE and SELECT instances use column and row 0.
 */
package app.terminal2

class SelectionAction private constructor(val type: ActionType?, val column: Int, val row: Int) {

    enum class ActionType {
        NONE,
        SELECT,
        PASTE
    }

    companion object {

        @JvmField
        val NONE: SelectionAction = SelectionAction(ActionType.NONE, 0, 0)

        @JvmField
        val SELECT: SelectionAction = SelectionAction(ActionType.SELECT, 0, 0)

        @JvmStatic
        fun paste(column: Int, row: Int): SelectionAction = SelectionAction(ActionType.PASTE, column, row)
    }
}
