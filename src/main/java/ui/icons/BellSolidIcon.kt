/*
 * Exposes a 12 by 12 dp filled bell image, built on first read and cached in a file-private
 * variable so later reads return the same ImageVector. Body and clapper together form one closed
 * path drawn with the default fill rule.
 */
package ui.icons

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

private var icon: ImageVector? = null

public val IconSet.BellSolid: ImageVector
    get() {
        // The early return limits the build below to the first read.
        if (icon != null) return icon!!
        // Positional arguments are the name, the default width and height in dp, then the viewport
        // width and height. Both pairs are 12, so one path unit is one dp.
        icon = ImageVector.Builder("BellSolid", 12.dp, 12.dp, 12f, 12f).apply {
            path(fill = SolidColor(Color(4280399208))) {
                // The outline runs clockwise from the top centre at y 0.6, down the right side to
                // the rim at y 9.512. It then crosses the clapper, which spans x 7.8 to 4.2 and
                // reaches y 11.4, and climbs back up the left side. The shape is nearly
                // mirror-symmetric about x 6.
                moveTo(6.002f, 0.6f)
                curveTo(6.368f, 0.6f, 6.68f, 0.714f, 6.938f, 0.941f)
                curveTo(7.2f, 1.168f, 7.103f, 1.457f, 7.2f, 1.8f)
                curveTo(7.624f, 1.962f, 8.246f, 2.207f, 8.515f, 2.542f)
                curveTo(8.787f, 2.874f, 8.992f, 3.287f, 9.13f, 3.782f)
                curveTo(9.268f, 4.276f, 9.351f, 4.838f, 9.378f, 5.47f)
                curveTo(9.399f, 5.726f, 9.427f, 5.97f, 9.461f, 6.2f)
                curveTo(9.496f, 6.431f, 9.546f, 6.639f, 9.611f, 6.823f)
                curveTo(9.677f, 7.006f, 9.768f, 7.158f, 9.885f, 7.277f)
                curveTo(10.109f, 7.497f, 10.318f, 7.728f, 10.51f, 7.969f)
                curveTo(10.703f, 8.211f, 10.8f, 8.471f, 10.8f, 8.749f)
                curveTo(10.8f, 8.976f, 10.724f, 9.16f, 10.573f, 9.301f)
                curveTo(10.424f, 9.441f, 10.217f, 9.512f, 9.952f, 9.512f)
                horizontalLineTo(7.8f)
                curveTo(7.786f, 9.84f, 7.695f, 10.146f, 7.526f, 10.432f)
                curveTo(7.361f, 10.72f, 7.133f, 10.953f, 6.844f, 11.129f)
                curveTo(6.558f, 11.31f, 6.385f, 11.4f, 6.002f, 11.4f)
                curveTo(5.62f, 11.4f, 5.446f, 11.31f, 5.156f, 11.129f)
                curveTo(4.867f, 10.953f, 4.638f, 10.72f, 4.469f, 10.432f)
                curveTo(4.303f, 10.146f, 4.214f, 9.84f, 4.2f, 9.512f)
                horizontalLineTo(2.053f)
                curveTo(1.788f, 9.512f, 1.579f, 9.441f, 1.427f, 9.301f)
                curveTo(1.276f, 9.16f, 1.2f, 8.976f, 1.2f, 8.749f)
                curveTo(1.2f, 8.471f, 1.296f, 8.211f, 1.489f, 7.969f)
                curveTo(1.686f, 7.728f, 1.896f, 7.497f, 2.12f, 7.277f)
                curveTo(2.237f, 7.158f, 2.329f, 7.007f, 2.394f, 6.823f)
                curveTo(2.46f, 6.639f, 2.508f, 6.431f, 2.539f, 6.2f)
                curveTo(2.573f, 5.97f, 2.603f, 5.726f, 2.627f, 5.47f)
                curveTo(2.651f, 4.838f, 2.732f, 4.276f, 2.87f, 3.782f)
                curveTo(3.008f, 3.287f, 3.213f, 2.874f, 3.485f, 2.542f)
                curveTo(3.757f, 2.207f, 4.38f, 1.962f, 4.8f, 1.8f)
                curveTo(4.9f, 1.457f, 4.803f, 1.168f, 5.062f, 0.941f)
                curveTo(5.324f, 0.714f, 5.637f, 0.6f, 6.002f, 0.6f)
                close()
            }
        }.build()
        return icon!!
    }
