/*
 * Swing installer panel that collects email server host, port, admin name, user name and password,
 * and copies them into installer variables when the user continues. setupUI builds the components
 * only on its first call, laying them out row by row on a null-layout panel using
 * verticalAdjustment. okToContinue then calls setIAVariables, which writes $EMAIL_HOST$,
 * $EMAIL_PORT$, $EMAIL_ADMIN$, $EMAIL_USER$ and $EMAIL_PWD$. No input is checked, so moving on
 * always succeeds.
 */
package com.valmeto.installer.panel.ui;

import com.valmeto.installer.panel.ui.common.IConsole;
import com.valmeto.installer.panel.ui.common.IStandardUI;
import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.GUIAccess;

import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;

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

@SuppressWarnings(
{ "rawtypes", "unchecked" })
public class EmailHostInformationCustomCodePanel extends CustomCodePanel implements IStandardUI,IConsole
{
	Frame m_Frame;
	GUIAccess gui;
	CustomCodePanelProxy cp;

	JLabel              lblConfig;
	JLabel 			    emailServerHost;
	JLabel              emailServerPort;
	JLabel              emailAdmin;
	JLabel              emailUser;
	JLabel              idxTblSpace;
	JLabel              emailUserPwd;
	
	JTextField   txtEmailServerHost;
	JTextField   txtEmailServerPort;
	JTextField   txtEmailAdmin;
	JTextField   txtEmailUser;
	JPasswordField   txtEmailUserPwd;
	
	JTextPane   lblMessage;
	JPanel    panel;


	Border m_loweredBorder;
	final String  EMAIL_HOST       = "Email Host";
	final String  EMAIL_PORT       = "Port ";
	final String  EMAIL_ADMIN_NAME  	= "Email Admin Name";
	final String  EMAIL_USER_NAME   = "Email User Name";
	final String  EMAIL_USER_PWD       = "Password";
	

	final String  PANEL_TITLE     = "Email Server Details";
	final String  LABEL_MESSAGE   = "Plese provide the Email Server Details";

	protected final int m_iSpacer = 2;
	protected String              slblConfig;
	protected String              slblMessage;
	protected String              slblDBCs;
	
	
	String panelTitle = PANEL_TITLE;
	protected Font defaultFont;
	// Starts true and means components still need building; setupUI clears it after addComponents.
	protected boolean            isSetUp = true;
	CustomCodePanelProxy ccpx;
	
	public EmailHostInformationCustomCodePanel()
	{
		// A soft bevel with 5 pixels of inner padding on every side, used as the border of the
		// content panel.
		m_loweredBorder = new CompoundBorder(new SoftBevelBorder(1), new EmptyBorder(5, 5, 5, 5));
	}

	// Needs m_Frame and defaultFont, which addComponents sets, so it must not run before the panel
	// has been built.
	protected void setCommonProp(final JComponent jcomp)
	{
		jcomp.setFont(defaultFont);
		jcomp.setForeground(m_Frame.getForeground());
	}
	
	
	// Returns the y just below a component plus the spacer. For example, lblConfig at y 5, height
	// 20, spacer 2 gives 27. Its bounds must be set first.
	protected int verticalAdjustment(final Component oComp, final int iSpacer)
	{
		int iHeight = 0;
		int iTotal = 0;
	
		final Point p = oComp.getLocation();
		iTotal = p.y + oComp.getHeight() + iSpacer;
		return iTotal;
	}

	// Builds the components only the first time the panel is set up
	public boolean setupUI(CustomCodePanelProxy customCodePanelProxy)
    {
		// Both fields hold the same proxy. setIAVariables writes through ccpx, so setupUI must run
		// before okToContinue.
		this.cp =customCodePanelProxy;
		this.ccpx = customCodePanelProxy;
		if(isSetUp)
		{
			addComponents();
			isSetUp = false;
		}
        return true;
    }

