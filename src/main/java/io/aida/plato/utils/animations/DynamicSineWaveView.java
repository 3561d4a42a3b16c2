/*
 * Draws each added wave as a polyline across the view's full width, centred vertically. Its peak
 * height comes from its own amplitude, the shared base scale and half the view height. Adding or
 * clearing waves and changing the scale each request one redraw. After startWaves(), every onDraw
 * advances one shared phase and schedules the next frame, so all waves scroll together at the same
 * rate.
 */
package io.aida.plato.utils.animations;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** View that draws animated sine waves, scaled by a base amplitude factor. */
public class DynamicSineWaveView extends View {

    /**
     * At 0.02 per frame the phase wraps after 50 frames, one full cycle.
     */
    private static final float PHASE_STEP = 0.02f; // cycles per frame
    /**
     * Each wave is drawn as 64 straight segments through 65 sampled points.
     */
    private static final int SEGMENTS = 64;

    private final List<Wave> waves = new ArrayList<>();
    private final Path path = new Path();
    /**
     * Multiplies every wave's amplitude, so one call rescales all waves at once.
     */
    private float baseScale = 1f;
    /**
     * Measured in cycles and kept in the range [0, 1) by the modulo in onDraw.
     */
    private float phase;
    /**
     * Set only by startWaves(). It decides whether onDraw posts another frame, and it stops a
     * second call from starting a second frame chain.
     */
    private boolean running;

    public DynamicSineWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void clearWaves() {
        waves.clear();
        invalidate();
    }

    public void addWave(float amplitude, float frequency, float phaseShift, int color, float strokeWidth) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        waves.add(new Wave(amplitude, frequency, phaseShift, paint));
        invalidate();
    }

    public void startWaves() {
        if (!running) {
            running = true;
            postInvalidateOnAnimation();
        }
    }

    public void setBaseWaveAmplitudeScale(float scale) {
        baseScale = scale;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        // Waves oscillate around this centre line, and it also serves as the pixel size of an
        // amplitude of 1.
        float mid = getHeight() / 2f;
        for (Wave wave : waves) {
            // Width 0 would be a hairline, so skip invisible waves entirely.
            if (wave.paint.getStrokeWidth() <= 0 || wave.paint.getAlpha() == 0) {
                continue;
            }
            // Peak offset in pixels: in a view 200 high (mid 100), with amplitude 0.5 and scale 1,
            // the wave swings 50 pixels above and below the centre.
            float amp = wave.amplitude * baseScale * mid;
            // One Path object is reused for every wave, so it must be cleared before each wave's
            // points are added.
            path.reset();
            for (int i = 0; i <= SEGMENTS; i++) {
                float t = (float) i / SEGMENTS;
                // Angle in radians: with frequency 2, t = 0.25, no shift and phase 0, it is 2π·0.5
                // = π, so sin is 0 and the point sits on the centre line.
                double angle = 2 * Math.PI * (wave.frequency * t + wave.phaseShift + phase);
                float y = mid + amp * (float) Math.sin(angle);
                if (i == 0) {
                    // The first point only moves the pen, so no line is drawn in from the previous
                    // wave's end.
                    path.moveTo(0, y);
                } else {
                    path.lineTo(t * width, y);
                }
            }
            canvas.drawPath(path, wave.paint);
        }
        if (running) {
            // The phase advances only after all waves are drawn, so every wave in one frame uses
            // the same phase.
            phase = (phase + PHASE_STEP) % 1f;
            postInvalidateOnAnimation();
        }
    }

    private static final class Wave {
        final float amplitude;
        final float frequency;
        final float phaseShift;
        final Paint paint;

        Wave(float amplitude, float frequency, float phaseShift, Paint paint) {
            this.amplitude = amplitude;
            this.frequency = frequency;
            this.phaseShift = phaseShift;
            this.paint = paint;
        }
    }
}
