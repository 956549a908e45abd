/*
 * Stand-in for the PhotoView library's PhotoViewAttacher: only the type, which the app declares and
 * never uses.
 */
package com.github.chrisbanes.photoview;

/**
 * Empty here, unlike the real attacher, which handles zoom gestures.
 */
public class PhotoViewAttacher {
}
