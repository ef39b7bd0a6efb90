/*
 * Pairs a File with a selection flag; the constructor takes both, the setters replace them, and
 * getFile and getSelect read them back.
 */
package com.daltaria.xiaoxin.model;

import java.io.File;

public class ChildModle {

    File file;
    boolean isSelect;

    public ChildModle(File file, boolean isSelect) {
        this.file = file;
        this.isSelect = isSelect;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setIsSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    public File getFile() {
        return file;
    }

    public boolean getSelect() {
        return isSelect;
    }
}
