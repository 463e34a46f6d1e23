/*
 * JUnit tests that drive the settings list, the file and byte helpers, the two image filters, the
 * message and question dialogs and a selectable image component, checking each result with
 * assertions. Inputs are built in a per-test temporary folder or with TestData. Dialogs are found,
 * answered and awaited through the Gui helper, whose press, close and later calls hand back
 * latches that Gui.done waits on. closeWindows runs after every test so that windows left open by
 * one test do not reach the next.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pr.components.ComponentSelector;
import pr.components.ImageHolder;
import pr.configList.ConfigFileNotFoundException;
import pr.configList.ConfigList;
import pr.dialogs.MessageDialog;
import pr.dialogs.QuestionDialog;
import pr.image.OpaqueFilter;
import pr.image.TransparencyFilter;
import pr.utils.GUIUtils;
import pr.utils.PRUtils;

/**
 * The settings list, the utilities, the filters, the dialogs and the components the jobs rest on.
 */
public class PartsTest {
    /**
     * Gives each test a fresh, empty folder, which the temporary-name check relies on, since only
     * the files a test creates exist there.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void closeWindows() throws Exception {
        Gui.disposeAll();
    }

    @Test
    public void configListKeepsTypedValuesWithDefaultsAndTheLastOccurrence() throws Exception {
        String f = new File(tmp.getRoot(), "a.cfg").getPath();
        ConfigList list = new ConfigList();
        list.setValue("name", "w\u00e4ll");
        list.setIntValue("size", 64);
        list.setBooleanValue("on", true);
        list.setValue("bad", "x1");
        list.setValue("Size", "128");
        ConfigList copy = list.copy();
        copy.setValue("name", "stone");
        list.writeFile(f);

        ConfigList read = new ConfigList();
        read.readFile(f);
        // Four keys, not five: "Size" replaced "size", so keys match without regard to case, which
        // also lets "NAME" find "name".
        assertEquals(4, read.getKeys().length);
        // The non-ASCII value survives the write and read round trip.
        assertEquals("w\u00e4ll", read.getValue("NAME"));
        // 128 comes from the later "Size" write, not from the earlier 64.
        assertEquals(128, read.getIntValue("size", 0));
        assertTrue(read.getBooleanValue("on", false));
        // "x1" parses as neither an int nor a boolean, so both typed getters fall back to their
        // defaults.
        assertEquals(7, read.getIntValue("bad", 7));
        assertTrue(read.getBooleanValue("bad", true));
        assertEquals("none", read.getValue("missing", "none"));
        // The copy is independent: renaming in it did not change the list that was written, which
        // still read back "wäll".
        assertEquals("stone", copy.getValue("name"));

        // Raw format: a key line followed by its value line, CRLF separated; "k" appears twice and
        // the later value 2 wins, while "odd" has no value line.
        TestData.write(new File(f), "k\r\n1\r\nk\r\n2\r\nodd\r\n".getBytes());
        read = new ConfigList();
        read.readFile(f);
        assertEquals(2, read.getIntValue("k", 0));
        // A trailing key with no value line gives null from the copy.
        assertNull(read.copy().getValue("odd"));
        read.writeFile(f);
        read = new ConfigList();
        read.readFile(f);
        // Writing the list back and rereading it turns that missing value into an empty string.
        assertEquals("", read.getValue("odd"));
        try {
            read.readFile(f + ".missing");
            fail();
        } catch (ConfigFileNotFoundException e) {
        }
    }

    @Test
    public void fileNameHelpers() {
        // Only the suffix after the last dot is removed, and the directory part stays; a name with
        // no dot comes back unchanged.
        assertEquals("dir/a.tar", PRUtils.stripExtension("dir/a.tar.gz"));
        assertEquals("readme", PRUtils.stripExtension("readme"));
        assertEquals("a.ogf", PRUtils.stripPath("dir" + File.separator + "a.ogf"));
        assertEquals("gz", PRUtils.getExtension("a.tar.gz"));
        assertEquals("", PRUtils.getExtension("readme"));
        // find compares without regard to case and answers the index; an empty array gives -1.
        assertEquals(1, PRUtils.find(new String[] { "a", "PR0.TMP" }, "pr0.tmp"));
        assertEquals(-1, PRUtils.find(new String[0], "a"));
        // Everything from the first NUL character on is dropped.
        assertEquals("ab", PRUtils.stripNull("ab\0cd"));
    }

    @Test
    public void copyFileAndTemporaryNames() throws Exception {
        File src = TestData.write(tmp.newFile("src"), "0123456789".getBytes());
        File dst = TestData.write(tmp.newFile("dst"), "a much longer old file".getBytes());
        // The source's 10 bytes copied in chunks of 4 (4, 4, 2) leave exactly those bytes, so the
        // longer old content is cut off.
        PRUtils.copyFile(src.getPath(), dst.getPath(), 4);
        assertEquals("0123456789", new String(Files.readAllBytes(dst.toPath())));
        // A buffer size of 0 still copies the whole file.
        PRUtils.copyFile(src.getPath(), dst.getPath(), 0);
        assertEquals("0123456789", new String(Files.readAllBytes(dst.toPath())));
        try {
            PRUtils.copyFile(src.getPath() + ".missing", dst.getPath(), 4);
            fail();
        } catch (FileNotFoundException e) {
        }
        // A failed copy from a missing source leaves the destination untouched.
        assertEquals("0123456789", new String(Files.readAllBytes(dst.toPath())));
        // Copying a file onto itself keeps its content.
        PRUtils.copyFile(src.getPath(), src.getPath(), 4);
        assertEquals("0123456789", new String(Files.readAllBytes(src.toPath())));
        RandomAccessFile in = new RandomAccessFile(src, "r"), out = new RandomAccessFile(dst, "rw");
        try {
            // With these arguments on the 10-byte source, copyData is expected to throw
            // EOFException.
            PRUtils.copyData(in, out, 6, 8, 0, 4);
            fail();
        } catch (EOFException e) {
        }
        in.close();
        out.close();

        // A lowercase "pr0.tmp" still counts as taken, so number 0 is skipped and PR1.tmp is
        // offered.
        tmp.newFile("pr0.tmp");
        assertEquals(new File(tmp.getRoot(), "PR1.tmp").getPath(), PRUtils.getTempFileName(tmp.getRoot().getPath()));
        // A path that is a file rather than a directory yields null.
        assertNull(PRUtils.getTempFileName(src.getPath()));
        // After this, the no-argument form uses the same folder and gives the same name.
        PRUtils.setTempFileDirectory(tmp.getRoot().getPath());
        assertEquals(new File(tmp.getRoot(), "PR1.tmp").getPath(), PRUtils.getTempFileName());
    }

    @Test
    public void byteAndIntHelpers() {
        // convInt reverses the byte order: 12 34 56 78 becomes 78 56 34 12, and F0 00 00 00
        // becomes 00 00 00 F0.
        assertEquals(0x78563412, PRUtils.convInt(0x12345678));
        assertEquals(0x000000F0, PRUtils.convInt(0xF0000000));
        // The byte -1 reads as 255, while a positive byte keeps its value.
        assertEquals(255, PRUtils.unsignByte((byte) -1));
        assertEquals(5, PRUtils.unsignByte((byte) 5));
    }

    @Test
    public void messageBoxesAndCentring() throws Exception {
        Frame f = new Frame("parent");
        f.setBounds(100, 100, 400, 300);
        GUIUtils.msgBox(f, "Hello there", "Title");
        // msgBox shows a MessageDialog whose title and text are the arguments, found here among
        // the open windows.
        MessageDialog d = Gui.window(MessageDialog.class);
        assertEquals("Title", d.getTitle());
        assertEquals("Hello there", Gui.text(d));

        Window w = new Window(f);
        w.setSize(200, 100);
        // The parent spans 100..500 by 100..400, centre (300, 250); a 200 by 100 window is centred
        // there at (200, 200).
        GUIUtils.centerWindow(w, GUIUtils.CENTER_PARENT);
        assertEquals(new java.awt.Point(200, 200), w.getLocation());
        // Without a mode the window is centred on the screen: half the screen size less half the
        // window size.
        GUIUtils.centerWindow(w);
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        assertEquals(new java.awt.Point(screen.width / 2 - 100, screen.height / 2 - 50), w.getLocation());
    }

    /**
     * Runs a single-row image made from argb through the filter and grabs the resulting ARGB
     * pixels.
     */
    private static int[] filtered(ImageFilter filter, int[] argb) throws Exception {
        Image im = TestData.image(argb.length, 1, argb);
        im = Toolkit.getDefaultToolkit().createImage(new FilteredImageSource(im.getSource(), filter));
        return TestData.pixels(im, argb.length, 1);
    }

