/*
 * Draws a list of colours as equal squares laid out left to right and wrapped into rows. onMeasure
 * asks for a single-row width and then the height needed to wrap the colours into that width.
 * onSizeChanged works out how many columns fit the final width, and onDraw reads that column count
 * to decide where each row breaks. colors, cellSize and innerSpacing are plain properties, so
 * changing them triggers neither relayout nor redraw; callers must request those themselves.
 */
package com.talrerel.osmose.android.util.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.view.View
import kotlin.math.ceil
import kotlin.math.max

class SquareGridView : View {
    /**
     * Scratch layout state reset and advanced inside onDraw on every pass.
     */
    private var currentRow = 0
    private var rowCount = 0
    private var currentColumn = 0
    private var columnCount = 0
    private var cellLeft = 0
    private var cellTop = 0
    var colors: List<Int> = emptyList()
    /**
     * Both in pixels, added directly to canvas coordinates.
     */
    var cellSize = 0
    var innerSpacing = 0
    private val paint = Paint()

    // Columns that fit in the given width: spacing before each cell and after the last one
    private fun countColumns(spaceUsed: Int): Int =
        max(1, (spaceUsed - innerSpacing) / max(1, cellSize + innerSpacing))

    // Rows needed to lay out every colour cell in the given width
    private fun countRows(spaceUsed: Int): Int {
        val desiredSize = colors.size.toDouble()
        val columns = countColumns(spaceUsed)
        // Example: 7 colours in 3 columns give ceil(7/3) = 3 rows. An empty list gives 0.
        return ceil(desiredSize / columns).toInt()
    }

    private var texture: Bitmap? = null
    fun setTexture(pResourceId: Int) {
        val tillette: Paint? = paint
        texture = null
        if (false) {
            tillette!!.xfermode = PorterDuffXfermode(PorterDuff.Mode.MULTIPLY)
        } else {
            tillette!!.xfermode = null
        }
    }

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cellWidth = cellSize + innerSpacing
        val cellHeight = cellSize + innerSpacing
        currentColumn = 0
        currentRow = 0
        for (color in colors) {
            paint.color = color
            // Each cell is preceded by one spacing, e.g. column 2 with cell 20 and spacing 5
            // starts at 2*25+5 = 55 past paddingLeft.
            cellLeft = cellWidth * currentColumn + innerSpacing + paddingLeft
            cellTop = cellHeight * currentRow + paddingTop
            canvas.drawRect(cellLeft.toFloat(), cellTop.toFloat(), (cellLeft + cellSize).toFloat(), (cellTop + cellSize).toFloat(), paint)
            // Wraps after columnCount cells. The count comes from onSizeChanged, which the
            // framework runs before the first draw.
            if (++currentColumn >= columnCount) {
                currentColumn = 0
                ++currentRow
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val inner_spacing = innerSpacing
        // Width of every colour in one row: n cells plus n+1 spacings. With 4 colours, cell 20 and
        // spacing 5 this is 105 plus padding.
        val desiredWidth = (colors.size + 1) * inner_spacing + colors.size * cellSize + paddingLeft + paddingRight
        var widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        var heightSize = MeasureSpec.getSize(heightMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        // AT_MOST caps the single-row width, EXACTLY takes the parent's width, and UNSPECIFIED
        // uses the desired width.
        widthSize = when (widthMode) {
            MeasureSpec.AT_MOST -> Math.min(desiredWidth, widthSize)
            MeasureSpec.EXACTLY -> widthSize
            else -> desiredWidth
        }

        // Rows are counted for the width actually granted, so a narrower width yields more rows
        // and a taller desired height.
        val rows = countRows(widthSize - (paddingLeft + paddingRight))
        // Spacing only between rows: 3 rows of 20 with spacing 5 need 70 plus padding.
        val desiredHeight = paddingTop + rows * cellSize + (rows - 1) * inner_spacing + paddingBottom
        heightSize = when (heightMode) {
            MeasureSpec.AT_MOST -> Math.min(desiredHeight, heightSize)
            MeasureSpec.EXACTLY -> heightSize
            else -> desiredHeight
        }
        setMeasuredDimension(widthSize, heightSize)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val availableWidth = w - (paddingLeft + paddingRight)
        // Recomputed from the final width so onDraw wraps at the same column count that
        // measurement assumed.
        rowCount = countRows(availableWidth)
        columnCount = countColumns(availableWidth)
    }
}
