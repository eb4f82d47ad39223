package com.brarevio.explorer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules the jobs rest on: paths, extensions, sizes, and recursive copy, move and delete.
 */
public class MethodsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void pathsGoUpAndKeepTheirSlash() {
        assertEquals("/sdcard/", Methods.directoryUp("/sdcard/Music/"));
        assertEquals("/", Methods.directoryUp("/sdcard/"));
    }

    @Test
    public void extensionsAndTypes() {
        assertEquals(".JPG", Methods.getExtension("archive.tar.PHOTO.JPG"));
        assertNull(Methods.getExtension("README"));
        assertTrue(Methods.isType(".JPG", 0) && Methods.isType(".3gp", 1) && Methods.isType(".wav", 2));
        assertFalse(Methods.isType(".mp3", 0) || Methods.isType(".jpg", 1) || Methods.isType(".txt", 2));
        assertTrue(Methods.isExtension(".PDF", ".pdf"));
        assertFalse(Methods.isExtension(".pdfx", ".pdf"));
    }

    @Test
    public void sizesAreHumanReadable() {
        assertEquals("512 B", Methods.getSize(512));
        assertEquals("1023 B", Methods.formatCalculatedSizeNR(1023));
        assertEquals("1.5 KB", Methods.formatCalculatedSizeNR(1536));
        assertEquals("3.2 MB", Methods.formatCalculatedSizeNR(3355443));
        assertEquals("5.0 GB", Methods.formatCalculatedSizeNR(5L << 30));
    }

    @Test
    public void listingsAreSortedByNameAndEmptyWhenUnreadable() throws Exception {
        for (String name : new String[]{"b", "C", "a"}) {
            new File(tmp.getRoot(), name).createNewFile();
        }
        String dir = tmp.getRoot().getPath() + "/";
        assertEquals(Arrays.asList("a", "b", "C"), Methods.FileArrayToNamesArraySorted(tmp.getRoot().listFiles()));
        assertEquals(Collections.emptyList(), Methods.FileArrayToNamesArraySorted(null));
        assertEquals(Arrays.asList(dir + "a", dir + "b", dir + "C"), Methods.ListFiles(dir, true, true, true));
    }

    @Test
    public void copyMoveAndDeleteTakeWholeFolders() throws Exception {
        String dir = tmp.getRoot().getPath() + "/";
        new File(dir + "src/deep").mkdirs();
        Methods.SaveNR(new File(dir + "src/deep/f.txt"), "data");
        new File(dir + "to").mkdir();
        Methods.copyFileNR(dir + "src", dir + "to/");
        assertEquals("data", read(dir + "to/src/deep/f.txt"));
        Methods.copyFileNR(dir + "src/deep/f.txt", dir + "src/deep/");
        assertEquals("data", read(dir + "src/deep/f.txt"));
        Methods.copyFileNR(dir + "src", dir + "src/");
        assertEquals("data", read(dir + "src/src/deep/f.txt"));
        assertFalse(new File(dir + "src/src/src").exists());
        Methods.moveFileNR(dir + "src", dir + "src/deep/");
        assertEquals("data", read(dir + "src/deep/f.txt"));
        Methods.moveFileNR(dir + "src", dir + "to/src/");
        assertFalse(new File(dir + "src").exists());
        assertEquals("data", read(dir + "to/src/src/src/deep/f.txt"));
        Methods.SaveNR(new File(dir + "to/plain"), "");
        Methods.moveFileNR(dir + "to/src/src/src/deep/f.txt", dir + "to/plain/");
        assertEquals("data", read(dir + "to/src/src/src/deep/f.txt"));
        Methods.deleteFileNR(dir + "to");
        assertFalse(new File(dir + "to").exists());
    }
}
