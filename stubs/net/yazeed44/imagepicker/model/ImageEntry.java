// Stand-in for MultiImagePicker's picked-image entry (the library is not served here): the path of
// one picked image file. Only the members the app uses.
package net.yazeed44.imagepicker.model;

import java.io.Serializable;

public class ImageEntry implements Serializable {

    public final String path;

    public ImageEntry(String path) {
        this.path = path;
    }
}
