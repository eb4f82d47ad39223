/*
 * Lists lowercase dotted file extensions grouped as image, video and audio.
 */
package com.brarevio.explorer;

public class Extensions {
    public static String[] imageExts={".jpg",".png",".jpeg",".gif",".bmp",".tga",".tif"};
    public static String[] videoExts={".flv",".mp4",".avi",".wmv",".mov",".3gp"};
    public static String[] audioExts={".mp3",".wma",".wav"};
}
