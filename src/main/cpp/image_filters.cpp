// The picture filters behind com.mivelin.pixatoon.lib.Native. Pictures are RGBA Mats handed over
// by their native addresses; the output is RGBA too.
#include <jni.h>
#include <opencv2/imgproc.hpp>
#include "com_mivelin_pixatoon_lib_Native.h"

static cv::Mat sketchTexture;

JNIEXPORT void JNICALL Java_com_mivelin_pixatoon_lib_Native_setSketchTexture(JNIEnv *, jclass, jlong texture) {
    ((cv::Mat *) texture)->copyTo(sketchTexture);
}

// Smoothing (0-10) flattens the picture while keeping its edges, colours (0-14) leaves 2 to 16
// levels per channel, and outlines (0-10) draws ever more of the picture's contours in black.
JNIEXPORT void JNICALL Java_com_mivelin_pixatoon_lib_Native_cartoon(JNIEnv *, jclass, jlong src, jlong dst,
                                                                   jint smoothing, jint colours, jint outlines) {
    cv::Mat rgb, smooth, grey, edges;
    cv::cvtColor(*(cv::Mat *) src, rgb, cv::COLOR_RGBA2RGB);
    if (smoothing > 0) {
        cv::bilateralFilter(rgb, smooth, 9, 15.0 * smoothing, 7);
    } else {
        smooth = rgb;
    }
    int step = 256 / (colours + 2);
    cv::Mat levels(1, 256, CV_8U);
    for (int i = 0; i < 256; i++) {
        levels.at<uchar>(i) = cv::saturate_cast<uchar>(i / step * step + step / 2);
    }
    cv::LUT(smooth, levels, smooth);
    if (outlines > 0) {
        cv::cvtColor(rgb, grey, cv::COLOR_RGB2GRAY);
        cv::medianBlur(grey, grey, 5);
        cv::adaptiveThreshold(grey, edges, 255, cv::ADAPTIVE_THRESH_MEAN_C, cv::THRESH_BINARY, 9, 12 - outlines);
        smooth.setTo(cv::Scalar::all(0), edges == 0);
    }
    cv::cvtColor(smooth, *(cv::Mat *) dst, cv::COLOR_RGB2RGBA);
}

// A pencil drawing: the grey picture dodged by its blurred negative (pencil, 0-20, sets the blur),
// multiplied by the sketch texture at texture percent (0-100).
JNIEXPORT void JNICALL Java_com_mivelin_pixatoon_lib_Native_sketch(JNIEnv *, jclass, jlong src, jlong dst,
                                                                  jint pencil, jint texture) {
    cv::Mat grey, blurred, drawing;
    cv::cvtColor(*(cv::Mat *) src, grey, cv::COLOR_RGBA2GRAY);
    cv::GaussianBlur(255 - grey, blurred, cv::Size(), 1 + pencil);
    cv::divide(grey, 255 - blurred, drawing, 256);
    if (!sketchTexture.empty() && texture > 0) {
        cv::Mat paper, textured;
        cv::resize(sketchTexture, paper, drawing.size());
        cv::multiply(drawing, paper, textured, 1.0 / 255);
        cv::addWeighted(drawing, 1 - texture / 100.0, textured, texture / 100.0, 0, drawing);
    }
    cv::cvtColor(drawing, *(cv::Mat *) dst, cv::COLOR_GRAY2RGBA);
}