	public void addComponents()
	{
		// The GUIAccess service supplies the installer frame, whose font and foreground colour
		// style these controls.
		this.gui = (GUIAccess) customCodePanelProxy.getService(GUIAccess.class);
		m_Frame = gui.getFrame();
		// get Frames default font from gui for font sizing
		defaultFont = m_Frame.getFont();

		// Create Controls

		// ===========Heading Label================
		lblConfig = new JLabel("<html><B>Email Server Details </B></html>", JLabel.LEFT);
		lblConfig.setFont(defaultFont);
		lblConfig.setBackground(IConsole.BACKGROUND_COLOR);

		emailServerHost = new JLabel();
		emailServerPort = new JLabel();
		txtEmailServerHost = new JTextField();
		txtEmailServerPort  = new JTextField();
		txtEmailAdmin  = new JTextField();
		txtEmailUser = new JTextField();
		txtEmailUserPwd = new JPasswordField();
		
		lblMessage = new JTextPane();
		lblMessage.setText(LABEL_MESSAGE);
		lblMessage.setFont(defaultFont);
		lblMessage.setBackground(IConsole.BACKGROUND_COLOR);
		
		
		// =============== Panel ===============
		int iNewTop = 0;
		panel = new JPanel();
		panel.setBorder(m_loweredBorder);
		panel.setBackground(IConsole.BACKGROUND_COLOR);
		// With no layout manager, every child is placed only by setBounds. Labels sit at x 10 and
		// fields at x 190, 210 pixels wide.
		panel.setLayout(null);

		iNewTop = 3;
		lblConfig.setBounds(10, 5, 230, 20);
		panel.add(lblConfig);
		
		// Rows stack from here: the message at 27 with height 40 puts the host row at 69, then
		// port at 91, admin at 113, user at 135 and password at 157.
		iNewTop = verticalAdjustment(lblConfig, 2);
		lblMessage.setBounds(10, iNewTop, 380, 40);
		lblMessage.setOpaque(false);
		// Disabled and non-opaque, so the message pane shows as fixed text on the panel background
		// rather than as an editable box.
		lblMessage.setEnabled(false);
		panel.add(lblMessage);
		
		iNewTop = verticalAdjustment(lblMessage, 2);
		emailServerHost.setText(EMAIL_HOST);
		emailServerHost.setBounds(10, iNewTop, 130, 20);
		emailServerHost.setFont(defaultFont);
		panel.add(emailServerHost);
		txtEmailServerHost.setBounds(190, iNewTop, 210, 20);
		txtEmailServerHost.setText("");
		panel.add(txtEmailServerHost);
		
		iNewTop = verticalAdjustment(txtEmailServerHost, 2);
		emailServerPort.setBounds(10, iNewTop, 130, 20);
		emailServerPort.setText(EMAIL_PORT);
		emailServerPort.setFont(defaultFont);
		panel.add(emailServerPort);
		txtEmailServerPort.setText("");
		txtEmailServerPort.setBounds(190, iNewTop, 210, 20);
		panel.add(txtEmailServerPort);

		
		iNewTop = verticalAdjustment(txtEmailServerPort, 2);
		emailAdmin = new JLabel();
		emailAdmin.setText(EMAIL_ADMIN_NAME);
		emailAdmin.setBounds(10, iNewTop, 182, 20);
		emailAdmin.setFont(defaultFont);
		emailAdmin.setEnabled(true);
		panel.add(emailAdmin);
		txtEmailAdmin.setText("");
		txtEmailAdmin.setBounds(190, iNewTop, 210, 20);
		txtEmailAdmin.setEnabled(true);
		panel.add(txtEmailAdmin);

		iNewTop = verticalAdjustment(txtEmailAdmin, 2);
		emailUser = new JLabel();
		emailUser.setText(EMAIL_USER_NAME);
		emailUser.setBounds(10, iNewTop, 182, 20);
		emailUser.setFont(defaultFont);
		emailUser.setEnabled(true);
		panel.add(emailUser);
		txtEmailUser.setText("");
		txtEmailUser.setBounds(190, iNewTop, 210, 20);
		txtEmailUser.setEnabled(true);
		panel.add(txtEmailUser);
		
		iNewTop = verticalAdjustment(txtEmailUser, 2);
		emailUserPwd = new JLabel();
		emailUserPwd.setText(EMAIL_USER_PWD);
		emailUserPwd.setBounds(10, iNewTop, 182, 20);
		emailUserPwd.setFont(defaultFont);
		emailUserPwd.setEnabled(true);
		panel.add(emailUserPwd);
		txtEmailUserPwd.setText("");
		txtEmailUserPwd.setBounds(190, iNewTop, 210, 20);
		txtEmailUserPwd.setEnabled(true);
		panel.add(txtEmailUserPwd);

		
		add(panel);
	}

	// Always returns true. Empty fields are stored as empty strings without any check.
	public boolean okToContinue()
	{
		boolean bResult = true;
		
		// Set Current Panel Inputs to IA Variables
		setIAVariables();
		return bResult;
	}
	
	//return panel title locale key here or actual text
	public String getTitle()
	{
		return panelTitle;
	}

	// Each call overwrites all five variables with the current field text, the password included.
	public void setIAVariables()
	{	
		String PCJDBCRepoInfo ="";
		ccpx.setVariable("$EMAIL_HOST$", txtEmailServerHost.getText());
		ccpx.setVariable("$EMAIL_PORT$", txtEmailServerPort.getText());
		ccpx.setVariable("$EMAIL_ADMIN$",txtEmailAdmin.getText());
		ccpx.setVariable("$EMAIL_USER$",txtEmailUser.getText());
		ccpx.setVariable("$EMAIL_PWD$", txtEmailUserPwd.getText());
				
		
	}


	// Going back is always allowed; the label and text field arguments are not read.
	public boolean okToGoPrevious(JLabel tblSpaceLbl,JTextField tblSpaceText)
	{
		return true;
	}
	
	public void createTablespaceEntries()
	{
		
		
	}
	
}
