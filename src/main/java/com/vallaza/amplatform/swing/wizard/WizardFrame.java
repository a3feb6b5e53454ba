package com.vallaza.amplatform.swing.wizard;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * Custom JDialog class intended as a multi-panel wizard framework.  This
 * class provides APIs and mechansims for handling synchronous and asynchronous
 * callbacks.
 *
 * @see IWizardPanel
 **/
public class WizardFrame extends JDialog implements ActionListener 
{
	private static final String  	WINDOW_TITLE        = "Sample Wizard Co.";
	private static final String	    WIZARD_USERDEF_OBJECT = "__APP_Wizard_object__";
	private static final int 	WINDOW_BUTTON_HEIGHT = 30;
	private static final int 	MIN_WINDOW_WIDTH     = 320;
	private static final int 	MIN_WINDOW_HEIGHT    = 40;
	private static final int 	WINDOW_WIDTH         = 500;
	private static final int 	WINDOW_HEIGHT        = 350;
	private static final int 	WINDOW_WORKAREA_WIDTH  = WINDOW_WIDTH;
	/**
	 * The work area is the window height minus the button strip: 350 - 30 = 320.
	 */
	private static final int 	WINDOW_WORKAREA_HEIGHT = WINDOW_HEIGHT - WINDOW_BUTTON_HEIGHT;
	
	/** Flag to include an "finish" button on the wizard panel */
	public final static int  WIZARD_FINISH_BUTTON           = 0x0001;	// include finish button
	
	/** Flag to allow use of a "finish" button before the completion of the operations */
	public final static int  WIZARD_CAN_FINISH_EARLY        = 0x0002;	// allow finish of mid-panel set
	
	/** Flag to allow exiting from the wizard from the start-up single panel load */
	public final static int  WIZARD_CAN_BACKUP_BEFORE_START = 0x0004;	// includes back on root frame
	
	/** Flag to set the wizard to the current systems look and feel */
	public final static int  SYSTEM_LOOK_AND_FEEL          = 1;
	
	/** Flag to set the wizard to a cross-platform look and feel */
	public final static int  CROSS_PLATFORM_LOOK_AND_FEEL  = 2;
	
	/**
	 * Run state of wizard manager
	 * @see #setStateCallback
	 */
	public final static int  WIZARD_STATE_RUNNING   = WizardButtonPanel.BUTTON_STATE_FREEZE;
	/**
	 * Init state of wizard manager
	 * @see #setStateCallback
	 */
	public final static int  WIZARD_STATE_INIT      = WizardButtonPanel.BUTTON_STATE_BLOCK;
	/**
	 * Waiting state of wizard manager
	 * @see #setStateCallback
	 */
	public final static int  WIZARD_STATE_DISPLAYED = WizardButtonPanel.BUTTON_STATE_WAIT;
	/**
	 * Run next state of wizard manager
	 * @see #setStateCallback
	 */
	public final static int  WIZARD_STATE_NEXT      = WizardButtonPanel.BUTTON_STATE_NEXT;
	/**
	 * Run non-blocked state of wizard manager
	 * @see #setStateCallback
	 */
	public final static int  WIZARD_STATE_DISPLAYED_NOWAIT = WizardButtonPanel.BUTTON_STATE_NOWAIT;
	/**
	 * Done state of wizard manager
	 * @see #setStateCallback
	 */
	public final static int  WIZARD_STATE_COMPLETE  = WizardButtonPanel.BUTTON_STATE_COMPLETE;
	/**
	 * Done early state of wizard manager (do not go to next, only finish)
	 * @see #setStateCallback
	 */
	public final static int  WIZARD_STATE_COMPLETE_FINISH_ONLY = WizardButtonPanel.BUTTON_STATE_COMPLETE_FINISH_ONLY;
	
	private JPanel[]   wfPanels          = null;	// our wizard panels
	/**
	 * This is a private property map of this class. As a HashMap, it accepts null names and
	 * values.
	 */
	private HashMap    clientProperties  = new HashMap();
	private int        options           = 0;
	private int        pageNumber        = 0;
	/**
	 * This stays 0 unless WIZARD_CAN_BACKUP_BEFORE_START is set, in which case it becomes the
	 * start page.
	 */
	private int		   minPageNumber	 = 0;
	private IWizardPanel  currentPanel      = null;	// current panel

