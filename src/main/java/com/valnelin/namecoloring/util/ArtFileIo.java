/*
 * Stores Project objects as Java-serialized .art files and reads them back. saveArt makes sure the
 * projects directory exists, picks a target path and writes the object, and loadArt reads one
 * object from a path and casts it to Project. Both print any failure and return null instead of
 * throwing.
 */
package com.valnelin.namecoloring.util;

import android.content.Context;
import android.text.TextUtils;

import com.valnelin.namecoloring.model.Project;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Manage file IO related to {@link Project}
 */
public class ArtFileIo {

    /**
     * Returns null when the file is missing, cannot be read or names a class that is not on the
     * classpath.
     */
    public static Project loadArt(String absolutePath) {
        Project project = null;
        try (FileInputStream fis = new FileInputStream(absolutePath);
             ObjectInputStream is = new ObjectInputStream(fis)) {
            project = (Project) is.readObject();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return project;
    }

    public static File saveArt(Context context, Project project, String absoluteFilePath) {
        try {
            File projectsDir = new File(ArtResources.getProjectsDir(context));
            if (!projectsDir.exists()) {
                projectsDir.mkdirs();
            }
            File artFile = null;
            // With no path given, the file name is the hash of the project's name, so projects
            // with the same name share and overwrite one file, and a negative hash gives a name
            // like "-42.art".
            if(TextUtils.isEmpty(absoluteFilePath)) {
                artFile = new File(projectsDir.getAbsolutePath() + "/" + project.getName().hashCode() + ".art");
            } else {
                artFile = new File(absoluteFilePath);
            }
            try (FileOutputStream fos = new FileOutputStream(artFile);
                 ObjectOutputStream os = new ObjectOutputStream(fos)) {
                os.writeObject(project);
            }
            // The try-with-resources block has already closed both streams here, so the returned
            // file holds the full object.
            return artFile;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
