/*
 * Asks whether a Windows service should be created and, if so, for its account name and password,
 * prefilling the name from the environment's domain and user. setupUI refreshes the strings on
 * every call but builds the null-layout panel only once, and disables the installer's Previous
 * button during that build. The check box makes the two fields editable or read-only. okToContinue
 * publishes WIN_SERVICE_CREATION_SELECTED, and also WIN_USERNAME and WIN_PASSWORD when the box is
 * checked.
 */
package com.valmeto.installer.panel.ui.common;

import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.GUIAccess;

import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.SoftBevelBorder;

/**
* Panel prompts for UserName details
*/
public class UserDetailsCustomCodePanel extends com.zerog.ia.api.pub.CustomCodePanel
				implements ActionListener, ItemListener, IStandardUI, IConsole {

	private GUIAccess   gui;              // GUIAccess Service
	private Frame 		m_Frame;
	private Font 		defaultFont;
	private JPanel     	panel;			// Our panel containing all the controls
	/**
	 * The default account shown in the user name field, built as domain, backslash, user. For
	 * example, USERDOMAIN CORP and USERNAME svc give CORP\svc.
	 */
	private String 		winUserName;
	private String panelTitle = "";

	private JTextPane lblDesc;
	private JTextField txtUserName;
	private JLabel lblUserName;
	private JPasswordField txtPassword;
	private JLabel lblPassword;
	private JCheckBox chkUser;
    private JLabel lblConfig;

	private final Border m_loweredBorder  =
      new CompoundBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED),
			new EmptyBorder(5,5,5,5));

	// Default Variables
	private boolean isSetUp       = false;
	private boolean firstDisplayover =  true;
	private final int m_iSpacer   = 4;

	// Local Variables
	private String slblUserName,slblPassword,schkUser,stxtUserName, stxtPassword, slblConfig, slblDesc, m_UserName,m_Password;

	//--------------------------------------------------------------------------
	// Reposition the y position of whatever component is after the component
	// passed in.
	//--------------------------------------------------------------------------
	private int verticalAdjustment(Component oComp, int iSpacer)
	{
		// The first use places lblConfig at y 7 with height 20, so the next row starts at 7 plus
		// 20 plus 4, which is 31.
		int iTotal = 0;
		final Point p = oComp.getLocation();
		iTotal = p.y + oComp.getHeight() + iSpacer;
		return iTotal;
	}

	private void setCommonProp(JComponent jcomp){

        jcomp.setFont(defaultFont);
        jcomp.setForeground(m_Frame.getForeground());
	}

    public void getIAWvars()
    {
        //Get from environment variables
        winUserName				= customCodePanelProxy.substitute("$lax.nl.env.USERDOMAIN$") + "\\" +      customCodePanelProxy.substitute("$lax.nl.env.USERNAME$") ;

        panelTitle 				= customCodePanelProxy.getValue("UserDetailsCustomCodePanel.title");
        slblUserName			= customCodePanelProxy.getValue("UserDetailsCustomCodePanel.UserName");
        slblPassword			= customCodePanelProxy.getValue("UserDetailsCustomCodePanel.Password");
        schkUser				= customCodePanelProxy.getValue("UserDetailsCustomCodePanel.chkInfo");
        slblConfig				= customCodePanelProxy.getValue("UserDetailsCustomCodePanel.Config");
        slblDesc				= customCodePanelProxy.getValue("UserDetailsCustomCodePanel.Desc");
    }

	public boolean setupUI(CustomCodePanelProxy customCodePanelProxy) {

		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

		// Runs on every call, but only the first build copies winUserName and the labels into
		// controls, so later refreshes do not reach the screen.
		getIAWvars();

		// Here isSetUp starts false and becomes true after building, the reverse of the flag in
		// the sibling panels.
		if (!isSetUp)
		{
			gui = (GUIAccess)customCodePanelProxy.getService(GUIAccess.class);
			m_Frame = gui.getFrame();
			defaultFont = m_Frame.getFont();

			int iNewTop = 0;
			removeAll();

			// --------------------------------------------
			// Display Controls
			// --------------------------------------------
			lblConfig 		= new javax.swing.JLabel("<html><B>" + slblConfig + "</B></html>", javax.swing.SwingConstants.LEFT);
			setCommonProp(lblConfig);

			// A JTextPane lets the multi-line description wrap inside its 380 by 120 box.
			// Disabling it and clearing its opacity below make it read as static text on the panel
			// background.
			lblDesc 		= new JTextPane();
			lblDesc.setText(slblDesc);
			setCommonProp(lblDesc);

			lblUserName 	= new javax.swing.JLabel(slblUserName, javax.swing.SwingConstants.LEFT);
			setCommonProp(lblUserName);

			txtUserName 	= new javax.swing.JTextField();
			txtUserName.setText(winUserName);

			lblPassword 	= new javax.swing.JLabel(slblPassword, javax.swing.SwingConstants.LEFT);
			setCommonProp(lblPassword);

			txtPassword 	= new JPasswordField();
			txtPassword.setText("");

			// The box starts checked, so the fields begin editable, which is the state
			// chkUserActionPerformed gives a checked box.
			chkUser			= new javax.swing.JCheckBox(schkUser, true);
			chkUser.setFont(defaultFont);
			chkUser.setBackground(BACKGROUND_COLOR);
			chkUser.setSelected(true);
			chkUser.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					chkUserActionPerformed();
				}
			});

			// --------------------------------------------
			// Create GUIs
			// --------------------------------------------
			panel = new JPanel();
			panel.setBorder(m_loweredBorder);
			panel.setBackground(BACKGROUND_COLOR);
			panel.setLayout(null);

			// Traced layout: the header is at 7, the description at 38 to 158, and the check box
			// at 166. The user name label sits at 197 and its field at 194.
			iNewTop = 5;

			lblConfig.setBounds(10, iNewTop + 2, 230, 20);
			panel.add(lblConfig);
			iNewTop = verticalAdjustment(lblConfig, m_iSpacer);

			lblDesc.setBounds(10, iNewTop + 7, 380,120);
			lblDesc.setOpaque(false);
			lblDesc.setEnabled(false);
			panel.add(lblDesc);
			iNewTop = verticalAdjustment(lblDesc, m_iSpacer);

			chkUser.setBounds(10, iNewTop + 4, 380, 20);
			panel.add(chkUser);
			iNewTop = verticalAdjustment(chkUser, m_iSpacer);

			lblUserName.setBounds(10, iNewTop + 7, 130, 20);
			panel.add(lblUserName);

			txtUserName.setBounds(155, iNewTop + 4, 225, 20);
			panel.add(txtUserName);
			// The next row is measured from the label, 197 plus 20 plus 4, which is 221, so the
			// password label and field share y 221.
			iNewTop = verticalAdjustment(lblUserName, m_iSpacer);

			lblPassword.setBounds(10, iNewTop, 150, 20);
			panel.add(lblPassword);

			txtPassword.setBounds(155, iNewTop, 225, 20);
			panel.add(txtPassword);

			add(panel);

			// Reached only during the first build, so the Previous button is disabled once and is
			// not re-disabled on later setupUI calls.
			panelIsDisplayed();

			// Only do it the first time
			isSetUp = true;
		}

		return true;
	}

	public void panelIsDisplayed()
	{
		gui.setPreviousButtonEnabled(false);
	}

	public void chkUserActionPerformed()
	{
		// Unchecking makes both fields read-only but keeps their text. okToContinue then ignores
		// them.
		if (chkUser.isSelected())
		{
			txtUserName.setEditable(true);
			txtPassword.setEditable(true);
		}
		else
		{
			txtUserName.setEditable(false);
			txtPassword.setEditable(false);
		}

	}

	public boolean okToContinue(){
		boolean bResult = true;
		// When the box is unchecked, WIN_USERNAME and WIN_PASSWORD are not written, so values set
		// on an earlier pass with the box checked stay in place.
		if (chkUser.isSelected())
		{
			// Surrounding spaces are dropped, so " CORP\svc " is stored as CORP\svc.
			m_UserName = txtUserName.getText().trim();
			// Not trimmed, unlike the user name, so leading and trailing spaces in the password are
			// kept.
			m_Password = txtPassword.getText();

			// The flag is stored as the text "true" or "false", not as a boolean.
			customCodePanelProxy.setVariable ("WIN_SERVICE_CREATION_SELECTED", "true");
			customCodePanelProxy.setVariable ("WIN_USERNAME", m_UserName);
			customCodePanelProxy.setVariable ("WIN_PASSWORD", m_Password);
		}
		else
		{
			customCodePanelProxy.setVariable ("WIN_SERVICE_CREATION_SELECTED", "false");
		}

		return(bResult);
	}

	//	This is the title text that is displayed on the Panel
	public String getTitle(){
		return(panelTitle);
	}

	@Override
	public void itemStateChanged(ItemEvent e) {

	}

	@Override
	public void actionPerformed(ActionEvent e) {

	}
}