	private JPanel     mainpanel;
	private JPanel     workpanel;
	private WizardButtonPanel  btnPanel;
	private boolean    autoResize        = false;
	
	/** 
	 * Base constructor for the wizard.
	 * 
	 * @param wfPanels - The panels to include in the wizard panel frame. These 
	 * 					 objects must be derived from JPanel and must implement 
	 * 					 the interface IWizardPanel.
	 * @param startPage - The first panel to start with in the panel set.
	 * @param options - The wizard feature options set (see the WIZARD_* option flags).
	 **/
	public WizardFrame(JPanel[] wfPanels, int startPage, int options)
	{
		this(wfPanels,
			 startPage,
			 options,
			 WINDOW_TITLE,
			 new Dimension(WINDOW_WIDTH, WINDOW_HEIGHT),
			 CROSS_PLATFORM_LOOK_AND_FEEL,
		 	 false, (Object)null);
	}
	
	/** 
	 * Constructor for the wizard that takes a modified title for the main 
	 * panel frame. 
	 * 
	 * @param wfPanels - The panels to include in the wizard panel frame. These 
	 * 					 objects must be derived from JPanel and must implement 
	 * 					 the interface IWizardPanel.
	 * @param startPage - The first panel to start with in the panel set.
	 * @param options - The wizard feature options set (see the WIZARD_* option flags).
	 * @param wndTitle - The modified window title for the wizard panel display frame.
	 **/
	public WizardFrame(JPanel[] wfPanels, int startPage, int options, String wndTitle)
	{
		this(wfPanels,
			 startPage,
			 options,
			 wndTitle,
			 new Dimension(WINDOW_WIDTH, WINDOW_HEIGHT),
			 CROSS_PLATFORM_LOOK_AND_FEEL,
		 	 false,
		 	 (Object)null);
	}
	
	/** 
	 * Constructor for the wizard that takes a modified window dimension size for 
	 * the main panel frame. 
	 * 
	 * @param wfPanels - The panels to include in the wizard panel frame. These 
	 * 					 objects must be derived from JPanel and must implement 
	 * 					 the interface IWizardPanel.
	 * @param startPage - The first panel to start with in the panel set.
	 * @param options - The wizard feature options set (see the WIZARD_* option flags).
	 * @param wndTitle - The modified window title for the wizard panel display frame.
	 * @param wndSize - The size of the window to initially display.
	 **/
	public WizardFrame(JPanel[] wfPanels, int startPage, int options, String wndTitle, Dimension wndSize)
	{
		this(wfPanels,
			 startPage,
			 options,
			 wndTitle,
			 wndSize,
			 CROSS_PLATFORM_LOOK_AND_FEEL,
		 	 false,
		 	 (Object)null);
	}
	
	/** 
	 * Constructor for the wizard that takes a modified title for the main panel 
	 * frame and a user-definable property object. 
	 * 
	 * @param wfPanels - The panels to include in the wizard panel frame. These 
	 * 					 objects must be derived from JPanel and must implement 
	 * 					 the interface IWizardPanel.
	 * @param startPage - The first panel to start with in the panel set.
	 * @param options - The wizard feature options set (see the WIZARD_* option flags).
	 * @param wndTitle - The modified window title for the wizard panel display frame.
	 * @param userObj - The user-definable property object for message passing between panels.
	 **/
	public WizardFrame(JPanel[] wfPanels, int startPage, int options, String wndTitle, Object userObj)
	{
		this(wfPanels,
			 startPage,
			 options,
			 wndTitle,
			 new Dimension(WINDOW_WIDTH, WINDOW_HEIGHT),
			 CROSS_PLATFORM_LOOK_AND_FEEL,
		 	 false,
		 	 userObj);
	}
	
