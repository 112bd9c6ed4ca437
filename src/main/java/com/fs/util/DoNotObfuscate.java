package com.fs.util;

/**
 * Marks a class whose names must stay as written (saved games and plugins name them).
 */
public interface DoNotObfuscate {
}
