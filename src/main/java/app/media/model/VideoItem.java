/*
 * Holds one scanned video as public fields, with duration and size kept as display text and size
 * also as a byte count.
 */
package app.media.model;

import java.io.Serializable;

/**
 * One MediaStore video row; Serializable so a playlist can travel in a Bundle.
 */
public class VideoItem implements Serializable {
    public long id;
    public String displayName;
    public String title;
    public String dateAdded;
    public String duration;
    public String resolution;
    public long size;
    public String sizeText;
    public String path;
    public String mimeType;
}
