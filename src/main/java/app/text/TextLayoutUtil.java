/*
 * Interpolation and fallback helpers for text styling: blending brushes, scaling a color's alpha,
 * and substituting a lazily computed default for NaN floats. resolveOrDefault is a public wrapper
 * over fallbackIfNaN.
 */
package app.text;

import graphics.Color;
import graphics.ColorUtils;
import graphics.Offset;

import interpolation.Lerp;

import androidx.compose.ui.util.MathHelpersKt;

import kotlin.jvm.functions.Function0;

public abstract class TextLayoutUtil {

    public static final float resolveOrDefault(float value,
                                               Function0 defaultValue) {
        return fallbackIfNaN(value, defaultValue);
    }

    /**
     * Interpolates between two brushes; gradient brushes are interpolated
     * together with their alpha, mixed kinds fall back to discrete interpolation.
     */
    public static final Brush interpolate(Brush left, Brush right, float alpha) {
        // Two non-gradient brushes blend by color alone, and two gradients blend offset and alpha
        // separately. A gradient paired with any other brush goes through the generic
        // Lerp.interpolate.
        return !(left instanceof GradientBrush) && !(right instanceof GradientBrush)
                ? Brush.factory.fromColor(ColorUtils.lerp(left.getColor(), right.getColor(), alpha))
                : (left instanceof GradientBrush && right instanceof GradientBrush
                ? Brush.factory.create(
                (Offset) Lerp.interpolate(((GradientBrush) left).getOffset(), ((GradientBrush) right).getOffset(), alpha),
                MathHelpersKt.lerp(((GradientBrush) left).getAlpha(), ((GradientBrush) right).getAlpha(), alpha))
                : (Brush) Lerp.interpolate(left, right, alpha));
    }

    public static final long scaleAlpha(long alpha, float scalar) {
        // Only a real scalar below 1 changes the color, so a scalar of 0.5 halves the alpha
        // channel. NaN, or 1 and above, returns alpha as given.
        return !Float.isNaN(scalar) && !(scalar >= 1.0F)
                ? Color.copy(alpha, Color.alpha(alpha) * scalar, 0.0F, 0.0F, 0.0F, 14, null)
                : alpha;
    }

    private static final float fallbackIfNaN(float value, Function0 defaultValue) {
        // The default function is invoked only for NaN, so its cost is paid only then.
        return Float.isNaN(value) ? ((Number) defaultValue.invoke()).floatValue() : value;
    }

}
