/*
 * The floating selection toolbar over a terminal: a popup row with one button per visible menu
 * item, placed above the selection's rectangle (or below it near the top), that reports clicks to
 * the menu item listener.
 */
package app.terminal.actionmode

import android.content.Context
import android.graphics.Rect
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.PopupWindow
import com.valmenex.terminal.view.TerminalView

class ContextualHelper(private val context: Context, private val window: Window) {
    private val row = LinearLayout(context)
    private val popup = PopupWindow(row, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    private var listener: MenuItem.OnMenuItemClickListener? = null
    private var menu: Menu? = null
    private var terminalView: TerminalView? = null
    private val contentRect = Rect()
    private var selectionOffset = 0

    fun setMenuItemClickListener(listener: MenuItem.OnMenuItemClickListener): ContextualHelper {
        this.listener = listener
        return this
    }

    /** Gap kept between the selection and the popup, in pixels. */
    fun setSelectionOffset(offset: Int) {
        selectionOffset = offset
    }

    fun setContentRect(rect: Rect) {
        contentRect.set(rect)
    }

    /** Moves a showing popup to the current content rectangle. */
    fun invalidateContentRect() {
        if (popup.isShowing) {
            val (x, y) = position()
            popup.update(x, y, -1, -1)
        }
    }

    fun setMenu(menu: Menu) {
        this.menu = menu
    }

    fun setTerminalView(view: TerminalView) {
        terminalView = view
    }

    fun show() {
        val anchor = terminalView ?: window.decorView
        row.removeAllViews()
        val items = menu ?: return
        for (i in 0 until items.size()) {
            val item = items.getItem(i)
            if (!item.isVisible) continue
            row.addView(Button(context).apply {
                text = item.title
                setOnClickListener { listener?.onMenuItemClick(item) }
            })
        }
        val (x, y) = position()
        popup.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y)
    }

    private fun position(): Pair<Int, Int> {
        row.measure(0, 0)
        val above = contentRect.top - selectionOffset - row.measuredHeight
        val y = if (above >= 0) above else contentRect.bottom + selectionOffset
        return contentRect.left to y
    }

    fun dismiss() {
        popup.dismiss()
    }

    fun destroy() {
        popup.dismiss()
        menu = null
        terminalView = null
    }

    fun isShowing(): Boolean = popup.isShowing
}
