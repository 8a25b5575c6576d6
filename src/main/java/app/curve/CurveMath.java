/*
 * Numeric helpers for motion tracking: storing timed samples, estimating a velocity from a sample
 * history, fitting a least-squares polynomial, and queueing curve updates on a target's tracker.
 * The public entry points are thin wrappers: computeVelocity delegates to computeVelocityImpl,
 * recordSample to storeSample, and applyNow stamps the update with the uptime clock before calling applyAt.
 * fitPolynomial stands alone and uses dotProduct for every projection. The only shared state is
 * the static enabled flag, which starts true and is reported by isEnabled.
 */
package app.curve;

import android.os.SystemClock;

import kotlin.collections.ArraysKt;

import updates.CurveUpdate;

public abstract class CurveMath {
    private static boolean enabled = true;

    public static final float computeVelocity(float[] values, float[] times,
                                         int sampleCount, boolean valuesAreDeltas) {
        return computeVelocityImpl(values, times, sampleCount, valuesAreDeltas);
    }

    public static final void recordSample(Sample[] samples, int index,
                                          long time, float value) {
        storeSample(samples, index, time, value);
    }

    public static final void applyNow(CurveTarget target,
                                      CurveUpdate update) {
        applyAt(target, update, SystemClock.uptimeMillis());
    }

    public static final void applyAt(CurveTarget target,
                                     CurveUpdate update,
                                     long time) {
        target.getTracker().addUpdate(update, time);
    }

    /**
     * Accumulates the sample deltas as energy and returns the matching signed velocity.
     */
    private static final float computeVelocityImpl(float[] values, float[] times,
                                              int sampleCount, boolean valuesAreDeltas) {
        // Walks backwards from the newest sample, and the times entries are the sample times.
        // sampleCount must be at least 1 and no larger than either array. With exactly 1 the
        // loop never runs and the result is 0.
        int i = sampleCount - 1;
        float newerTime = times[i];
        float result = 0.0F;

        while (i > 0) {
            int j = i - 1;
            float olderTime = times[j];
            // Pairs with equal times are skipped, which avoids a division by zero. newerTime still
            // moves on to olderTime, so the next pair starts from it.
            if (newerTime != olderTime) {
                // When valuesAreDeltas is set, the numerator is just -values[j]; otherwise it is
                // the difference between neighbouring values.
                float velocity = (valuesAreDeltas ? -values[j] : values[i] - values[j]) / (newerTime - olderTime);
                // Adds the work needed to go from the velocity implied by the current energy to
                // velocity. For example, values {0,2}, times {0,1} and sampleCount 2 give
                // velocity = 2 and result = 2*2 = 4, which is halved to 2 below and returned as
                // sqrt(2*2) = 2.
                result += (velocity - Math.signum(result) * (float) Math.sqrt(2 * Math.abs(result))) * Math.abs(velocity);

                // Only the newest pair's contribution is halved.
                if (i == sampleCount - 1) {
                    result *= 0.5F;
                }
            }

            --i;
            newerTime = olderTime;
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
                                              int pointCount, int degree,
                                              float[] coefficients) {
        // IllegalArgumentException is thrown for a degree below 1 or for no points. A degree at or above the
        // point count is lowered to pointCount - 1, so degree 3 with 2 points fits a line.
        if (degree < 1) throw new IllegalArgumentException("The degree must be at positive integer");
        if (pointCount == 0) throw new IllegalArgumentException("At least one point must be provided");
        if (degree >= pointCount) degree = pointCount - 1;

        // coefficients must hold at least coefficientCount entries, and slots above the clamped
        // degree are left untouched.
        int coefficientCount = degree + 1;
        float[][] powers = new float[coefficientCount][];

        for (int i = 0; i < coefficientCount; ++i) {
            powers[i] = new float[pointCount];
        }

        int n;
        // Builds the power basis: powers[i][n] is values[n] raised to i. So values act as the x
        // inputs and times as the fitted outputs.
        for (n = 0; n < pointCount; ++n) {
            powers[0][n] = 1.0F;

            for (int i = 1; i < coefficientCount; ++i) {
                powers[i][n] = powers[i - 1][n] * values[n];
            }
        }

        float[][] orthonormal = new float[coefficientCount][];

        for (n = 0; n < coefficientCount; ++n) {
            orthonormal[n] = new float[pointCount];
        }

        float[][] upper = new float[coefficientCount][];

        for (n = 0; n < coefficientCount; ++n) {
            upper[n] = new float[coefficientCount];
        }

        for (n = 0; n < coefficientCount; ++n) {
            float[] row = orthonormal[n];
            ArraysKt.copyInto(powers[n], row, 0, 0, pointCount);

            for (int j = 0; j < n; ++j) {
                float[] previous = orthonormal[j];
                float projection = dotProduct(row, previous);

                for (int i = 0; i < pointCount; ++i) {
                    row[i] -= previous[i] * projection;
                }
            }

            // A norm below 1e-6 means this power depends on the lower ones (repeated x values), so
            // the fit has no unique solution and is refused rather than giving NaN or huge values.
            float norm = (float) Math.sqrt(dotProduct(row, row));
            if (norm < 1.0E-6F) {
                throw new IllegalArgumentException("The x values must not repeat for this degree");
            }

            float inverse = 1.0F / norm;

            for (int i = 0; i < pointCount; ++i) {
                row[i] *= inverse;
            }

            float[] upperRow = upper[n];

            for (int j = 0; j < coefficientCount; ++j) {
                // upper is the triangular factor. Entry j is this orthonormal row's projection
                // onto power j, and entries below the diagonal are zero.
                upperRow[j] = j < n ? 0.0F : dotProduct(row, powers[j]);
            }
        }

        // Back-substitution runs from the highest degree down, subtracting the terms for
        // coefficients already solved. For values {0,1}, times {1,3} and degree 1: c1 = sqrt2 /
        // (1/sqrt2) = 2, then c0 = (2sqrt2 - (1/sqrt2)*2) / sqrt2 = 1, giving 1 + 2x.
        for (int j = degree; -1 < j; --j) {
            // times must hold at least pointCount entries, because dotProduct iterates over the
            // basis length.
            float sum = dotProduct(orthonormal[j], times);
            float[] upperRow = upper[j];
            if (j + 1 <= degree) {
                int i = degree;

                while (true) {
                    sum -= upperRow[i] * coefficients[i];
                    if (i == j + 1) {
                        break;
                    }

                    --i;
                }
            }

            coefficients[j] = sum / upperRow[j];
        }

        return coefficients;
    }

    /**
     * Reuses the Sample already in slot i rather than allocating one; a null slot gets a new
     * Sample.
     */
    private static final void storeSample(Sample[] samples, int i,
                                          long time, float value) {
        Sample sample = samples[i];
        if (sample == null) {
            samples[i] = new Sample(time, value);
        } else {
            sample.setTime(time);
            sample.setValue(value);
        }

    }
}
