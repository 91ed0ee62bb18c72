/*
 * Holds one object, set once at construction, in an abstract Storage of File values.
 */
package app.file;

import java.io.File;

import storage.Storage;

public abstract class ObjectHolder implements Storage<File> {

    public final Object value;

    public ObjectHolder(Object value) {
        this.value = value;
    }

}
