/*
 * Computes cubic Bezier points between an animation's start and end values, bent by two control
 * points kept in the fields.
 */
package app.animation.curve;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

/**
 * 三阶贝塞尔曲线估值器
 */
public class BezierEvaluator implements TypeEvaluator<PointF> {
    public PointF startControl;
    public PointF endControl;

    public BezierEvaluator(PointF startControl, PointF endControl) {
        this.startControl = startControl;
        this.endControl = endControl;
    }

    @Override
    public PointF evaluate(float t, PointF startValue, PointF endValue) {
        PointF pointF = new PointF();
        float x0 = startValue.x;
        float y0 = startValue.y;
        float x1 = endValue.x;
        float y1 = endValue.y;
        // Weights are (1-t)^3, 3t(1-t)^2, 3t^2(1-t) and t^3; at t = 0.5 they are 1/8, 3/8, 3/8 and
        // 1/8, and t = 0 or 1 returns the endpoint itself.
        pointF.x = x0 * (1 - t) * (1 - t) * (1 - t) + 3 * startControl.x * t * (1 - t) * (1 - t) + 3 * endControl.x * t * t * (1 - t) + x1 * t * t * t;
        pointF.y = y0 * (1 - t) * (1 - t) * (1 - t) + 3 * startControl.y * t * (1 - t) * (1 - t) + 3 * endControl.y * t * t * (1 - t) + y1 * t * t * t;
        return pointF;
    }
}