	/**
	 * Public constructor to allow for passing of parent frame for wizard
	 * 
	 * @param wfPanels - The panels to include in the wizard panel frame. These 
	 * 					 objects must be derived from JPanel and must implement 
	 * 					 the interface IWizardPanel.
	 * @param start - The first panel to start with in the panel set.
	 * @param options - The wizard feature options set (see the WIZARD_* option flags).
	 * @param wndTitle - The modified window title for the wizard panel display frame.
	 * @param wndSize - The size of the window to initially display.
	 * @param lookAndFeel - The current look and feel to display within the wizard 
	 *                      (use one of the types listed above).
	 **/
	public WizardFrame(JPanel[] wfPanels, 
						int start, 
						int options, 
						String wndTitle, 
						Dimension wndSize,
						int lookAndFeel,
						boolean useSystemDefaults,
						Frame owner)
	{
		this(wfPanels, start, options, wndTitle, wndSize,
		 	 lookAndFeel, useSystemDefaults, (Object)null, owner);
	}
	
	/**
	 * The primary constructor for the wizard.  All other classes represent sub-parameters
	 * of this driver.
	 * 
	 * @param wfPanels - The panels to include in the wizard panel frame. These 
	 * 					 objects must be derived from JPanel and must implement 
	 * 					 the interface IWizardPanel.
	 * @param start - The first panel to start with in the panel set.
	 * @param options - The wizard feature options set (see the WIZARD_* option flags).
	 * @param wndTitle - The modified window title for the wizard panel display frame.
	 * @param wndSize - The size of the window to initially display.
	 * @param userObj - The user-definable property object for message passing between panels.
	 * @param lookAndFeel - The current look and feel to display within the wizard 
	 *                      (use one of the types listed above).
	 **/
	public WizardFrame(JPanel[] wfPanels, 
						int start, 
						int options, 
						String wndTitle, 
						Dimension wndSize,
						int lookAndFeel,
						boolean useSystemDefaults,
						Object userObj)
	{
		init(wfPanels, start, options, wndTitle, wndSize, lookAndFeel, useSystemDefaults, userObj);
	}
	
	public WizardFrame(JPanel[] wfPanels, 
						int start, 
						int options, 
						String wndTitle, 
						Dimension wndSize,
						int lookAndFeel,
						boolean useSystemDefaults,
						Object userObj,
						Frame owner)
	{
		// Only this constructor passes an owner; the others use JDialog's constructor that takes
		// no owner.
		super(owner);
		init(wfPanels, start, options, wndTitle, wndSize, lookAndFeel, useSystemDefaults, userObj);
		// This runs after init has set the final size, so centering uses that size.
		setLocationRelativeTo(owner);
	}
	
	private void init(JPanel[] wfPanels, 
						int start, 
						int options, 
						String wndTitle, 
						Dimension wndSize,
						int lookAndFeel,
						boolean useSystemDefaults,
						Object userObj)
	{
		try 
		{
			// setLookAndFeel changes the look and feel for every Swing component in the JVM. It
			// runs before createControls so the wizard's own components pick it up. Failures and
			// unknown lookAndFeel values leave the current look and feel in place.
			switch(lookAndFeel)
			{
			case SYSTEM_LOOK_AND_FEEL:
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
				break;
		
			case CROSS_PLATFORM_LOOK_AND_FEEL:
				UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
				break;
			}
		} 
		catch(Exception exc) {}
		
		// clientProperties already exists here because field initializers run before the
		// constructor body.
		if(userObj != null)
			putClientProperty(WIZARD_USERDEF_OBJECT, userObj);
		
		this.wfPanels         = wfPanels;
		this.options          = options;
		
		if(((options & WIZARD_CAN_FINISH_EARLY)!=0) && (options & WIZARD_FINISH_BUTTON)==0)
			// Note: Both flags have to be present to enable the option
			// to complete early
			this.options = options &= ~WIZARD_CAN_FINISH_EARLY;
		
		// pageNumber and minPageNumber must be set before createControls, which hands them to the
		// button panel and starts the first page.
		pageNumber = start;
		if((options & WIZARD_CAN_BACKUP_BEFORE_START)!=0)
			minPageNumber = start;
			
		// The size is clamped in place to at least 320x40, so the caller's Dimension object
		// changes too. A null wndSize throws here.
		if(wndSize.width < MIN_WINDOW_WIDTH )
			wndSize.width = MIN_WINDOW_WIDTH;
		if(wndSize.height < MIN_WINDOW_HEIGHT)
			wndSize.height = MIN_WINDOW_HEIGHT;
			
		//set defaults
		setResizable(false);
		setTitle(wndTitle);
		// createControls already initializes and runs the start page during construction, before
		// the dialog is sized or shown.
		createControls(useSystemDefaults);
		// Because the dialog is modal, showing the wizard blocks the caller until the dialog is
		// disposed or hidden.
		setModal(true);
		setSize(wndSize.width,wndSize.height);
	}

