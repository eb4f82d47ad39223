/*
 * Holds one listed entry's display strings, plus the props array the adapter checks.
 */
package com.brarevio.explorer;

public class FileInformation {
    String fileName, fileSize;
    String permissions;
    String icon;
    String[] props;
}
