package com.brarevio.explorer;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * One test a job, driving the app as Start does: rows, menu, back key, dialog buttons, and each
 * ExplorerActivity the app starts again.
 */
@RunWith(RobolectricTestRunner.class)
public class ExplorerActivityTest {
    private static final String VIEW = "android.intent.action.VIEW content://com.brarevio.explorer.fileprovider/root";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private String dir;

    @Before
    public void setUp() throws Exception {
        ExplorerAdapter.stopSelecting();
        dir = tmp.getRoot().getPath() + "/";
        new File(dir + "Folder").mkdir();
        write("Folder/inner.txt", "inner");
        write("b.txt", "hello\nworld");
        write("c.bin", new String(new char[2048]));
    }

    @After
    public void tearDown() {
        System.clearProperty("roottools.path");
    }

    private File write(String name, String text) throws Exception {
        return Files.write(new File(dir + name).toPath(), text.getBytes()).toFile();
    }

    private ExplorerActivity open(int isSU) {
        RuntimeEnvironment.getApplication().getSharedPreferences("App", Context.MODE_PRIVATE).edit()
                .putInt("isSU", isSU).putString("CurrentPath", dir).commit();
        return Start.start();
    }

    private static List<String> column(int id) {
        List<String> texts = new ArrayList<>();
        for (View row : Start.rows()) {
            texts.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static String toolbar() {
        return ((TextView) Start.activity.findViewById(R.id.tool_bar_text)).getText().toString();
    }

    private static String message() {
        return ((TextView) Start.dialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static int imageWidth() {
        ImageView image = null;
        for (View view : Start.dialogViews()) {
            image = view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable ? (ImageView) view : image;
        }
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth();
    }

    private static void tap(String name) {
        Start.row(name).performClick();
        Start.idle();
    }

    private static void hold(String name, String button) {
        Start.hold(Start.row(name));
        Start.button(button);
    }

    @Test
    public void startListsTheFolderSorted() {
        RuntimeEnvironment.getApplication().getSharedPreferences("App", Context.MODE_PRIVATE).edit().putInt("isSU", 0).commit();
        Start.start();
        assertEquals("/", toolbar());
        open(0);
        assertEquals(dir, toolbar());
        assertEquals(Arrays.asList("b.txt", "c.bin", "Folder"), column(R.id.fileName));
        assertEquals(Arrays.asList(Methods.FILE_ICON, Methods.FILE_ICON, Methods.FOLDER_ICON), column(R.id.icon));
        assertEquals(Arrays.asList("-rw-", "-rw-", "drwx"), column(R.id.fileProp));
        assertEquals(Arrays.asList("11 B", "2.0 KB", ""), column(R.id.fileSize));
    }

    @Test
    public void rootIsCheckedOnceOnFirstLaunch() throws Exception {
        File su = write("su", "");
        su.setExecutable(true);
        System.setProperty("roottools.path", dir);
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("App", Context.MODE_PRIVATE).edit().putString("CurrentPath", dir).commit();
        Start.start();
        System.setProperty("roottools.path", "");
        Start.start();
        assertEquals(1, app.getSharedPreferences("App", Context.MODE_PRIVATE).getInt("isSU", 2));
    }

    @Test
    public void rootListingShowsModesAndFileSizes() throws Exception {
        new RandomAccessFile(dir + "d.mkv", "rw").setLength(3L << 30);
        open(1);
        assertEquals(Arrays.asList("b.txt", "c.bin", "d.mkv", "Folder"), column(R.id.fileName));
        List<String> modes = column(R.id.fileProp);
        assertTrue(modes.get(0).matches("-rw-......") && modes.get(1).matches("-rw-......") && modes.get(3).matches("drwx......"));
        assertEquals(Arrays.asList("11 B", "2.0 KB", "3.0 GB", ""), column(R.id.fileSize));
        assertEquals(Methods.FOLDER_ICON, column(R.id.icon).get(3));
    }

    @Test
    public void tapOnFolderEntersIt() {
        open(0);
        tap("Folder");
        assertTrue(Start.follow().isEmpty());
        assertEquals(dir + "Folder/", toolbar());
        assertEquals(Collections.singletonList("inner.txt"), column(R.id.fileName));
    }

    @Test
    public void rootTapsEnterReadAndEditAsRoot() throws Exception {
        open(1);
        tap("b.txt");
        assertEquals("hello\nworld\n", message());
        Start.button("Edit");
        Start.type("edited as root");
        Start.button("Save");
        Start.follow();
        assertEquals("edited as root", new String(Files.readAllBytes(new File(dir + "b.txt").toPath())));
        tap("Folder");
        Start.follow();
        assertEquals(dir + "Folder/", toolbar());
    }

    @Test
    public void backGoesUpStopsAtRootAndEndsSelection() {
        open(0);
        tap("Folder");
        Start.follow();
        Start.back();
        Start.follow();
        assertEquals(dir, toolbar());
        hold("b.txt", "Start Selection");
        Start.back();
        Start.follow();
        assertFalse(ExplorerAdapter.selectionMode);
        assertEquals(dir, toolbar());
        RuntimeEnvironment.getApplication().getSharedPreferences("App", Context.MODE_PRIVATE).edit().putString("CurrentPath", "/").commit();
        ExplorerActivity top = Start.start();
        Start.back();
        Start.follow();
        assertEquals(top, Start.activity);
    }

    @Test
    public void tapOnImageShowsItUnderOneMegabyte() throws Exception {
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", new File(dir + "small.PNG"));
        new RandomAccessFile(dir + "big.jpg", "rw").setLength(1000000);
        ImageIO.write(new BufferedImage(2000, 1500, BufferedImage.TYPE_INT_RGB), "png", new File(dir + "photo.png"));
        open(0);
        tap("photo.png");
        assertEquals(250, imageWidth());
        Start.back();
        tap("small.PNG");
        assertEquals(40, imageWidth());
        Start.button("Open With");
        assertEquals(Collections.singletonList(VIEW + dir + "small.PNG image/*"), Start.follow());
        tap("big.jpg");
        assertEquals(Collections.singletonList(VIEW + dir + "big.jpg image/*"), Start.follow());
    }

    @Test
    public void tapOnKnownTypesStartsAViewer() throws Exception {
        String[][] cases = {{"a.pdf", "application/pdf"}, {"b.apk", "application/vnd.android.package-archive"},
                {"c.MP4", "video/*"}, {"d.wav", "audio/*"}};
        for (String[] c : cases) {
            write(c[0], "x");
        }
        open(0);
        for (String[] c : cases) {
            tap(c[0]);
            assertEquals(Collections.singletonList(VIEW + dir + c[0] + " " + c[1]), Start.follow());
        }
    }

    @Test
    public void tapOnTextShowsCopiesAndEditsIt() throws Exception {
        write("big.log", new String(new char[100000]));
        open(0);
        tap("b.txt");
        assertEquals("hello\nworld\n", message());
        Start.button("Copy text");
        assertEquals("hello\nworld\n", Start.clipboard());
        tap("b.txt");
        Start.button("Edit");
        Start.type("new text");
        Start.button("Save");
        Start.follow();
        assertEquals("new text", new String(Files.readAllBytes(new File(dir + "b.txt").toPath())));
        tap("b.txt");
        Start.button("Open as");
        Start.button("Text");
        assertEquals(1, Start.follow().size());
        Start.back();
        tap("big.log");
        Start.button("Audio");
        assertEquals(Collections.singletonList(VIEW + dir + "big.log audio/*"), Start.follow());
    }

    @Test
    public void openAsStartsEachType() {
        open(0);
        hold("b.txt", "Open As");
        List<String> started = new ArrayList<>();
        for (String type : new String[]{"Text", "Image", "Video", "Audio"}) {
            Start.button(type);
            started.addAll(Start.follow());
        }
        String view = VIEW + dir + "b.txt ";
        assertEquals(Arrays.asList(view + "text/*", view + "image/*", view + "video/*", view + "audio/*"), started);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Start.button("Text");
        assertEquals("No app can open this file", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void renameGivesTheNewNameAndIgnoresAnEmptyOne() {
        open(0);
        hold("b.txt", "Rename");
        Start.type("renamed.txt");
        Start.button("Rename");
        Start.follow();
        hold("Folder", "Rename");
        Start.button("Rename");
        Start.follow();
        assertEquals(Arrays.asList("c.bin", "Folder", "renamed.txt"), column(R.id.fileName));
    }

    @Test
    public void selectionMarksAndUnmarksRows() throws Exception {
        open(0);
        hold("b.txt", "Start Selection");
        tap("c.bin");
        tap("Folder");
        tap("c.bin");
        RecyclerView list = Start.activity.findViewById(R.id.drawerList);
        list.getAdapter().notifyDataSetChanged();
        List<String> backgrounds = new ArrayList<>();
        for (View row : Start.rows()) {
            backgrounds.add(Start.background(row));
        }
        assertEquals(Arrays.asList("#FF888888", "#FFFFFFFF", "#FF888888"), backgrounds);
        assertEquals(2, ExplorerAdapter.selected.size());
        write("a.txt", "");
        Start.menu("Refresh");
        Start.follow();
        tap("b.txt");
        assertEquals(Collections.singletonList(new File(dir + "Folder")), ExplorerAdapter.getSelectedFiles());
    }

    @Test
    public void deleteRemovesTheSelectionOnly() {
        open(0);
        Start.menu("Delete");
        assertTrue(Start.follow().isEmpty());
        assertEquals(3, column(R.id.fileName).size());
        hold("Folder", "Start Selection");
        tap("b.txt");
        Start.menu("Delete");
        Start.follow();
        assertFalse(ExplorerAdapter.selectionMode);
        assertEquals(Collections.singletonList("c.bin"), column(R.id.fileName));
        assertFalse(new File(dir + "Folder").exists());
    }

    @Test
    public void copyThenMovePutsTheSelectionInAnotherFolder() throws Exception {
        new File(dir + "target").mkdir();
        open(0);
        hold("b.txt", "Start Selection");
        tap("b.txt");
        Start.menu("Copy");
        Start.follow();
        Start.menu("Copy");
        Start.follow();
        hold("Folder", "Start Selection");
        tap("b.txt");
        Start.menu("Copy");
        Start.follow();
        tap("target");
        Start.follow();
        Start.menu("Copy");
        Start.follow();
        assertEquals(Arrays.asList("b.txt", "Folder"), column(R.id.fileName));
        assertTrue(new File(dir + "target/Folder/inner.txt").exists() && new File(dir + "Folder/inner.txt").exists());
        Start.back();
        Start.follow();
        hold("c.bin", "Start Selection");
        Start.menu("Move");
        Start.follow();
        tap("target");
        Start.follow();
        Start.menu("Move");
        Start.follow();
        assertEquals(Arrays.asList("b.txt", "c.bin", "Folder"), column(R.id.fileName));
        assertFalse(new File(dir + "c.bin").exists());
    }

    @Test
    public void createMakesFoldersAndFiles() throws Exception {
        open(0);
        for (int i = 0; i < 2; i++) {
            Start.menu("Create");
            Start.button("Folder");
            Start.type("made");
            Start.button("Create");
            Start.follow();
        }
        assertEquals("Folder already exists", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(dir + "made").isDirectory());
        Start.menu("Create");
        Start.button("File");
        Start.type("note.txt");
        Start.button("OK");
        Start.type("content");
        Start.button("Create");
        Start.follow();
        assertEquals("content", new String(Files.readAllBytes(new File(dir + "note.txt").toPath())));
        assertEquals(Arrays.asList("b.txt", "c.bin", "Folder", "made", "note.txt"), column(R.id.fileName));
    }

    @Test
    public void refreshShowsTheDiskNow() throws Exception {
        open(0);
        write("later.txt", "");
        Start.menu("Refresh");
        Start.follow();
        assertTrue(column(R.id.fileName).contains("later.txt"));
    }

    @Test
    public void darkThemeIsStoredShownAndChecked() {
        open(0);
        Start.menu("Dark theme");
        Start.follow();
        assertEquals("#FF000000", Start.background(Start.rows().get(0)));
        Start.activity.supportInvalidateOptionsMenu();
        Start.idle();
        Toolbar toolbar = Start.activity.findViewById(R.id.tool_bar);
        assertTrue(toolbar.getMenu().findItem(R.id.action_dark_theme).isChecked());
        Start.menu("Dark theme");
        Start.follow();
        assertEquals("#FFFFFFFF", Start.background(Start.rows().get(0)));
        assertFalse(Start.activity.getSharedPreferences("Settings", Context.MODE_PRIVATE).getBoolean("DarkTheme", true));
    }
}
