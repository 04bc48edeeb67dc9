/*
 * Static and non-final, so the folder name can be changed at run time.
 */
package com.mivelin.pixatoon.ui;

/*
 * Where saved pictures go: this folder under external storage.
 */
public class StorageConfig {
    public static String folderName = "CartoonPhotoEffect";
}
