/*
 * Builds a grid of mesh vertices whose left and right edges are eased curves that move as a
 * progress value grows from 0. setSize stores the view size, scale then derives stepWidth, the
 * vertical span of the rows, and computePath reads both, so both must run first; with stepWidth 0
 * every row lands on the same y. Segment maps a y to an x on one edge through the shared
 * interpolator, with y divided by the segment's time span (here height) as the fraction.
 */
package app.animation.curve;

import android.view.animation.AccelerateDecelerateInterpolator;

public class CurvePathBuilder {

    public float width;
    public float height;
    public int columns = 40;
    public int rows = 40;
    public float baseWidth;
    public float stepWidth;
    public AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();

    // 生成 (columns+1)*(rows+1) 个网格顶点，x、y 交替存放
    public float[] computePath(float progress) {
        Segment left;
        Segment right;
        // Up to progress 0.3 the lower ends of both edges move inward: at 0.15 the left end is
        // 0.05 of width and the right end is 0.2 + 0.8 * 0.5 = 0.6 of width; after 0.3 they stay
        // at 0.1 and 0.2 of width.
        if (progress <= 0.3f) {
            //左侧曲线
            left = new Segment(0, width * 0.1f * (progress / 0.3f), 0, height);
            //右侧曲线
            right = new Segment(width, width * 0.2f + width * 0.8f * (0.3f - progress) / 0.3f, 0, height);
        } else {
            left = new Segment(0, width * 0.1f, 0, height);
            right = new Segment(width, width * 0.2f, 0, height);
        }

        // Rows start at y = height * progress, so the whole grid slides down as progress grows.
        float heightOffset = height * progress;

        int i = 0;
        float[] fs = new float[(columns + 1) * (rows + 1) * 2];

        for (int row = 0; row <= rows; row++) {

            float fraction = row;
            float y = (fraction * stepWidth / rows) + heightOffset;

            float leftX = left.valueAt(y);
            float rightX = right.valueAt(y);

            for (int col = 0; col <= columns; col++) {
                float xOffset = (float) col * (rightX - leftX) / (float) columns;
                fs[i++] = leftX + xOffset;
                fs[i++] = y;
            }
        }
        return fs;
    }

    public AccelerateDecelerateInterpolator getInterpolator() {
        return this.interpolator;
    }

    public void scale(int screenWidth, int height) {
        this.baseWidth = this.width;
        this.stepWidth = (baseWidth / screenWidth) * height;
    }

    public void setSize(int w, int h) {
        this.width = w;
        this.height = h;
    }

    public int getColumns() {
        return this.columns;
    }

    public int getRows() {
        return this.rows;
    }

    public class Segment {

        public float startValue;
        public float startTime;
        public float endValue;
        public float endTime;

        public Segment(float v1, float v2, float t1, float t2) {
            startValue = v1;
            startTime = t1;
            endValue = v2;
            endTime = t2;
        }

        public float valueAt(float t0) {
            float fraction = t0 / (endTime - startTime);
            return startValue + (endValue - startValue) * interpolator.getInterpolation(fraction);
        }
    }

}
