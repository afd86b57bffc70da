/* Applies BSDIFF40 patches with the jbsdiff library (io.sigpipe:jbsdiff), in place of the native
   bspatch the hot update used: reads the old file and the patch, writes the new file. */
package com.galasports.bsdiff;

import io.sigpipe.jbsdiff.Patch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

public class PatchUtil {
    public static void doPatch(String oldPath, String newPath, String patchPath) throws Exception {
        byte[] oldBytes = Files.readAllBytes(new File(oldPath).toPath());
        byte[] patchBytes = Files.readAllBytes(new File(patchPath).toPath());
        try (OutputStream out = new FileOutputStream(newPath)) {
            Patch.patch(oldBytes, patchBytes, out);
        }
    }
}
