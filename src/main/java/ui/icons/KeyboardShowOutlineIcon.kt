/*
 * Builds, on first read, a 14 by 14 dp keyboard outline image and keeps it in a file-private
 * cache, so every later read of KeyboardShowOutline returns the same ImageVector. The image is ten
 * separate filled paths in one color: a rounded frame, two rows of four round keys and a space
 * bar. Every shape lies inside the frame's hole and none overlap, so the order of the paths
 * changes nothing visible.
 */
package ui.icons

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

/**
 * Cache for the built image, null until the first read. Private top-level declarations are
 * file-scoped, so the same name in the other icon files refers to different variables.
 */
private var icon: ImageVector? = null

val IconSet.KeyboardShowOutline: ImageVector
    get() {
        // Only the first read builds; later reads go straight to the return and get the identical
        // instance.
        if (icon == null) {
            // The viewport equals the default size, so at 14 dp one path unit maps to one dp.
            icon = ImageVector.Builder(name = "KeyboardShowOutline", defaultWidth = 14.dp, defaultHeight = 14.dp, viewportWidth = 14.0f, viewportHeight = 14.0f).apply {
                // Space bar
                path(fill = SolidColor(Color(4287467941))) {
                    // Capsule from x 3.5 to 10.5 and y 8.75 to 9.8. Each end is two curves forming
                    // a half circle of radius 0.525, which is half the 1.05 height.
                    moveTo(9.975f, 8.75f)
                    curveTo(10.265f, 8.75f, 10.5f, 8.985f, 10.5f, 9.275f)
                    curveTo(10.5f, 9.565f, 10.265f, 9.8f, 9.975f, 9.8f)
                    horizontalLineTo(4.025f)
                    curveTo(3.735f, 9.8f, 3.5f, 9.565f, 3.5f, 9.275f)
                    curveTo(3.5f, 8.985f, 3.735f, 8.75f, 4.025f, 8.75f)
                    horizontalLineTo(9.975f)
                    close()
                }
                // Lower row of keys
                path(fill = SolidColor(Color(4287467941))) {
                    // Circle of radius 0.7 around (2.8, 7.0), built from four cubic quarter arcs.
                    // The control offset 0.387 is about 0.7 × 0.5523, the usual factor for
                    // approximating a circle with cubics. The next three paths repeat it at
                    // 2.8-unit steps.
                    moveTo(2.8f, 6.3f)
                    curveTo(3.187f, 6.3f, 3.5f, 6.613f, 3.5f, 7.0f)
                    curveTo(3.5f, 7.387f, 3.187f, 7.7f, 2.8f, 7.7f)
                    curveTo(2.413f, 7.7f, 2.1f, 7.387f, 2.1f, 7.0f)
                    curveTo(2.1f, 6.613f, 2.413f, 6.3f, 2.8f, 6.3f)
                    close()
                }
                path(fill = SolidColor(Color(4287467941))) {
                    moveTo(5.6f, 6.3f)
                    curveTo(5.987f, 6.3f, 6.3f, 6.613f, 6.3f, 7.0f)
                    curveTo(6.3f, 7.387f, 5.987f, 7.7f, 5.6f, 7.7f)
                    curveTo(5.213f, 7.7f, 4.9f, 7.387f, 4.9f, 7.0f)
                    curveTo(4.9f, 6.613f, 5.213f, 6.3f, 5.6f, 6.3f)
                    close()
                }
                path(fill = SolidColor(Color(4287467941))) {
                    moveTo(8.4f, 6.3f)
                    curveTo(8.787f, 6.3f, 9.1f, 6.613f, 9.1f, 7.0f)
                    curveTo(9.1f, 7.387f, 8.787f, 7.7f, 8.4f, 7.7f)
                    curveTo(8.013f, 7.7f, 7.7f, 7.387f, 7.7f, 7.0f)
                    curveTo(7.7f, 6.613f, 8.013f, 6.3f, 8.4f, 6.3f)
                    close()
                }
                path(fill = SolidColor(Color(4287467941))) {
                    moveTo(11.2f, 6.3f)
                    curveTo(11.587f, 6.3f, 11.9f, 6.613f, 11.9f, 7.0f)
                    curveTo(11.9f, 7.387f, 11.587f, 7.7f, 11.2f, 7.7f)
                    curveTo(10.813f, 7.7f, 10.5f, 7.387f, 10.5f, 7.0f)
                    curveTo(10.5f, 6.613f, 10.813f, 6.3f, 11.2f, 6.3f)
                    close()
                }
                // Upper row of keys
                path(fill = SolidColor(Color(4287467941))) {
                    // The same circles moved up 2.1 units to centre y 4.9. This leaves a 0.7 gap
                    // above the lower row.
                    moveTo(2.8f, 4.2f)
                    curveTo(3.187f, 4.2f, 3.5f, 4.513f, 3.5f, 4.9f)
                    curveTo(3.5f, 5.287f, 3.187f, 5.6f, 2.8f, 5.6f)
                    curveTo(2.413f, 5.6f, 2.1f, 5.287f, 2.1f, 4.9f)
                    curveTo(2.1f, 4.513f, 2.413f, 4.2f, 2.8f, 4.2f)
                    close()
                }
                path(fill = SolidColor(Color(4287467941))) {
                    moveTo(5.6f, 4.2f)
                    curveTo(5.987f, 4.2f, 6.3f, 4.513f, 6.3f, 4.9f)
                    curveTo(6.3f, 5.287f, 5.987f, 5.6f, 5.6f, 5.6f)
                    curveTo(5.213f, 5.6f, 4.9f, 5.287f, 4.9f, 4.9f)
                    curveTo(4.9f, 4.513f, 5.213f, 4.2f, 5.6f, 4.2f)
                    close()
                }
                path(fill = SolidColor(Color(4287467941))) {
                    moveTo(8.4f, 4.2f)
                    curveTo(8.787f, 4.2f, 9.1f, 4.513f, 9.1f, 4.9f)
                    curveTo(9.1f, 5.287f, 8.787f, 5.6f, 8.4f, 5.6f)
                    curveTo(8.013f, 5.6f, 7.7f, 5.287f, 7.7f, 4.9f)
                    curveTo(7.7f, 4.513f, 8.013f, 4.2f, 8.4f, 4.2f)
                    close()
                }
                path(fill = SolidColor(Color(4287467941))) {
                    moveTo(11.2f, 4.2f)
                    curveTo(11.587f, 4.2f, 11.9f, 4.513f, 11.9f, 4.9f)
                    curveTo(11.9f, 5.287f, 11.587f, 5.6f, 11.2f, 5.6f)
                    curveTo(10.813f, 5.6f, 10.5f, 5.287f, 10.5f, 4.9f)
                    curveTo(10.5f, 4.513f, 10.813f, 4.2f, 11.2f, 4.2f)
                    close()
                }
                // Keyboard outline
                path(fill = SolidColor(Color(4287467941)), pathFillType = PathFillType.EvenOdd) {
                    // First contour: a rounded rectangle from x 0 to 14 and y 2.1 to 11.9, with
                    // corner radius 2.1.
                    moveTo(11.9f, 2.1f)
                    curveTo(13.06f, 2.1f, 14.0f, 3.04f, 14.0f, 4.2f)
                    verticalLineTo(9.8f)
                    lineTo(13.997f, 9.908f)
                    curveTo(13.943f, 10.982f, 13.082f, 11.843f, 12.008f, 11.897f)
                    lineTo(11.9f, 11.9f)
                    horizontalLineTo(2.1f)
                    lineTo(1.992f, 11.897f)
                    curveTo(0.918f, 11.843f, 0.057f, 10.982f, 0.003f, 9.908f)
                    lineTo(0.0f, 9.8f)
                    verticalLineTo(4.2f)
                    curveTo(0.0f, 3.04f, 0.94f, 2.1f, 2.1f, 2.1f)
                    horizontalLineTo(11.9f)
                    close()
                    // Second contour: the rectangle inset by 1.05 on every side, with corner
                    // radius 1.05. Under EvenOdd, points inside both contours stay unfilled, which
                    // leaves a frame 1.05 wide.
                    moveTo(2.1f, 3.15f)
                    curveTo(1.52f, 3.15f, 1.05f, 3.62f, 1.05f, 4.2f)
                    verticalLineTo(9.8f)
                    curveTo(1.05f, 10.38f, 1.52f, 10.85f, 2.1f, 10.85f)
                    horizontalLineTo(11.9f)
                    curveTo(12.48f, 10.85f, 12.95f, 10.38f, 12.95f, 9.8f)
                    verticalLineTo(4.2f)
                    curveTo(12.95f, 3.62f, 12.48f, 3.15f, 11.9f, 3.15f)
                    horizontalLineTo(2.1f)
                    close()
                }
            }.build()
        }
        // Non-null here, because the branch above assigns it whenever it was null.
        return icon!!
    }
