/*
 * Stand-in for Banner's Transformer (com.youth.banner): the page animations that the app names. The
 * stand-in Banner switches pages without animation.
 */
package com.youth.banner;

public enum Transformer {
    ZoomOutSlide
}
