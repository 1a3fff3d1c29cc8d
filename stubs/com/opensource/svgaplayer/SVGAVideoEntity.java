// Stand-in for SVGAPlayer 2.5 (not served): only the members this app calls.
package com.opensource.svgaplayer;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A decoded SVGA movie: its size and frame rate, the bitmaps, and for each sprite where its
 * bitmap is drawn in every frame. Vector shapes are not kept.
 */
public class SVGAVideoEntity {
    float width;
    float height;
    int fps = 20;
    int frames;
    final Map<String, Bitmap> images = new HashMap<>();
    final List<Sprite> sprites = new ArrayList<>();

    SVGAVideoEntity() {
    }

    static class Sprite {
        String imageKey;
        final List<Frame> frames = new ArrayList<>();
    }

    static class Frame {
        float alpha;
        final RectF layout = new RectF();
        /** Null for the identity. */
        Matrix transform;
    }
}
