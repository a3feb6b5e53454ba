import java.awt.BorderLayout;
import java.io.File;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import com.vallaza.amplatform.swing.splashscreen.SplashPanel;
import com.vallaza.amplatform.swing.wizard.IWizardPanel;
import com.vallaza.amplatform.swing.wizard.WizardButtonPanel;
import com.vallaza.amplatform.swing.wizard.WizardFrame;
import com.vallaza.amplatform.swingutil.MessageBox;
import com.vallaza.amplatform.swingutil.WindowCloser;

/**
 * A two-page wizard: page 1 shows the splash image (a blank placeholder when the file is missing),
 * page 2 asks for a folder. Cancel or the title bar's close asks WindowCloser's exit question;
 * Finish asks a MessageBox question. Needs a display.
 *
 * Usage: SwingWizardExample [splash-image]
 */
public class SwingWizardExample {

    /** One wizard page: the panel steps the wizard's buttons and answers its page changes. */
    static class Page extends JPanel implements IWizardPanel {
        private final int readyState;
        WizardFrame wizard;

        Page(int readyState) {
            super(new BorderLayout());
            this.readyState = readyState;
        }

        public int initialize(WizardFrame wiz) { wizard = wiz; return WIZARDPAGE_INIT_OK; }
        public void display() { }
        public int preRun() { return 1; }
        public int run() { wizard.setStateCallback(readyState); return 1; }
        public void globalCancel() { System.out.println("globalCancel on " + getName()); }

        public boolean pageChange(int event, int direction, int curpage, int maxpages) {
            System.out.println("pageChange event=" + event + " direction=" + direction + " page=" + curpage + "/" + maxpages);
            if (event == WizardButtonPanel.BUTTON_COMMAND_QUIT) {
                new WindowCloser().handleWindowClose(wizard);   // "Do you really want to exit the installation?"
                return !wizard.isDisplayable();                 // Ok closed the wizard; Cancel keeps it
            }
            if (event == WizardButtonPanel.BUTTON_COMMAND_FINISH)
                return MessageBox.showQuestionDialog(wizard, "Finish", "Install into the folder given?", MessageBox.MB_YESNO);
            return true;
        }
    }

    public static void main(String[] args) {
        Page welcome = new Page(WizardFrame.WIZARD_STATE_NEXT);
        welcome.setName("welcome");
        SplashPanel splash = new SplashPanel();
        File art = new File(args.length > 0 ? args[0] : "splash.jpg");
        System.out.println("splash image " + art + (splash.openImage(art) ? " shown" : " missing: blank placeholder"));
        welcome.add(splash, BorderLayout.CENTER);
        welcome.add(new JLabel("Welcome. Press Next to go on."), BorderLayout.SOUTH);

        Page folder = new Page(WizardFrame.WIZARD_STATE_COMPLETE);
        folder.setName("folder");
        JTextField dir = new JTextField("/opt/product");
        folder.add(new JLabel("Installation folder:"), BorderLayout.NORTH);
        folder.add(dir, BorderLayout.SOUTH);

        WizardFrame wizard = new WizardFrame(new JPanel[] { welcome, folder }, 0,
                WizardFrame.WIZARD_FINISH_BUTTON, "Example wizard");
        wizard.setLocationRelativeTo(null);
        wizard.setVisible(true);   // modal: returns when the wizard is closed
        System.out.println("wizard closed on page " + wizard.getPageNumber() + ", folder " + dir.getText());
        System.exit(0);
    }
}
