package com.vallaza.amplatform.swing.wizard;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRootPane;

/**
 *  A simple button panel for the wizard. This manager class is also the workhorse
 *  glue logic behind the wizard activity.  Both Local and Global action states
 *  are processed from here.
 */
public class WizardButtonPanel extends JPanel implements ActionListener
{
    private final static int BUTTON_HEIGHT = 22;
    private final static int BUTTON_WIDTH  = 70;

/**
 * Do nothing return state from the wizard manager
 */
    public final static int BUTTON_COMMAND_NOOP      = 0x00;

/**
 * Quit the wizard return state from the wizard manager
 */
    public final static int BUTTON_COMMAND_QUIT      = 0x01;

/**
 * Back-up one panel return state from the wizard manager
 */
    public final static int BUTTON_COMMAND_BACK      = 0x02;

/**
 * Forward one panel return state from the wizard manager
 */
    public final static int BUTTON_COMMAND_NEXT      = 0x04;

/**
 * Finish the wizard return state from the wizard manager
 */
    public final static int BUTTON_COMMAND_FINISH    = 0x08;

/**
 * Wizard buttons frozen (used for busy panels)
 */
    public final static int BUTTON_STATE_FREEZE      = 0x00;

/**
 * Wizard buttons blocked (used for prompt panels)
 */
    public final static int BUTTON_STATE_BLOCK       = 0x01;

/**
 * Wizard panel in waiting state (used for prompt panels)
 */
    public final static int BUTTON_STATE_WAIT        = 0x03;

/**
 * Wizard panel ready to continue state (used for prompt panels)
 */
    public final static int BUTTON_STATE_NEXT        = 0x07;

/**
 * Wizard panel runs non-blocked (used for busy panels)
 */
    public final static int BUTTON_STATE_NOWAIT      = 0x11;

/**
 * Wizard panel done (used for busy panels)
 */
    public final static int BUTTON_STATE_COMPLETE    = 0x15;

/**
 * Wizard panel done with early finish (used for busy panels)
 */
    public final static int BUTTON_STATE_COMPLETE_FINISH_ONLY = 0x19;

    private String      commandQuit    = "Cancel";
    private String      commandBack    = "< Back";
    private String      commandNext    = "Next >";
    private String      commandFinish  = "Finish";
    private Font        buttonFont     = null;
    
    private int         options;            /* copy of startup options    */
    private int         minPageNumber;      /* the minimum page number to escape */
    private WizardFrame wizMgr;
    private JButton     backButton     = null;
    private JButton     nextButton     = null;
    private JButton     cancelButton   = null;
    private JButton     finishButton   = null;

