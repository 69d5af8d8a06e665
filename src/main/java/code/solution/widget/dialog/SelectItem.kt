/*
 * Holds one selectable entry's label, color and optional click callback, which defaults to null.
 */
package code.solution.widget.dialog

class SelectItem constructor(
    text: String,
    color: Int,
    click: (() -> Unit)? = null
) {
    val text: String
    val color: Int
    val click: (() -> Unit)?

    init {
        this.text = text
        this.color = color
        this.click = click
    }
}
