/*
 * Numeric helpers for motion tracking: storing timed samples, estimating a velocity from a sample
 * history, fitting a least-squares polynomial, and queueing curve updates on a target's tracker.
 * The public entry points are thin wrappers: computeArc delegates to computeArcImpl, recordSample
 * to storeSample, and applyNow stamps the update with the uptime clock before calling applyAt.
 * fitPolynomial stands alone and uses dotProduct for every projection. The only shared state is
 * the static enabled flag, which starts true and is reported by isEnabled.
 */
package app.curve;

import android.os.SystemClock;

import kotlin.collections.ArraysKt;

import updates.CurveUpdate;

public abstract class CurveMath {
    private static boolean enabled = true;

    public static final float computeArc(float[] values, float[] weights,
                                         int num_dimensions, boolean xor_state) {
        return computeArcImpl(values, weights, num_dimensions, xor_state);
    }

    public static final void recordSample(Sample[] samples, int num_samples,
                                          long time_now, float quantity) {
        storeSample(samples, num_samples, time_now, quantity);
    }

    public static final void applyNow(CurveTarget sampler,
                                      CurveUpdate update) {
        applyAt(sampler, update, SystemClock.uptimeMillis());
    }

    public static final void applyAt(CurveTarget animation,
                                     CurveUpdate update,
                                     long time) {
        animation.getTracker().addUpdate(update, time);
    }

    /**
     * Accumulates the sample deltas as energy and returns the matching signed velocity.
     */
    private static final float computeArcImpl(float[] values, float[] weights,
                                              int num_dimensions, boolean xor_state) {
        // Walks backwards from the newest sample, and the weights entries serve as sample times.
        // num_dimensions must be at least 1 and no larger than either array. With exactly 1 the
        // loop never runs and the result is 0.
        int i = num_dimensions - 1;
        float time = weights[i];
        float result = 0.0F;

        while (i > 0) {
            int j = i - 1;
            float time2 = weights[j];
            // Pairs with equal times are skipped, which avoids a division by zero. time still
            // moves on to time2, so the next pair starts from it.
            if (time != time2) {
                // When xor_state is set, the numerator is just -values[j]; otherwise it is the
                // difference between neighbouring values.
                float xor = (xor_state ? -values[j] : values[i] - values[j]) / (time - time2);
                // Adds the work needed to go from the velocity implied by the current energy to
                // xor. For example, values {0,2}, weights {0,1} and num_dimensions 2 give xor = 2
                // and result = 2*2 = 4, which is halved to 2 below and returned as sqrt(2*2) = 2.
                result += (xor - Math.signum(result) * (float) Math.sqrt(2 * Math.abs(result))) * Math.abs(xor);

                // Only the newest pair's contribution is halved.
                if (i == num_dimensions - 1) {
                    result *= 0.5F;
                }
            }

            --i;
            time = time2;
        }

        return Math.signum(result) * (float) Math.sqrt(2 * Math.abs(result));
    }

    private static final float dotProduct(float[] values1, float[] values2) {
        // The length comes from values1, so values2 must be at least as long.
        int length = values1.length;
        float result = 0.0F;

        for (int i = 0; i < length; ++i) {
            result += values1[i] * values2[i];
        }

        return result;
    }

    public static final boolean isEnabled() {
        return enabled;
    }

    /**
     * Least-squares polynomial fit using a Gram-Schmidt QR decomposition;
     * the coefficients are written into the given array.
     */
    public static final float[] fitPolynomial(float[] values, float[] times,
                                              int num_values, int num_dimensions,
                                              float[] coefficients) {
        // IllegalArgumentException is thrown for a degree below 1 or for no points. A degree at or above the
        // point count is lowered to num_values - 1, so degree 3 with 2 points fits a line.
        if (num_dimensions < 1) throw new IllegalArgumentException("The degree must be at positive integer");
        if (num_values == 0) throw new IllegalArgumentException("At least one point must be provided");
        if (num_dimensions >= num_values) num_dimensions = num_values - 1;

        // num_value2 is the coefficient count. coefficients must hold at least that many entries,
        // and slots above the clamped degree are left untouched.
        int num_value2 = num_dimensions + 1;
        float[][] q_values = new float[num_value2][];

        for (int i = 0; i < num_value2; ++i) {
            q_values[i] = new float[num_values];
        }

        int n2;
        // Builds the power basis: q_values[i][n] is values[n] raised to i. So values act as the x
        // inputs and times as the fitted outputs.
        for (n2 = 0; n2 < num_values; ++n2) {
            q_values[0][n2] = 1.0F;

            for (int i = 1; i < num_value2; ++i) {
                float time = q_values[i - 1][n2] * values[n2];
                q_values[i][n2] = time;
            }
        }

        float[][] orthonormal = new float[num_value2][];

        for (n2 = 0; n2 < num_value2; ++n2) {
            orthonormal[n2] = new float[num_values];
        }

        float[][] upper = new float[num_value2][];

        for (n2 = 0; n2 < num_value2; ++n2) {
            upper[n2] = new float[num_value2];
        }

        for (n2 = 0; n2 < num_value2; ++n2) {
            float[] row = orthonormal[n2];
            ArraysKt.copyInto(q_values[n2], row, 0, 0, num_values);

            for (int j = 0; j < n2; ++j) {
                float[] previous = orthonormal[j];
                float xor = dotProduct(row, previous);

                for (int i = 0; i < num_values; ++i) {
                    row[i] -= previous[i] * xor;
                }
            }

            // A norm below 1e-6 means this power depends on the lower ones (repeated x values), so
            // the fit has no unique solution and is refused rather than giving NaN or huge values.
            float time = (float) Math.sqrt(dotProduct(row, row));
            if (time < 1.0E-6F) {
                throw new IllegalArgumentException("The x values must not repeat for this degree");
            }

            float inverse = 1.0F / time;

            for (int i = 0; i < num_values; ++i) {
                row[i] *= inverse;
            }

            float[] upperRow = upper[n2];

            for (int j = 0; j < num_value2; ++j) {
                // upper is the triangular factor. Entry j is this orthonormal row's projection
                // onto power j, and entries below the diagonal are zero.
                upperRow[j] = j < n2 ? 0.0F : dotProduct(row, q_values[j]);
            }
        }

        // Back-substitution runs from the highest degree down, subtracting the terms for
        // coefficients already solved. For values {0,1}, times {1,3} and degree 1: c1 = sqrt2 /
        // (1/sqrt2) = 2, then c0 = (2sqrt2 - (1/sqrt2)*2) / sqrt2 = 1, giving 1 + 2x.
        for (int j = num_dimensions; -1 < j; --j) {
            // times must hold at least num_values entries, because dotProduct iterates over the
            // basis length.
            float time = dotProduct(orthonormal[j], times);
            float[] upperRow = upper[j];
            if (j + 1 <= num_dimensions) {
                int i = num_dimensions;

                while (true) {
                    time -= upperRow[i] * coefficients[i];
                    if (i == j + 1) {
                        break;
                    }

                    --i;
                }
            }

            coefficients[j] = time / upperRow[j];
        }

        return coefficients;
    }

    /**
     * Reuses the Sample already in slot i rather than allocating one; a null slot gets a new
     * Sample. Despite the parameter names, value carries the long timestamp into setTime and time
     * carries the float into setValue.
     */
    private static final void storeSample(Sample[] samples, int i,
                                          long value, float time) {
        Sample sample = samples[i];
        if (sample == null) {
            samples[i] = new Sample(value, time);
        } else {
            sample.setTime(value);
            sample.setValue(time);
        }

    }
}