    @Test
    public void filtersMakeImagesOpaqueOrOneColourTransparent() throws Exception {
        // A fully transparent pixel, a half-transparent white one and an opaque red one.
        int[] argb = { 0x00123456, 0x80FFFFFF, TestData.RED };
        // OpaqueFilter sets alpha to FF and keeps RGB, even for the fully transparent pixel.
        assertArrayEquals(new int[] { 0xFF123456, 0xFFFFFFFF, TestData.RED }, filtered(new OpaqueFilter(), argb));
        // Only the white pixel loses its alpha; the others pass unchanged, including the one that
        // was already transparent.
        int[] clear = filtered(new TransparencyFilter(Color.white), argb);
        assertEquals(0x00123456, clear[0]);
        assertEquals(0, clear[1] >>> 24);
        assertEquals(TestData.RED, clear[2]);

        // palette index 1 is black, index 0 yellow
        IndexColorModel palette = new IndexColorModel(8, 2, new byte[] { -1, 0 }, new byte[] { -1, 0 }, new byte[2]);
        // The two pixels are black, then yellow.
        Image indexed = Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(2, 1, palette, new int[] { 1, 0 }, 0, 2));
        indexed = Toolkit.getDefaultToolkit().createImage(new FilteredImageSource(indexed.getSource(), new TransparencyFilter(Color.black)));
        // Through the palette, the black pixel comes back as 0 and the yellow one stays opaque.
        assertArrayEquals(new int[] { 0, 0xFFFFFF00 }, TestData.pixels(indexed, 2, 1));
    }

    @Test
    public void messageDialogTellsItsCloseListeners() throws Exception {
        final List<Object> told = new ArrayList<Object>();
        // The first pass closes with the OK button and the second with the close box; both must
        // dispose the dialog and notify the listener.
        for (int i = 0; i < 2; i++) {
            MessageDialog d = new MessageDialog(new Frame(), "Title", "Text");
            d.addCloseListener((dialog, result) -> {
                told.add(dialog);
                told.add(result);
            });
            d.show();
            Gui.done(i == 0 ? Gui.press(d, "OK") : Gui.close(d));
            assertFalse(d.isDisplayable());
            // Each pass appends two entries, so pass i is at 2i and 2i+1: the dialog itself and a
            // null result.
            assertSame(d, told.get(2 * i));
            assertNull(told.get(2 * i + 1));
        }
    }

    /** Shows a question, answers it with the button or, with null, the close box. */
    private static int answer(int type, String button) throws Exception {
        final QuestionDialog q = new QuestionDialog(new Frame(), "Sure?", "Question", type);
        // show runs through Gui.later and its latch is awaited only after the answer, so the
        // answer is given while show is still running.
        CountDownLatch shown = Gui.later(() -> q.show());
        // Waits until the question is on screen before answering it.
        Gui.window(QuestionDialog.class);
        if (button == null) Gui.close(q); else Gui.press(q, button);
        Gui.done(shown);
        return q.getResult();
    }

    @Test
    public void questionDialogAnswersAndItsCloseBox() throws Exception {
        // Closing a yes/no question counts as No; closing a yes/no/cancel question counts as
        // Cancel.
        assertEquals(QuestionDialog.ANS_YES, answer(QuestionDialog.TYPE_YESNO, "Yes"));
        assertEquals(QuestionDialog.ANS_NO, answer(QuestionDialog.TYPE_YESNO, null));
        assertEquals(QuestionDialog.ANS_CANCEL, answer(QuestionDialog.TYPE_YESNOCANCEL, "Cancel"));
        assertEquals(QuestionDialog.ANS_CANCEL, answer(QuestionDialog.TYPE_YESNOCANCEL, null));
    }

    @Test
    public void componentSelectorIsSelectedByAPressOnItsImage() throws Exception {
        ComponentSelector selector = new ComponentSelector(2);
        final ImageHolder holder = new ImageHolder(TestData.image(6, 4, new int[24]));
        selector.add(holder);
        final List<ItemEvent> events = new ArrayList<ItemEvent>();
        selector.addItemListener(e -> events.add(e));
        // The holder's preferred size is the 6 by 4 image size.
        assertEquals(new Dimension(6, 4), holder.getPreferredSize());

        for (int i = 0; i < 2; i++) {
            holder.dispatchEvent(new MouseEvent(holder, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_MASK, 1, 1, 1, false));
        }
        // Two left presses give only one SELECTED event, so pressing an already selected selector
        // sends nothing.
        assertEquals(1, events.size());
        assertEquals(ItemEvent.SELECTED, events.get(0).getStateChange());
        // The event's item is the selector itself.
        assertSame(selector, events.get(0).getItem());
        assertTrue(selector.isSelected());
        assertArrayEquals(new Object[] { selector }, selector.getSelectedObjects());

        // Neither the right-button press nor setState(false) adds an event, as the count stays at
        // 1.
        holder.dispatchEvent(new MouseEvent(holder, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_MASK, 1, 1, 1, false));
        selector.setState(false);
        assertFalse(selector.isSelected());
        assertEquals(1, events.size());
    }
}
