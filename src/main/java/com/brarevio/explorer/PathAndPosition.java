/*
 * Pairs a selected entry's full path with its adapter position.
 */
package com.brarevio.explorer;

public class PathAndPosition {
    String path;
    int position;
}
