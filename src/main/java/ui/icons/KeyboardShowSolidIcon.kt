/*
 * Provides a 14 by 10 dp solid keyboard image, built on first read and cached in a file-private
 * variable for later reads. It is a single path: a filled rounded body plus closed contours for
 * the space bar and eight keys. The EvenOdd fill rule turns those contours into transparent
 * cut-outs.
 */
package ui.icons

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

private var icon: ImageVector? = null

public val IconSet.KeyboardShowSolid: ImageVector
    get() {
        // Returns the cached instance, so the builder below runs only once.
        if (icon != null) return icon!!
        // The viewport of 14 by 10 matches the non-square default size, so coordinates map one to
        // one onto dp.
        icon = ImageVector.Builder("KeyboardShowSolid", 14.dp, 10.dp, 14.0f, 10.0f).apply {
            // EvenOdd makes every contour after the first a hole. Each hole must stay fully inside
            // the body and clear of the others: where two holes overlap, or a contour lies outside
            // the body, that area is filled instead.
            path(fill = SolidColor(Color(4287467941)), pathFillType = PathFillType.EvenOdd) {
                // Body contour: a rounded rectangle from x 0 to 14 and y 0 to 9.801.
                moveTo(7.35f, 0.001f)
                lineTo(7.865f, 0.0f)
                horizontalLineTo(11.672f)
                curveTo(12.96f, 0.0f, 14.0f, 1.021f, 14.0f, 2.401f)
                verticalLineTo(7.401f)
                curveTo(14.0f, 8.782f, 13.072f, 9.801f, 11.784f, 9.801f)
                horizontalLineTo(2.45f)
                curveTo(1.162f, 9.801f, 0.0f, 8.782f, 0.0f, 7.401f)
                verticalLineTo(2.401f)
                curveTo(0.0f, 1.021f, 1.05f, 0.0f, 2.338f, 0.0f)
                horizontalLineTo(6.849f)
                lineTo(7.35f, 0.001f)
                close()
                // Space bar hole from x 3.5 to 10.5 and y 7.351 to 8.401, with half-circle ends of
                // radius 0.525.
                moveTo(4.025f, 7.351f)
                curveTo(3.735f, 7.351f, 3.5f, 7.586f, 3.5f, 7.876f)
                curveTo(3.5f, 8.166f, 3.735f, 8.401f, 4.025f, 8.401f)
                horizontalLineTo(9.975f)
                curveTo(10.265f, 8.401f, 10.5f, 8.166f, 10.5f, 7.876f)
                curveTo(10.5f, 7.586f, 10.265f, 7.351f, 9.975f, 7.351f)
                horizontalLineTo(4.025f)
                close()
                // Key holes of radius 0.7 in the lower row, centred near y 4.9 at x 2.863, 5.6,
                // 11.2 and 8.4. The order of the contours does not affect the result.
                moveTo(2.863f, 4.201f)
                curveTo(2.476f, 4.201f, 2.163f, 4.514f, 2.163f, 4.901f)
                curveTo(2.163f, 5.287f, 2.476f, 5.601f, 2.863f, 5.601f)
                curveTo(3.249f, 5.601f, 3.563f, 5.287f, 3.563f, 4.901f)
                curveTo(3.563f, 4.514f, 3.249f, 4.201f, 2.863f, 4.201f)
                close()
                moveTo(5.6f, 4.201f)
                curveTo(5.213f, 4.201f, 4.9f, 4.514f, 4.9f, 4.901f)
                curveTo(4.9f, 5.287f, 5.213f, 5.601f, 5.6f, 5.601f)
                curveTo(5.987f, 5.601f, 6.3f, 5.287f, 6.3f, 4.901f)
                curveTo(6.3f, 4.514f, 5.987f, 4.201f, 5.6f, 4.201f)
                close()
                moveTo(11.2f, 4.201f)
                curveTo(10.814f, 4.201f, 10.5f, 4.514f, 10.5f, 4.901f)
                curveTo(10.5f, 5.287f, 10.814f, 5.601f, 11.2f, 5.601f)
                curveTo(11.587f, 5.601f, 11.9f, 5.287f, 11.9f, 4.901f)
                curveTo(11.9f, 4.514f, 11.587f, 4.201f, 11.2f, 4.201f)
                close()
                moveTo(8.4f, 4.179f)
                curveTo(8.013f, 4.179f, 7.7f, 4.492f, 7.7f, 4.879f)
                curveTo(7.7f, 5.265f, 8.013f, 5.579f, 8.4f, 5.579f)
                curveTo(8.787f, 5.579f, 9.1f, 5.265f, 9.1f, 4.879f)
                curveTo(9.1f, 4.492f, 8.787f, 4.179f, 8.4f, 4.179f)
                close()
                // The upper row repeats the same four circles 2.1 units higher. That spacing minus
                // the 1.4 diameter leaves a 0.7 strip of fill between the rows.
                moveTo(2.863f, 2.101f)
                curveTo(2.476f, 2.101f, 2.163f, 2.414f, 2.163f, 2.801f)
                curveTo(2.163f, 3.187f, 2.476f, 3.501f, 2.863f, 3.501f)
                curveTo(3.249f, 3.501f, 3.563f, 3.187f, 3.563f, 2.801f)
                curveTo(3.563f, 2.414f, 3.249f, 2.101f, 2.863f, 2.101f)
                close()
                moveTo(5.6f, 2.101f)
                curveTo(5.214f, 2.101f, 4.9f, 2.414f, 4.9f, 2.801f)
                curveTo(4.9f, 3.187f, 5.213f, 3.501f, 5.6f, 3.501f)
                curveTo(5.987f, 3.501f, 6.3f, 3.187f, 6.3f, 2.801f)
                curveTo(6.3f, 2.414f, 5.986f, 2.101f, 5.6f, 2.101f)
                close()
                moveTo(11.2f, 2.101f)
                curveTo(10.814f, 2.101f, 10.5f, 2.414f, 10.5f, 2.801f)
                curveTo(10.5f, 3.187f, 10.814f, 3.501f, 11.2f, 3.501f)
                curveTo(11.587f, 3.501f, 11.9f, 3.187f, 11.9f, 2.801f)
                curveTo(11.9f, 2.414f, 11.587f, 2.101f, 11.2f, 2.101f)
                close()
                moveTo(8.4f, 2.079f)
                curveTo(8.013f, 2.079f, 7.7f, 2.392f, 7.7f, 2.779f)
                curveTo(7.7f, 3.165f, 8.013f, 3.479f, 8.4f, 3.479f)
                curveTo(8.787f, 3.479f, 9.1f, 3.165f, 9.1f, 2.779f)
                curveTo(9.1f, 2.392f, 8.787f, 2.079f, 8.4f, 2.079f)
                close()
            }
        }.build()
        // Always set by this point: the early return covers the cached case and the assignment
        // above covers the rest.
        return icon!!
    }
