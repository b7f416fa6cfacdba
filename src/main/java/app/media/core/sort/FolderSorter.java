/*
 * Compares folders by name through compareToIgnoreCase, so "camera" sorts before "Trips"; a null
 * name throws NullPointerException.
 */
package app.media.core.sort;

import java.util.Comparator;

import app.media.model.Folder;

/**
 * Orders folders by name, case ignored.
 */
public class FolderSorter implements Comparator<Folder> {

    /**
     * @param owner the scan task that sorts with it
     */
    public FolderSorter(Object owner) {
    }

    @Override
    public int compare(Folder a, Folder b) {
        return a.name.compareToIgnoreCase(b.name);
    }
}
