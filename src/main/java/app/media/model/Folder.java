package app.media.model;

public class Folder {
    public String name = null;
    public String path;

    public long videoCount = 0;
    public long totalSize = 0;

    /**
     * Equality compares only name, null-safe; path and counts are ignored.
     */
    @Override
    public boolean equals(Object o) {
        return o != null && Folder.class.isAssignableFrom(o.getClass()) && (name != null ? name.equals(((Folder) o).name) : ((Folder) o).name == null);
    }
}