    /**
     * Buttons are added in the order Cancel, Back, Next, Finish and are right-aligned.
     * finishButton stays null unless WIZARD_FINISH_BUTTON is set, so every later use tests that
     * flag first.
     */
    public WizardButtonPanel(WizardFrame wizMgr, int opts, int minPageNumber, boolean useSystemDefaults)
    {
        this.wizMgr        = wizMgr;
        this.minPageNumber = minPageNumber;
        this.options       = opts;

        setLayout(new FlowLayout(FlowLayout.RIGHT));
        setBorder(BorderFactory.createEmptyBorder(3,5,3,5));

        /** create font **/
        if(!useSystemDefaults)
            setupFont();

        /** create cancel button **/
        cancelButton = new JButton(commandQuit);
        initButton(cancelButton, true, 'C', useSystemDefaults);
        add(cancelButton);

        /** create back button **/
        backButton = new JButton(commandBack);
        // Back alone is not default-capable, and the default-button choice in activateButtons
        // never picks it either.
        initButton(backButton, false, 'B', useSystemDefaults);
        add(backButton);

        /** create next button **/
        nextButton = new JButton(commandNext);
        initButton(nextButton, true, 'N', useSystemDefaults);
        add(nextButton);

        /** add finish button **/
        if((opts & WizardFrame.WIZARD_FINISH_BUTTON) != 0)
        {
            finishButton = new JButton(commandFinish);
            initButton(finishButton, true, 'F', useSystemDefaults);
            add(finishButton);
        }
    }

/**
 *  Initialize the button display
 */
    private void initButton(JButton button, boolean capable, char mnemonic, 
                            boolean useSystemDefaults)
    {
        button.setDefaultCapable(capable);
        button.addActionListener(this);
        button.setMnemonic(mnemonic);
        if(!useSystemDefaults)
        {
            button.setFont(buttonFont);
            // The fixed 70x22 size and the chosen font apply only when system defaults are off.
            button.setPreferredSize(new Dimension(BUTTON_WIDTH, BUTTON_HEIGHT));
        }
    }

/**
 *  Internal method for doing runtime font evaluation and selection
 */
    private void setupFont()
    {
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        Font[] fonts           = ge.getAllFonts();
        int    entries         = fonts.length;
        boolean  bFound        = false;
        
        for(int i = 0; i < entries; i++) 
            if(fonts[i].getFamily().equalsIgnoreCase("Arial"))
                bFound = true;

        /** obtain default OS name */
        String os = System.getProperty("os.name").toUpperCase();
        
        // Arial is used when it is installed, except on SunOS, which always gets Helvetica.
        if(bFound && !os.startsWith("SUNOS"))
            buttonFont = new Font("Arial", Font.PLAIN, 11);
        else
            buttonFont = new Font("Helvetica", Font.PLAIN, 11);
    }

/**
 *  Change a button display status
 *
 *  @param  buttonCommand   the button command type from {@link #WizardButtonPanel WizardButtonPanel } object
 *  @param  status          set TRUE to enable
 */
    public void setCustomButtonStatus(int buttonCommand, boolean status)
    {
        // Unknown commands are ignored. Finish is also ignored when there is no Finish button.
        switch(buttonCommand)
        {
        case BUTTON_COMMAND_QUIT:
            cancelButton.setEnabled(status);
            break;

        case BUTTON_COMMAND_BACK:
            backButton.setEnabled(status);
            break;
    
        case BUTTON_COMMAND_NEXT:
            nextButton.setEnabled(status);
            break;

        case BUTTON_COMMAND_FINISH:
            if((options & WizardFrame.WIZARD_FINISH_BUTTON) != 0)
                finishButton.setEnabled(status);
            break;
    
        } /* end of switch */
    }

/**
 *  This method determines the status of the buttons
 *
 *  @param  state           the type of state
 *  @param  curpage         the current page
 *  @param  totalpages      the total pages
 */
    public void activateButtons(int state, int curpage, int totalpages)
    {
        // These defaults (Cancel and Back on, Next and Finish off) apply unchanged to
        // BUTTON_STATE_WAIT and to any state value with no case below.
        boolean      bQuit = true, bBack = true, bNext = false, bFinish = false;
        JRootPane    root  = null;
    
        switch(state)
        {
        case BUTTON_STATE_FREEZE:
            bQuit = false;
            bBack = false;
            break;

        case BUTTON_STATE_BLOCK:
            bBack = false;
            break;
    
        case BUTTON_STATE_NEXT:
            bNext = true;
            break;
    
        case BUTTON_STATE_NOWAIT:
            bFinish = true;
            break;
    
        case BUTTON_STATE_COMPLETE:
            bNext = true;
            bFinish = true;
            break;
    
        case BUTTON_STATE_COMPLETE_FINISH_ONLY:
            // Without a Finish button, this state leaves Cancel and Back at their defaults,
            // because bFinish is only ever applied to a Finish button.
            if((options & WizardFrame.WIZARD_FINISH_BUTTON) != 0)
            {
                /** ok, we need to abort back and next **/
                bBack = false;
                bQuit = false;
                bNext = false;
            }
            bFinish = true;
            break;
        } /* switch */
    
        /** final check for return state **/
        if(bBack)
            bBack = (((curpage > 0) && ((options & WizardFrame.WIZARD_CAN_BACKUP_BEFORE_START) == 0)) ||
                    (curpage > minPageNumber));
        // Back, computed just above, stays on only past page 0 when WIZARD_CAN_BACKUP_BEFORE_START
        // is clear, or past minPageNumber. With the flag set and minPageNumber 2, Back is off on
        // page 2 and on from page 3. Next stays on except on the last page when a Finish button
        // exists: with 4 pages and a Finish button, Next is off on page 3.
        if(bNext)
            bNext = (curpage < totalpages-1) || ((options & WizardFrame.WIZARD_FINISH_BUTTON) == 0);
    
        /** set the button states **/
        backButton.setEnabled(bBack);
        nextButton.setEnabled(bNext);
        cancelButton.setEnabled(bQuit);
    
        if((options & WizardFrame.WIZARD_FINISH_BUTTON) != 0)
        {
            // Finish is enabled only on the last page (curpage == totalpages - 1) unless
            // WIZARD_CAN_FINISH_EARLY is set.
            if(((options & WizardFrame.WIZARD_CAN_FINISH_EARLY) == 0) && curpage != (totalpages - 1))
                /** reset finish if the current page (starting from 0) not == total */
                bFinish = false;
    
            finishButton.setEnabled(bFinish);
        }
    
        /** set the default button **/
        if((root = getRootPane()) != null)
            root.setDefaultButton((bNext ? nextButton : (bFinish ? finishButton : cancelButton)));
    }

/**
 *  Standard override for action even processing
 */
    public void actionPerformed(ActionEvent actionEvent)
    {
        String cmd = actionEvent.getActionCommand();
    
        // Clicks are matched against the current label text, ignoring case, so the labels must
        // stay distinct. Any other text, including Back's, maps to BUTTON_COMMAND_BACK.
        if(cmd.equalsIgnoreCase(commandQuit))
            wizMgr.pageChangeCallback(BUTTON_COMMAND_QUIT);
    
        else if(cmd.equalsIgnoreCase(commandFinish))
            wizMgr.pageChangeCallback(BUTTON_COMMAND_FINISH);
    
        /** update back and next buttons on basis of command **/
        else
        {
            wizMgr.pageChangeCallback(cmd.equalsIgnoreCase(commandNext) ? 
                        BUTTON_COMMAND_NEXT : BUTTON_COMMAND_BACK);
        }
    }

/**
 * Query the class version
 */
	public static String getVersion() throws Exception
	{
		return "11";
	}

    public String getBackButtonText()
    {
        return commandBack;
    }

    public void setBackButtonText(String s)
    {
        // The field and the button label change together because actionPerformed matches clicks by
        // this text.
        commandBack = s;
        if(backButton!=null)
            backButton.setText(s);
    }

    public String getNextButtonText()
    {
        return commandNext;
    }

    public void setNextButtonText(String s)
    {
        commandNext = s;
        if(nextButton!=null)
            nextButton.setText(s);
    }

    public String getQuitButtonText()
    {
        return commandQuit;
    }

    public void setQuitButtonText(String s)
    {
        commandQuit = s;
        if(cancelButton!=null)
            cancelButton.setText(s);
    }
    
}
