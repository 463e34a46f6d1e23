/*
 * Runs the whole editor: each test starts it through OGFEditApp.main or the file-viewer entry
 * point, works its menus, dialogs and file choosers through Gui, then checks the title, the level
 * list, message texts and the files written. A typical step is Gui.menu, which returns a latch;
 * any modal dialog is answered while the handler is blocked; Gui.done then waits for the handler
 * to return. Before each test a three-level wall.ogf is made in a temporary folder. After each
 * test every window is disposed, so a dialog left open cannot hang the next test. The one test
 * that writes OGFEditor.cfg in the working directory restores it afterwards.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.FileDialog;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pr.components.ComponentSelector;
import pr.components.ImageHolder;
import pr.configList.ConfigList;
import pr.dialogs.MessageDialog;
import pr.dialogs.QuestionDialog;
import pr.fileViewer.ViewerMonitor;
import pr.image.ogf.OGFImageSource;
import pr.image.targa.TargaImageSource;

/**
 * One test for each job of the editor, run through OGFEditApp and the real windows.
 */
public class EditorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String dir;
    private File wall;

    @Before
    public void makeFiles() throws Exception {
        dir = tmp.getRoot().getPath();
        // Three levels, 36 x 20, 18 x 10 and 9 x 5; later asserts expect red, green and blue from
        // the largest level down.
        wall = TestData.ogf(new File(dir, "wall.ogf"), 36, 20, TestData.RED, TestData.GREEN, TestData.BLUE);
    }

    @After
    public void closeWindows() throws Exception {
        // Closing every window keeps a dialog left open by a failed test from blocking the next
        // one.
        Gui.disposeAll();
    }

    private OGFEditor start(String... args) throws Exception {
        OGFEditApp.main(args);
        // Gui.window polls for up to Gui.TIMEOUT, since the frame may appear after main returns.
        return Gui.window(OGFEditor.class);
    }

    private static List<String> levels(OGFEditor ed) {
        // The first Choice in the frame is the level list, with items such as "36 x 20".
        Choice c = Gui.find(ed, Choice.class);
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < c.getItemCount(); i++) items.add(c.getItem(i));
        return items;
    }

    /** Picks a level in the "Selected:" choice. */
    private static void select(OGFEditor ed, final int level) throws Exception {
        final Choice c = Gui.find(ed, Choice.class);
        // Choice.select does not fire item listeners, so the event is sent by hand; invokeAndWait
        // makes sure the editor has handled it before the method returns.
        Gui.now(() -> {
            c.select(level);
            c.dispatchEvent(new ItemEvent(c, ItemEvent.ITEM_STATE_CHANGED, c.getItem(level), ItemEvent.SELECTED));
        });
    }

    /** File > New... with the given size. */
    private static void newImage(OGFEditor ed, String width, String height) throws Exception {
        CountDownLatch l = Gui.menu(ed, "New...");
        NewMipMapDialog d = Gui.window(NewMipMapDialog.class);
        // The first field is the width and the second the height.
        Gui.all(d, TextField.class).get(0).setText(width);
        Gui.all(d, TextField.class).get(1).setText(height);
        Gui.press(d, "OK");
        Gui.done(l);
    }

    /** Fires a menu item that only shows a message, and returns the message. */
    private static String refused(OGFEditor ed, String item) throws Exception {
        CountDownLatch l = Gui.menu(ed, item);
        String message = Gui.message();
        Gui.done(l);
        return message;
    }

    /** File > Save, then the level read back from the saved file. */
    private int[] savedLevel(OGFEditor ed, File f, int level) throws Exception {
        // Save writes without asking only when the editor already has a file name, so callers pass
        // the file they opened.
        Gui.done(Gui.menu(ed, "Save"));
        OGFImageSource src = new OGFImageSource(f.getPath());
        return TestData.pixels(src.getImage(level), src.getMipMapWidth(level), src.getMipMapHeight(level));
    }

    @Test
    public void startOpensAtTheConfiguredPlaceWithNoMessage() throws Exception {
        ConfigList cfg = new ConfigList();
        cfg.readFile("OGFEditor.cfg");
        OGFEditor ed = start();
        // The -1 defaults make a missing key fail the comparison instead of passing.
        assertEquals(new Rectangle(cfg.getIntValue("mainWindow.x", -1), cfg.getIntValue("mainWindow.y", -1),
                cfg.getIntValue("mainWindow.width", -1), cfg.getIntValue("mainWindow.height", -1)), ed.getBounds());
        assertNull(Gui.showing(MessageDialog.class));
    }

    @Test
    public void fileNamedByArgumentsOpensEvenSplitAtASpace() throws Exception {
        File spaced = new File(dir, "my textures");
        spaced.mkdir();
        File f = TestData.ogf(new File(spaced, "stone.ogf"), 16, 16, TestData.RED, TestData.GREEN);
        // The path is split at its space into two arguments, and the editor must join them back
        // together.
        OGFEditor ed = start(dir + File.separator + "my", "textures" + File.separator + "stone.ogf");
        assertTrue(ed.getTitle().endsWith(" - stone.ogf"));
        assertEquals(2, levels(ed).size());
        // Disposed first, because Gui.window would otherwise find this frame again.
        ed.dispose();

        ed = start(wall.getPath());
        assertEquals("Acme's OGF Editor - wall.ogf", ed.getTitle());
        assertEquals(List.of("36 x 20", "18 x 10", "9 x 5"), levels(ed));
    }

    @Test
    public void newMakesOneBlankLevelAndRefusesBadSizes() throws Exception {
        OGFEditor ed = start();
        CountDownLatch l = Gui.menu(ed, "New...");
        NewMipMapDialog d = Gui.window(NewMipMapDialog.class);
        List<TextField> size = Gui.all(d, TextField.class);
        // An empty width, a non-numeric height and a zero width; each must give the same message
        // and leave the dialog open.
        String[][] bad = { { "", "8" }, { "16", "x" }, { "0", "8" } };
        for (int i = 0; i < bad.length; i++) {
            size.get(0).setText(bad[i][0]);
            size.get(1).setText(bad[i][1]);
            Gui.press(d, "OK");
            assertEquals("You must enter positive integers for width and height!", Gui.message());
            assertTrue(d.isShowing());
        }
        size.get(0).setText("16");
        size.get(1).setText("8");
        Gui.press(d, "OK");
        // The latch is only waited on now, since the handler returns only once valid sizes close
        // the dialog.
        Gui.done(l);
        assertEquals("Acme's OGF Editor - Untitled", ed.getTitle());
        assertEquals(List.of("16 x 8"), levels(ed));
    }

    @Test
    public void openReadsAllLevelsAndReportsBadOrMissingFiles() throws Exception {
        OGFEditor ed = start();
        CountDownLatch l = Gui.menu(ed, "Open...");
        Gui.file(dir, "wall.ogf");
        Gui.done(l);
        assertEquals(List.of("36 x 20", "18 x 10", "9 x 5"), levels(ed));
        assertTrue(ed.getTitle().endsWith(" - wall.ogf"));

        TestData.write(new File(dir, "text.ogf"), "not an image".getBytes());
        l = Gui.menu(ed, "Open...");
        Gui.file(dir, "text.ogf");
        // The message is read before Gui.done, because the modal box keeps the handler from
        // returning.
        assertEquals("Bad OGF Format", Gui.message());
        Gui.done(l);

        l = Gui.menu(ed, "Open...");
        Gui.file(dir, "missing.ogf");
        assertTrue(Gui.message().startsWith("Could not find file "));
        Gui.done(l);
        // After the failed opens, no levels remain, not even those of the wall.ogf loaded first.
        assertTrue(levels(ed).isEmpty());
    }

    @Test
    public void saveAsWritesEveryLevelAndSaveOfANewImageAsksForAName() throws Exception {
        OGFEditor ed = start(wall.getPath());
        CountDownLatch l = Gui.menu(ed, "Save As...");
        Gui.file(dir, "copy.ogf");
        Gui.done(l);
        OGFImageSource copy = new OGFImageSource(new File(dir, "copy.ogf").getPath());
        assertEquals(3, copy.getNumMipMapLevels());
        assertEquals(36, copy.getMipMapWidth(0));
        assertEquals(20, copy.getMipMapHeight(0));
        // Index 44 is the last of the 9 * 5 = 45 pixels of the smallest level.
        assertEquals(TestData.BLUE, TestData.pixels(copy.getImage(2), 9, 5)[44]);
        assertTrue(ed.getTitle().endsWith(" - copy.ogf"));

        newImage(ed, "4", "2");
        // A new image has no name, so Save opens a file dialog.
        l = Gui.menu(ed, "Save");
        Gui.file(dir, "new.ogf");
        Gui.done(l);
        assertEquals(4, new OGFImageSource(new File(dir, "new.ogf").getPath()).getMipMapWidth(0));
        assertTrue(ed.getTitle().endsWith(" - new.ogf"));
    }

    @Test
    public void exitAsksToSaveChangesThenWritesTheConfig() throws Exception {
        // Exiting rewrites the shipped config, so its bytes are kept for the finally block.
        byte[] shipped = Files.readAllBytes(Paths.get("OGFEditor.cfg"));
        final List<Integer> exits = new ArrayList<Integer>();
        // Records each exit status and throws, so System.exit does not end the test JVM; every
        // other permission is allowed.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission p) {
            }

            public void checkExit(int status) {
                exits.add(status);
                throw new SecurityException("exit trapped by the test");
            }
        });
        try {
            OGFEditor ed = start();
            newImage(ed, "4", "4");

            CountDownLatch l = Gui.menu(ed, "Exit");
            QuestionDialog q = Gui.window(QuestionDialog.class);
            assertEquals("Do you wish to save the changes?", Gui.text(q));
            // Cancel must leave the editor open and skip the exit.
            Gui.press(q, "Cancel");
            Gui.done(l);
            assertTrue(ed.isShowing());

            l = Gui.close(ed);
            Gui.press(Gui.window(QuestionDialog.class), "Yes");
            // Answering Yes and then cancelling the file dialog must also stop the exit.
            Gui.press(Gui.window(FileDialog.class), "Cancel");
            Gui.done(l);
            assertTrue(ed.isShowing());

            l = Gui.close(ed);
            Gui.press(Gui.window(QuestionDialog.class), "Yes");
            // Yes plus a file name saves the image and then exits with status 0.
            Gui.file(dir, "saved.ogf");
            Gui.done(l);
            assertTrue(new File(dir, "saved.ogf").isFile());
            assertEquals(List.of(0), exits);

            ed = start();
            // Gui.move waits until the window system has placed the frame, so the bounds written
            // at exit are these.
            Gui.move(ed, 12, 34, 350, 250);
            l = Gui.menu(ed, "Exit");
            // With no changes, Exit asks no question; it disposes the frame and writes its bounds
            // to the config.
            Gui.done(l);
            assertFalse(ed.isDisplayable());
            assertEquals(List.of(0, 0), exits);
            ConfigList cfg = new ConfigList();
            cfg.readFile("OGFEditor.cfg");
            assertEquals(12, cfg.getIntValue("mainWindow.x", -1));
            assertEquals(34, cfg.getIntValue("mainWindow.y", -1));
            assertEquals(350, cfg.getIntValue("mainWindow.width", -1));
            assertEquals(250, cfg.getIntValue("mainWindow.height", -1));
        } finally {
            System.setSecurityManager(null);
            Files.write(Paths.get("OGFEditor.cfg"), shipped);
        }
    }

    @Test
    public void choiceAndClickSelectTheSameSingleLevel() throws Exception {
        OGFEditor ed = start(wall.getPath());
        select(ed, 2);
        List<ComponentSelector> selectors = Gui.all(ed, ComponentSelector.class);
        // Picking level 2 in the Choice must select only the third selector.
        assertEquals(List.of(false, false, true), List.of(selectors.get(0).isSelected(), selectors.get(1).isSelected(), selectors.get(2).isSelected()));

        final ImageHolder holder = Gui.all(ed, ImageHolder.class).get(1);
        // A button-1 press on the second image holder must select level 1 in both the Choice and
        // the selectors.
        Gui.now(() -> holder.dispatchEvent(new MouseEvent(holder, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_MASK, 1, 1, 1, false)));
        assertEquals(1, Gui.find(ed, Choice.class).getSelectedIndex());
        assertEquals(List.of(false, true, false), List.of(selectors.get(0).isSelected(), selectors.get(1).isSelected(), selectors.get(2).isSelected()));
    }

    @Test
    public void saveMipmapWritesTheSelectedLevelInEachFormat() throws Exception {
        OGFEditor ed = start(wall.getPath());
        select(ed, 1);
        // The Choice order of the save dialog: index 0 bitmap, 1 Targa, 2 OGF.
        String[] ext = { "bmp", "tga", "ogf" };
        for (int format = 0; format < ext.length; format++) {
            CountDownLatch l = Gui.menu(ed, "Save Mipmap...");
            SaveMipMapDialog d = Gui.window(SaveMipMapDialog.class);
            Gui.find(d, Choice.class).select(format);
            // The first round also checks that an empty name and a directory are refused.
            if (format == 0) {
                Gui.press(d, "OK");
                assertEquals("You must enter a file name to save to!", Gui.message());
                Gui.find(d, TextField.class).setText(dir);
                Gui.press(d, "OK");
                assertEquals("You can't specify a directory as the file to save to!", Gui.message());
                // The field is cleared again so that Change... offers its own suggested name.
                Gui.find(d, TextField.class).setText("");
            }
            Gui.press(d, "Change...");
            // Gui.file returns the name the dialog suggested before typing a new one.
            assertEquals("wall_2." + ext[format], Gui.file(dir, "level." + ext[format]));
            Gui.press(d, "OK");
            Gui.done(l);
        }
        BufferedImage bmp = ImageIO.read(new File(dir, "level.bmp"));
        assertEquals(18, bmp.getWidth());
        assertEquals(10, bmp.getHeight());
        assertEquals(TestData.GREEN, bmp.getRGB(17, 9));
        File tga = new File(dir, "level.tga");
        // 18 header bytes plus 2 bytes for each of the 180 pixels, so the editor writes a 16 bpp
        // Targa.
        assertEquals(18 + 2 * 18 * 10, tga.length());
        // Index 179 is the last pixel of the 18 x 10 level.
        assertEquals(TestData.GREEN, TestData.pixels(new TargaImageSource(tga.getPath(), true).getImage(), 18, 10)[179]);
        OGFImageSource ogf = new OGFImageSource(new File(dir, "level.ogf").getPath());
        assertEquals(1, ogf.getNumMipMapLevels());
        assertEquals(18, ogf.getMipMapWidth(0));
        assertEquals(TestData.GREEN, TestData.pixels(ogf.getImage(0), 18, 10)[0]);
    }

    @Test
    public void addMipmapAddsALargerOrSmallerLevelOrNothing() throws Exception {
        OGFEditor ed = start(TestData.ogf(new File(dir, "two.ogf"), 36, 20, TestData.RED, TestData.GREEN).getPath());
        CountDownLatch l = Gui.menu(ed, "Add Mipmap...");
        // Pressing OK with the defaults adds a level twice the size, 72 x 40, at the top and
        // selects it.
        Gui.press(Gui.window(AddMipMapDialog.class), "OK");
        Gui.done(l);
        assertEquals(List.of("72 x 40", "36 x 20", "18 x 10"), levels(ed));
        assertEquals(0, Gui.find(ed, Choice.class).getSelectedIndex());

        l = Gui.menu(ed, "Add Mipmap...");
        AddMipMapDialog d = Gui.window(AddMipMapDialog.class);
        // The second checkbox adds the smaller level instead; the new 9 x 5 goes at the end and is
        // selected.
        Gui.all(d, Checkbox.class).get(1).setState(true);
        Gui.press(d, "OK");
        Gui.done(l);
        assertEquals(List.of("72 x 40", "36 x 20", "18 x 10", "9 x 5"), levels(ed));
        assertEquals(3, Gui.find(ed, Choice.class).getSelectedIndex());

        l = Gui.menu(ed, "Add Mipmap...");
        d = Gui.window(AddMipMapDialog.class);
        // With the 9 x 5 level present, the second checkbox is hidden; Cancel then leaves four
        // levels.
        assertFalse(Gui.all(d, Checkbox.class).get(1).isVisible());
        Gui.press(d, "Cancel");
        Gui.done(l);
        assertTrue(d.wasCancelled());

        l = Gui.menu(ed, "Add Mipmap...");
        d = Gui.window(AddMipMapDialog.class);
        // Closing the dialog's window counts as a cancel and disposes it.
        Gui.close(d);
        Gui.done(l);
        assertTrue(d.wasCancelled());
        assertFalse(d.isDisplayable());
        assertEquals(4, levels(ed).size());
    }

    @Test
    public void deleteMipmapTakesOnlyTheLargestOrSmallestAndNeverTheLast() throws Exception {
        OGFEditor ed = start(wall.getPath());
        select(ed, 1);
        // A middle level is refused with a message and no question.
        assertEquals("You can only delete the biggest or smallest mipmap!", refused(ed, "Delete Mipmap..."));

        select(ed, 2);
        CountDownLatch l = Gui.menu(ed, "Delete Mipmap...");
        QuestionDialog q = Gui.window(QuestionDialog.class);
        assertEquals("Are you sure you wish to delete the 9 x 5 mipmap?", Gui.text(q));
        Gui.press(q, "No");
        Gui.done(l);
        assertEquals(3, levels(ed).size());

        l = Gui.menu(ed, "Delete Mipmap...");
        Gui.press(Gui.window(QuestionDialog.class), "Yes");
        Gui.done(l);
        assertEquals(List.of("36 x 20", "18 x 10"), levels(ed));

        l = Gui.menu(ed, "Delete Mipmap...");
        Gui.press(Gui.window(QuestionDialog.class), "Yes");
        Gui.done(l);
        // Deleting the smallest level twice leaves only the 18 x 10 level.
        assertEquals(List.of("18 x 10"), levels(ed));
        assertEquals("You can't delete the last mipmap!", refused(ed, "Delete Mipmap..."));
    }

    @Test
    public void replaceMipmapTakesAPalettedBitmapWithTransparencyAndScaling() throws Exception {
        int[] index = new int[18 * 10];
        java.util.Arrays.fill(index, 1);
        index[0] = 0;
        // An 18 x 10 8-bit bitmap: pixel 0 black, all others yellow.
        TestData.bmp(new File(dir, "paint.bmp"), 8, 18, 10, new int[] { 0x000000, 0xFFFF00 }, index);
        OGFEditor ed = start(wall.getPath());
        select(ed, 1);
        CountDownLatch l = Gui.menu(ed, "Replace Mipmap...");
        ReplaceMipMapDialog d = Gui.window(ReplaceMipMapDialog.class);
        Gui.press(d, "OK");
        assertEquals("You did not specify a valid image to replace with!", Gui.message());
        Gui.press(d, "Browse...");
        Gui.file(dir, "paint.bmp");
        // "from Black" makes black pixels transparent, so the saved pixel 0 must have alpha 0.
        Gui.find(d, Choice.class).select("from Black");
        Gui.press(d, "OK");
        Gui.done(l);
        int[] level = savedLevel(ed, wall, 1);
        assertEquals(0, level[0] >>> 24);
        // Index 179 is the last pixel, opaque yellow, because the bitmap matches the 18 x 10
        // level.
        assertEquals(0xFFFFFF00, level[179]);

        select(ed, 2);
        l = Gui.menu(ed, "Replace Mipmap...");
        d = Gui.window(ReplaceMipMapDialog.class);
        Gui.press(d, "Browse...");
        Gui.file(dir, "paint.bmp");
        Gui.now(() -> { }); // lets the Browse... handler finish measuring the image
        assertTrue(Gui.text(d).contains("Image Size: 18 x 10"));
        Gui.press(d, "OK");
        Gui.done(l);
        // The 18 x 10 bitmap is scaled down into the 9 x 5 level, whose last pixel, index 44, must
        // be yellow.
        level = savedLevel(ed, wall, 2);
        assertEquals(0xFFFFFF00, level[44]);
    }

    @Test
    public void generateMipmapScalesAWiderLevelButNotForTheWidest() throws Exception {
        OGFEditor ed = start(wall.getPath());
        // After opening, the largest level is selected, and it cannot be generated.
        assertEquals("You cannot create a mipmap for the largest image!", refused(ed, "Generate Mipmap..."));

        select(ed, 2);
        CountDownLatch l = Gui.menu(ed, "Generate Mipmap...");
        GenerateMipMapDialog d = Gui.window(GenerateMipMapDialog.class);
        Choice from = Gui.all(d, Choice.class).get(0);
        // The source Choice lists only the levels larger than the selected one.
        assertEquals(List.of("36 x 20", "18 x 10"), List.of(from.getItem(0), from.getItem(1)));
        Gui.press(d, "OK");
        Gui.done(l);
        int[] level = savedLevel(ed, wall, 2);
        // Made from the red 36 x 20 level, so the first and last pixels of the 9 x 5 result are
        // red.
        assertEquals(TestData.RED, level[0]);
        assertEquals(TestData.RED, level[44]);
    }

    @Test
    public void aboutShowsTheVersionAndMemoryAndCloses() throws Exception {
        OGFEditor ed = start();
        Gui.done(Gui.menu(ed, "About..."));
        OGFEditAboutDialog d = Gui.window(OGFEditAboutDialog.class);
        String text = Gui.text(d);
        // The memory figures vary, so only their form is matched.
        assertTrue(text, text.matches("Acme's OGF Editor version 1.03 Free Memory: \\d+ bytes Total Memory: \\d+ bytes"));
        Gui.done(Gui.press(d, "OK"));
        assertFalse(d.isDisplayable());

        Gui.done(Gui.menu(ed, "About..."));
        d = Gui.window(OGFEditAboutDialog.class);
        // The close box must dispose the dialog just as OK does.
        Gui.done(Gui.close(d));
        assertFalse(d.isDisplayable());
    }

    @Test
    public void viewerReadsAndWritesTheHostsConfigAndReportsTheClose() throws Exception {
        ConfigList cfg = new ConfigList();
        cfg.setIntValue("mainWindow.x", 30);
        cfg.setIntValue("mainWindow.y", 40);
        cfg.setIntValue("mainWindow.width", 420);
        cfg.setIntValue("mainWindow.height", 310);
        // The config lives in the temporary folder, and directory.base points the viewer at it
        // instead of the working directory.
        cfg.writeFile(new File(dir, "OGFEditor.cfg").getPath());
        final Hashtable properties = new Hashtable();
        properties.put("directory.base", dir);
        final List<Object> finished = new ArrayList<Object>();
        ViewerMonitor monitor = new ViewerMonitor() {
            public void finished(int status, String msg) {
                finished.add(status);
                finished.add(msg);
            }

            public Hashtable getProperties() {
                return properties;
            }
        };

        // The first argument is the file to open; finished must later report it back.
        OGFEditApp.getFileViewer().execute(wall.getPath(), "wall.ogf", monitor);
        OGFEditor ed = Gui.window(OGFEditor.class);
        assertEquals(new Rectangle(30, 40, 420, 310), ed.getBounds());
        assertEquals(3, levels(ed).size());
        Gui.move(ed, 50, 60, 420, 310);
        Gui.done(Gui.close(ed));
        // Closing the frame calls finished once, with status 0 and the path given to execute.
        assertEquals(List.of(0, wall.getPath()), finished);
        cfg = new ConfigList();
        cfg.readFile(new File(dir, "OGFEditor.cfg").getPath());
        // The moved x position is written to the host's config file.
        assertEquals(50, cfg.getIntValue("mainWindow.x", -1));
    }
}
