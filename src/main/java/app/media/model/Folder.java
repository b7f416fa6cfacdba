package app.media.model;

public class Folder {
    public String name = null;
    public String path;

    public long videoCount = 0;
    public long totalSize = 0;

    /**
     * Equality and the hash use only name, null-safe; path and counts are ignored.
     */
    @Override
    public boolean equals(Object o) {
        return o != null && Folder.class.isAssignableFrom(o.getClass()) && (name != null ? name.equals(((Folder) o).name) : ((Folder) o).name == null);
    }

    @Override
    public int hashCode() {
        return name != null ? name.hashCode() : 0;
    }
}
