/*
 * Exercises the wizard toolkit: WizardButtonPanel's enable flags per page, WizardFrame stepping
 * through IWizardPanel pages with their callbacks in order, SplashPanel loading a JPEG, and
 * WindowCloser's exit confirmation. The two tests that open windows are skipped when no display is
 * available.
 */
package com.vallaza.amplatform.swing.wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.vallaza.amplatform.swing.splashscreen.SplashPanel;
import com.vallaza.amplatform.swingutil.WindowCloser;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WizardTest {

    /** Cancel, Back, Next, Finish enabled flags */
    private static String states(WizardButtonPanel p) {
        StringBuilder s = new StringBuilder();
        // Each component gives '1' when enabled and '0' otherwise. The string's positions
        // therefore follow the order in which the panel holds its components, so four buttons give
        // four characters such as "1010".
        for (Component c : p.getComponents())
            s.append(c.isEnabled() ? '1' : '0');
        return s.toString();
    }

    @Test
    void buttonsFollowThePageAndState() {
        // Built with no frame (null), the panel can be checked without opening a window.
        WizardButtonPanel p = new WizardButtonPanel(null, WizardFrame.WIZARD_FINISH_BUTTON, 0, true);
        // The arguments are the button state, the current page index and the page count, so index
        // 1 of 2 below is the last page.
        p.activateButtons(WizardButtonPanel.BUTTON_STATE_NEXT, 0, 2);
        assertEquals("1010", states(p));   // first page: no Back, Finish only on the last page
        p.activateButtons(WizardButtonPanel.BUTTON_STATE_COMPLETE, 1, 2);
        assertEquals("1101", states(p));   // last page: Back and Finish, no Next
    }

    /**
     * Records every callback into the shared log, tagged with the component name, so the order in
     * which WizardFrame calls them can be checked. preRun and run return 1, and pageChange lets
     * every move through.
     */
    static class Page extends JPanel implements IWizardPanel {
        final List<String> log;
        Page(List<String> log) { this.log = log; }
        public int initialize(WizardFrame wiz) { log.add("init " + getName()); return WIZARDPAGE_INIT_OK; }
        public void display() { }
        public int preRun() { return 1; }
        public int run() { log.add("run " + getName()); return 1; }
        public boolean pageChange(int event, int direction, int cur, int max) { log.add("change " + event + " on " + cur); return true; }
        public void globalCancel() { log.add("cancel " + getName()); }
    }

    @Test
    void stepsThroughItsPanels() {
        assumeFalse(GraphicsEnvironment.isHeadless(), "a wizard window needs a display");
        List<String> log = new ArrayList<String>();
        Page a = new Page(log), b = new Page(log);
        a.setName("a");
        b.setName("b");
        WizardFrame wiz = new WizardFrame(new JPanel[] { a, b }, 0, WizardFrame.WIZARD_FINISH_BUTTON);
        wiz.pageChangeCallback(WizardButtonPanel.BUTTON_COMMAND_NEXT);
        assertEquals(1, wiz.getPageNumber());
        wiz.pageChangeCallback(WizardButtonPanel.BUTTON_COMMAND_FINISH);
        // The log fixes the order: each page is initialised and run before its pageChange fires.
        // Event 4 is Next on page 0 and event 8 is Finish on page 1, and no globalCancel appears.
        assertEquals(List.of("init a", "run a", "change 4 on 0", "init b", "run b", "change 8 on 1"), log);
        // Finish disposes the frame, so it is no longer displayable.
        assertFalse(wiz.isDisplayable());
    }

    @Test
    void splashShowsAJpegAndLeavesAMissingFileBlank(@TempDir Path tmp) throws Exception {
        File jpg = tmp.resolve("splash.jpg").toFile();
        // A 40x20 image written as a real JPEG gives a file whose size openImage must report back
        // as the preferred size.
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
        SplashPanel splash = new SplashPanel();
        // A missing file makes openImage return false and leaves no image loaded.
        assertFalse(splash.openImage(tmp.resolve("none.jpg").toFile()));
        assertNull(splash.getBufferedImage());
        assertTrue(splash.openImage(jpg));
        assertEquals(new Dimension(40, 20), splash.getPreferredSize());
    }

    @Test
    void exitConfirmationClosesTheWindowOnOk() {
        assumeFalse(GraphicsEnvironment.isHeadless(), "a message box needs a display");
        JDialog win = new JDialog();
        win.pack();
        Object[] asked = new Object[1];
        // Swing Timer actions run on the event dispatch thread, so they keep firing while
        // handleWindowClose waits on the modal message box.
        Timer ok = new Timer(100, null);
        ok.addActionListener(e -> {   // answers the message box once it shows
            for (Window w : Window.getWindows())
                if (w != win && w instanceof JDialog && w.isShowing()) {
                    ok.stop();
                    JOptionPane box = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
                    asked[0] = box.getMessage();
                    // Setting the option pane's value to "Ok" closes the box as if that option
                    // were chosen. The message is kept for the check below.
                    box.setValue("Ok");
                }
        });
        ok.start();
        new WindowCloser().handleWindowClose(win);
        assertEquals("Do you really want to exit the installation?", asked[0]);
        // The window is disposed only after the Ok answer.
        assertFalse(win.isDisplayable());
    }
}
