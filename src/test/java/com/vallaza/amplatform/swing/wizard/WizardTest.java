package com.vallaza.amplatform.swing.wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

class WizardTest {

    /** Cancel, Back, Next, Finish enabled flags */
    private static String states(WizardButtonPanel p) {
        StringBuilder s = new StringBuilder();
        for (Component c : p.getComponents())
            s.append(c.isEnabled() ? '1' : '0');
        return s.toString();
    }

    @Test
    void buttonsFollowThePageAndState() {
        WizardButtonPanel p = new WizardButtonPanel(null, WizardFrame.WIZARD_FINISH_BUTTON, 0, true);
        p.activateButtons(WizardButtonPanel.BUTTON_STATE_NEXT, 0, 2);
        assertEquals("1010", states(p));   // first page: no Back, Finish only on the last page
        p.activateButtons(WizardButtonPanel.BUTTON_STATE_COMPLETE, 1, 2);
        assertEquals("1101", states(p));   // last page: Back and Finish, no Next
    }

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
        assertEquals(List.of("init a", "run a", "change 4 on 0", "init b", "run b", "change 8 on 1"), log);
        assertFalse(wiz.isDisplayable());
    }
}
