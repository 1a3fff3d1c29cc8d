// Stand-in for SVGAPlayer 2.5 (not served): only the members this app calls.
package com.opensource.svgaplayer;

public interface SVGACallback {

    void onPause();

    /** The last loop ended. */
    void onFinished();

    /** A loop ended and the next begins. */
    void onRepeat();

    void onStep(int frame, double percentage);
}
