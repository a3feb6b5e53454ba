package com.vallaza.amplatform.swingutil;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;

/**
 * Window listener to handle the user's required action for halting the 
 * application as brought by user when the did press the X to close the main
 * window. Mainly used with visual installers and visual task executions
 * 
 */

public class WindowCloser extends WindowAdapter {
	// WindowAdapter -> WindowListener for handling window events
	public void handleWindowClose(JDialog win) {

		MessageBox mb = new MessageBox( win,
				"Do you really want to exit the installation?",
				MessageBox.MB_OKCANCEL );
		// Index 0 is "Ok" under MB_OKCANCEL. Cancel or closing the confirmation box keeps the
		// dialog open.
		if ( mb.show() == 0 ) {
			win.setVisible( false );
			win.dispose();
		}
	}
	
	public void windowClosing( WindowEvent e ) {
		Window win = e.getWindow();

		// The cast requires this listener to be registered only on JDialog windows; any other
		// window raises ClassCastException.
		handleWindowClose( (JDialog) win );
	} /* end of method windowClosing */

	/** Return the name of this class */
	private String getClassName()
	{
	    return this.getClass().getName();
	} /* end of method getClassName */

    public static String getVersion() throws Exception
    {
        return "2";
    }
} // class WindowCloser