	private void createControls(boolean useSystemDefaults)
	{
		// set cursor to busy
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
		// define the main panel object
		mainpanel = new JPanel();
		mainpanel.setLayout(new BorderLayout());
		
		// The mask 0x07 keeps only the three WIZARD_* feature flags.
		btnPanel = new WizardButtonPanel(this, options&0x07, minPageNumber, useSystemDefaults);
		mainpanel.add(btnPanel, BorderLayout.SOUTH);
		btnPanel.activateButtons(WIZARD_STATE_INIT, pageNumber, wfPanels.length);
		
		workpanel = new JPanel();
		workpanel.setLayout(new BorderLayout());
		workpanel.setPreferredSize(new Dimension(WINDOW_WORKAREA_WIDTH, WINDOW_WORKAREA_HEIGHT));
		mainpanel.add(workpanel, BorderLayout.CENTER);
		
		// With no current panel and command 0 (BUTTON_COMMAND_NOOP), this call skips the veto and
		// the early return and goes straight to initializing the start page.
		doWorkflow(0, 0);	// start the first one up

		// Closing the window takes the same path as Cancel, so the current panel can veto it, and
		// globalCancel runs when the close goes through.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				pageChangeCallback(WizardButtonPanel.BUTTON_COMMAND_QUIT);
			}
		});
		
		setContentPane(mainpanel);
		
		// set cursor to default again
		setCursor(Cursor.getDefaultCursor());
	}
	
	// Drive the wizard panel operation
    // returns 	1  -- the call has been processed
    //			0  -- the page was skipped or rejected during initialization; continue the workflow
    //		   -1  -- the current panel vetoed the page change
	private int doWorkflow(int command, int direction)
	{
		// begin by setting the cursor to busy state
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		// The outgoing panel is asked first. On a veto nothing changes and its screen stays.
		if(currentPanel != null)
		{
			if(currentPanel.pageChange(command, direction, pageNumber, wfPanels.length) == false)
			{
				setCursor(Cursor.getDefaultCursor());
				return -1;
			}
			
			// The panel is removed only after the change is approved.
			workpanel.remove((JPanel)currentPanel);// remove last one from the flow
		}
		
		
		// Finish and Quit carry direction 0 and return here once the current panel has agreed and
		// been removed; pageChangeCallback then disposes.
		if(direction != 0)
		{	// update current panel pointer
			pageNumber += (direction < 0 ? -1 : 1);
		}
		else if(command == WizardButtonPanel.BUTTON_COMMAND_FINISH ||
				command == WizardButtonPanel.BUTTON_COMMAND_QUIT)
			return 1;
	
		// check for completion (if the user clicks next in last page, then just close the
		// wizard.
		if(pageNumber >= wfPanels.length)
		{	// done!!
			// Next on the last page moves past the end, which closes the wizard.
			dispose();
		}
		else 
		{	// initiate the next panel in the set
			// currentPanel is set before initialize. After a skip or a rejection, the retry
			// therefore asks this panel, not the last displayed one, to approve through
			// pageChange.
			currentPanel = (IWizardPanel)wfPanels[pageNumber];
			
			switch(currentPanel.initialize(this))
			{
			case IWizardPanel.WIZARDPAGE_INIT_OK:
				// display and run the panel
				currentPanel.display();
				currentPanel.preRun();
				
				// display and preRun above run before the panel is in the work area; run below
				// runs only after the panel is added, revalidated and repainted.
				workpanel.add(wfPanels[pageNumber]);
				workpanel.setVisible(true);		
				workpanel.revalidate();
				// pack resizes the dialog to the new panel's preferred size even though the user
				// cannot resize it.
				if(autoResize)
					pack();
				repaint();
				
				currentPanel.run();
				break;
				
			case IWizardPanel.WIZARDPAGE_INIT_GOBACK:	// operation initiated from user control within init
				// The retry loop then applies the direction again. On Next, a GOBACK from page 3
				// goes 3 → 1 → 2; on Back, it goes 3 → 1 → 0.
				pageNumber-=2;
				return 0;	// return with screen active
	
			// The page number is kept, and the retry moves one more page in the same direction.
			case IWizardPanel.WIZARDPAGE_INIT_SKIPPAGE:
				return 0;	// return with screen active
			
			case IWizardPanel.WIZARDPAGE_INIT_ERROR:
			case IWizardPanel.WIZARDPAGE_INIT_UNKNOWN:
				// On Next this steps back two pages, so the retry returns to the page the user
				// came from; otherwise it steps back one page before the retry applies the
				// direction again.
				pageNumber -= (direction > 0 ? 2 : 1);
				return 0;	// continue

			// Any other initialize result leaves the panel neither displayed nor run, but still
			// counts as processed.
			default:
				break;
			}
		}
		
		// reset the cursor
		setCursor(Cursor.getDefaultCursor());
		return 1;
	}
    
	/** 
	 * Pass back method for instances where the interface-derived panels call back into 
	 * the wizard. When a class calls back into the wizard it passes through a command that
	 * advises the wizard that the calling panel changed state and needs to update the 
	 * display.
	 * 
	 * @param command - The advised command.
	 **/
    public void pageChangeCallback(int command)
    {
    	int direction;
    	int iRet;
    	
    	// Only Next and Back move pages; Quit, Finish and any other command use direction 0.
    	switch(command)
    	{
    	case WizardButtonPanel.BUTTON_COMMAND_NEXT:
    		direction = 1;
    		break;
    		
    	case WizardButtonPanel.BUTTON_COMMAND_BACK:
    		direction = -1;
    		break;
    		
    	default:
    		direction = 0;
    		break;
    	}
    	
    	// keep moving while pages are skipped or rejected during initialization
    	while((iRet=doWorkflow(command, direction)) == 0);
    	
    	// QUIT (0x01) and FINISH (0x08) are single bits, so this test matches exactly those two
    	// commands.
    	if((command & (WizardButtonPanel.BUTTON_COMMAND_QUIT |
					   WizardButtonPanel.BUTTON_COMMAND_FINISH)) != 0)
		{
			// A veto (-1) leaves the dialog open. globalCancel runs only for Quit, so Finish
			// disposes without calling it.
			if(iRet==1)
			{	// fell out with completion
				if(command == WizardButtonPanel.BUTTON_COMMAND_QUIT)
					// use the global cancel only in the case of abnormal exit
					globalCancel();
					
				dispose();
			}
		}
	}

	/**
	 * Pass back method for the wizard to notify the button panel of a state change
	 * 
	 * @param iState - The type of state to which to enter the wizard.
	 **/
    public void setStateCallback(int iState)
    {
        // RUNNING freezes all buttons and shows the busy cursor. Every other known state restores
        // the default cursor, and unknown states are ignored.
        switch(iState)
        {
        case WIZARD_STATE_INIT:
            btnPanel.activateButtons(WIZARD_STATE_INIT, pageNumber, wfPanels.length);
            setCursor(Cursor.getDefaultCursor());
            break;
    
        case WIZARD_STATE_COMPLETE:
            btnPanel.activateButtons(WIZARD_STATE_COMPLETE, pageNumber, wfPanels.length);
            setCursor(Cursor.getDefaultCursor());
            break;
    
        case WIZARD_STATE_COMPLETE_FINISH_ONLY:
            btnPanel.activateButtons(WIZARD_STATE_COMPLETE_FINISH_ONLY, pageNumber, wfPanels.length);
            setCursor(Cursor.getDefaultCursor());
            break;
    
        case WIZARD_STATE_RUNNING:
            btnPanel.activateButtons(WIZARD_STATE_RUNNING, pageNumber, wfPanels.length);
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            break;
    
        case WIZARD_STATE_DISPLAYED:
            btnPanel.activateButtons(WIZARD_STATE_DISPLAYED, pageNumber, wfPanels.length);
            setCursor(Cursor.getDefaultCursor());
            break;
    
        case WIZARD_STATE_DISPLAYED_NOWAIT:
            btnPanel.activateButtons(WIZARD_STATE_DISPLAYED_NOWAIT, pageNumber, wfPanels.length);
            setCursor(Cursor.getDefaultCursor());
            break;
    
        case WIZARD_STATE_NEXT:
            btnPanel.activateButtons(WIZARD_STATE_NEXT, pageNumber, wfPanels.length);
            setCursor(Cursor.getDefaultCursor());
            break;
        
        default:
            break;
        }
    }
	
	/**
	 * Change the button status
	 * 
	 * @param iButton - One of the WizardButtonPanel.BUTTON_COMMAND_* types
	 * @param status
	 **/
	public void setCustomButtonStatus(int iButton, boolean status)
	{
		btnPanel.setCustomButtonStatus(iButton, status);
	}
	
	/**
	 * Empty implementation of the ActionListener method.
	 *
	 * @param ae	- The ActionEvent object that resulted from the user action.
	 **/
	public void actionPerformed(ActionEvent ae) 
	{
	}
    
	/**
	 * Defines a client property on the derived class that is a specific property. 
	 * 
	 * @param propertyName - The name of the defined component.
	 * @param obj - The object or value of the specific component.
	 **/
	public void putClientProperty(String propertyName, Object obj)
	{
		clientProperties.put(propertyName, obj);
	}
	
	/**
	 * Get the client property object from the named object
	 * 
	 * @param propertyName - the name of the defined component.
	 **/
	public Object getClientProperty(String propertyName)
	{
		return clientProperties.get(propertyName);
	}
	
	/**
	 * Remove all properties from the properties object list
	 **/
	public void removeAllClientProperties()
	{
		// The user object survives the clear; every other property is removed.
		Object obj = getUserDefObject();
		
		clientProperties.clear();
		
		if(obj!=null)
			putClientProperty(WIZARD_USERDEF_OBJECT, obj);
	}
	
	/**
	 * Get the user-definable object to/from the wizard panel set.
	 **/
	public Object getUserDefObject()
	{
		return getClientProperty(WIZARD_USERDEF_OBJECT);
	}
	
	/**
	 * Cancel any resources that any attached wizard panels (in a cascaded fashion).  This
	 * delivers the cleanup methods to all the wizard panels in the physical set.  This is the
	 * "last rites" method.
	 **/
	private void globalCancel()
	{
		// Every panel in the set is called, whether it was displayed or not.
		if(wfPanels!=null)
			for(int i = 0; i < wfPanels.length; i++)
				((IWizardPanel)wfPanels[i]).globalCancel();
	}
	
	/**
	 * Terminate the wizard
	 */
	public void terminate()
	{
		// This skips pageChange, so no panel can veto termination.
		globalCancel();
		dispose();
	}
	
	/**
	 * Method to enable the auto-resize of the wizard panel when loading new dialogs.  If the value
	 * is set to true, the wizard will attempt to repack the dialog when a new panel is launched
	 * into the view.
	 * 
	 * @param autoResize set true to enable (default value = false).
	 */
	public void setAutoResize(boolean autoResize)
	{
		this.autoResize = autoResize;
	}
	
	/**
	 * Provide version information
	 **/
	public static String getVersion() throws Exception
	{
		return "28";
	}
	
	/**
	 * Returns the current page number in the wizard sequence.
	 * 
	 * @return the pageNumber of the wizard
	 */
	public int getPageNumber()
	{
		return pageNumber;
	}
	
	/**
	 * Return the list of wizard panels associated with this wizard frame.
	 * 
	 * @return the wfPanels attached to the wizard panel frame.
	 */
	public JPanel[] getWfPanels()
	{
		return wfPanels;
	}
	
	/**
	 * Change the panel set to another set of panels
	 * 
	 * @param wfPanels the wfPanels to set
	 */
	public void setWfPanels(JPanel[] wfPanels)
	{
		// Only the array is replaced; pageNumber and currentPanel are left as they are.
		this.wfPanels = wfPanels;
	}
}
