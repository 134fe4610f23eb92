/*
 * Contract for items that report whether they are currently enabled.
 */
package ui.callback

interface ItemCheckable {
    fun isItemEnabled(): Boolean
}
