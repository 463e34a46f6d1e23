import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Robot;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import pr.dialogs.MessageDialog;

/**
 * Drives the program's windows as a user would: menu items and buttons are fired on the event
 * thread, dialogs are waited for and answered.
 */
class Gui {
    static final long TIMEOUT = 10000;

    /** Runs r on the event thread without waiting for it, so a modal dialog it opens can be answered. */
    static CountDownLatch later(final Runnable r) {
        final CountDownLatch done = new CountDownLatch(1);
        EventQueue.invokeLater(() -> {
            try {
                r.run();
            } finally {
                done.countDown();
            }
        });
        return done;
    }

    static void now(Runnable r) throws Exception {
        EventQueue.invokeAndWait(r);
    }

    static void done(CountDownLatch latch) throws InterruptedException {
        assertTrue("event handler did not return", latch.await(TIMEOUT, TimeUnit.MILLISECONDS));
    }

    /** Fires an enabled menu item of the frame, found by its label. */
    static CountDownLatch menu(Frame f, String label) {
        MenuBar bar = f.getMenuBar();
        for (int m = 0; m < bar.getMenuCount(); m++) {
            Menu menu = bar.getMenu(m);
            for (int i = 0; i < menu.getItemCount(); i++) {
                final MenuItem item = menu.getItem(i);
                if (item.getLabel().equals(label)) {
                    assertTrue(label + " is disabled", menu.isEnabled() && item.isEnabled());
                    return later(() -> item.dispatchEvent(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, label)));
                }
            }
        }
        throw new AssertionError("no menu item " + label);
    }

    static CountDownLatch press(Container c, String label) {
        for (final Button b : all(c, Button.class)) {
            if (b.getLabel().equals(label))
                return later(() -> b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, label)));
        }
        throw new AssertionError("no button " + label);
    }

    /** Moves a window once the window system is done placing it, and waits until that is done too. */
    static void move(final Window w, final int x, final int y, final int width, final int height) throws Exception {
        Robot robot = new Robot();
        robot.waitForIdle();
        now(() -> w.setBounds(x, y, width, height));
        robot.waitForIdle();
    }

    /** The window's close box. */
    static CountDownLatch close(final Window w) {
        return later(() -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
    }

    static <T extends Window> T showing(Class<T> type) {
        Window[] windows = Window.getWindows();
        for (int i = 0; i < windows.length; i++) {
            if (type.isInstance(windows[i]) && windows[i].isShowing()) return type.cast(windows[i]);
        }
        return null;
    }

    static <T extends Window> T window(Class<T> type) throws InterruptedException {
        long end = System.currentTimeMillis() + TIMEOUT;
        while (System.currentTimeMillis() < end) {
            T w = showing(type);
            if (w != null) return w;
            Thread.sleep(20);
        }
        throw new AssertionError("no " + type.getName() + " shown");
    }

    /**
     * Waits for a message box, returns its text and closes it with OK. The OK goes through the event
     * queue, as a click does, so a box that a modal dialog blocks does not take it.
     */
    static String message() throws Exception {
        MessageDialog d = window(MessageDialog.class);
        String text = text(d);
        Button ok = find(d, Button.class);
        Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new ActionEvent(ok, ActionEvent.ACTION_PERFORMED, "OK"));
        long end = System.currentTimeMillis() + TIMEOUT;
        while (d.isDisplayable() && System.currentTimeMillis() < end) Thread.sleep(20);
        assertFalse("the message box took no OK", d.isDisplayable());
        return text;
    }

    /** Types dir/name into the next file dialog and presses Enter; returns the name it suggested. */
    static String file(String dir, String name) throws Exception {
        final FileDialog fd = window(FileDialog.class);
        final String path = new java.io.File(dir, name).getPath();
        final String[] suggested = new String[1];
        now(() -> {
            suggested[0] = fd.getFile();
            List<TextField> fields = all(fd, TextField.class);
            TextField selection = fields.get(fields.size() - 1);
            selection.setText(path);
            selection.dispatchEvent(new ActionEvent(selection, ActionEvent.ACTION_PERFORMED, path));
        });
        return suggested[0];
    }

    static String text(Container c) {
        StringBuffer sb = new StringBuffer();
        for (Label l : all(c, Label.class)) sb.append(sb.length() > 0 ? " " : "").append(l.getText());
        return sb.toString();
    }

    static <T extends Component> List<T> all(Container c, Class<T> type) {
        List<T> found = new ArrayList<T>();
        Component[] comps = c.getComponents();
        for (int i = 0; i < comps.length; i++) {
            if (type.isInstance(comps[i])) found.add(type.cast(comps[i]));
            if (comps[i] instanceof Container) found.addAll(all((Container) comps[i], type));
        }
        return found;
    }

    static <T extends Component> T find(Container c, Class<T> type) {
        List<T> found = all(c, type);
        if (found.isEmpty()) fail("no " + type.getName());
        return found.get(0);
    }

    static void disposeAll() throws Exception {
        now(() -> {
            Window[] windows = Window.getWindows();
            for (int i = 0; i < windows.length; i++) windows[i].dispose();
        });
    }
}
