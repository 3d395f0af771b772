package com.talrerel.osmose.android.util.views

import android.view.View.MeasureSpec
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SquareGridViewTest {
    @Test
    fun wrapsCellsIntoRowsThatFitTheWidth() {
        val grid = SquareGridView(RuntimeEnvironment.getApplication())
        grid.colors = listOf(1, 2, 3, 4, 5)
        grid.cellSize = 10
        grid.innerSpacing = 2
        // 5 cells in one row need 6 * 2 + 5 * 10 = 62 px; 40 px fit 3 a row, so 2 rows: 2 * 10 + 2.
        grid.measure(MeasureSpec.makeMeasureSpec(40, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        assertEquals(40, grid.measuredWidth)
        assertEquals(22, grid.measuredHeight)
        grid.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        assertEquals(62, grid.measuredWidth)
        assertEquals(10, grid.measuredHeight)
    }
}
