/*
 * Stand-in for Banner's BannerConfig (com.youth.banner): the style and gravity constants that the app names.
 */
package com.youth.banner;

public class BannerConfig {
    public static final int NOT_INDICATOR = 0;
    public static final int CIRCLE_INDICATOR_TITLE = 4;
    public static final int RIGHT = 7;
}
