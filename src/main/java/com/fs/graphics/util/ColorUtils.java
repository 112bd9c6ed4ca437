package com.fs.graphics.util;

/**
 * The same colour helpers as ColorUtil, under the name the renderers import: one class.
 */
public class ColorUtils extends ColorUtil {
}
