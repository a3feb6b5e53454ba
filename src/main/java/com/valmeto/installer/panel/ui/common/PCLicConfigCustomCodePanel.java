/*
 * Presents an installer panel where the user picks a license file, prefilled with license.key
 * under the user's home directory, and passes the chosen path to the installer as PA_LICENSE_FILE.
 * setupUI reloads the localized strings and the default path through getIAWvars on every call, but
 * builds the null-layout Swing panel only on its first call, stacking rows with
 * verticalAdjustment. Both buttons report to actionPerformed, which changes only the text field.
 * Nothing reaches the installer until okToContinue copies the field into the variable.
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
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.SoftBevelBorder;

public class PCLicConfigCustomCodePanel extends com.zerog.ia.api.pub.CustomCodePanel
				implements ActionListener, IStandardUI {


	GUIAccess          gui;       // A reference to the GUIAccess Service for the current installation
	private Frame m_Frame;

    private Font defaultFont;

    private String panelTitle = "";

	private JPanel     panel;
	/**
	 * True until the first setupUI builds the controls, which then sets it to false. Later calls
	 * skip construction, so the text field keeps whatever the user typed.
	 */
	private boolean isSetUp       = true;
	private final int m_iSpacer   = 4;
	private final Border m_loweredBorder  = new CompoundBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED),
			new EmptyBorder(5,5,5,5));

	private JLabel lblChoosePCLic;
	private JTextField txtWasPCLic;
	private JButton BrowsePCLic;
	private JButton RestoreDefaultPCLic;

	private JFileChooser jfc_Dir;
	private File sCurrDir;

	private String m_sFinal_PCLic;


	private String slblChoosePCLic,stxtDefaultPCLic;


	/**
	 * Gives the y just below a component plus the spacer, read from bounds already set with
	 * setBounds. For example, the label at y 5 with height 180 and spacer 4 gives 189 for the text
	 * field.
	 */
	private int verticalAdjustment(Component oComp, int iSpacer)
	{
		int iTotal = 0;
		final Point p = oComp.getLocation();
		iTotal = p.y + oComp.getHeight() + iSpacer;

		return iTotal;
	}



    public void getIAWvars()
    {

        panelTitle              = customCodePanelProxy.getValue("PCLicConfigCustomCodePanel.title");
        slblChoosePCLic         = customCodePanelProxy.getValue("PCLicConfigCustomCodePanel.ChoosePCLic");

        // Prefills the field and is restored by the restore button. It is resolved through the
        // installer's variable substitution on every setupUI call.
        stxtDefaultPCLic        = customCodePanelProxy.substitute("$USER_HOME$$/$license.key");

    }


	public boolean setupUI(CustomCodePanelProxy customCodePanelProxy) {

		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

		getIAWvars();



		if (isSetUp)
		{
			gui = (GUIAccess)customCodePanelProxy.getService(GUIAccess.class);
			m_Frame = gui.getFrame();
			defaultFont = m_Frame.getFont();

			int iNewTop = 0;


				removeAll();
				jfc_Dir = new JFileChooser();

				// The html wrapper lets the localized prompt wrap across lines inside the fixed
				// 380 by 180 bounds, where a plain JLabel would stay on one line.
				lblChoosePCLic = new javax.swing.JLabel("<html>" + slblChoosePCLic + "</html>", javax.swing.SwingConstants.LEFT);
				setCommonProp(lblChoosePCLic);
				txtWasPCLic =  new javax.swing.JTextField(stxtDefaultPCLic);



				BrowsePCLic = new javax.swing.JButton(customCodePanelProxy.getValue("CustomUserInputDirPanel.browseText"));
				BrowsePCLic.addActionListener(this);

	            RestoreDefaultPCLic = new javax.swing.JButton(customCodePanelProxy.getValue("CustomUserInputDirPanel.restoreText"));
	            RestoreDefaultPCLic.addActionListener(this);
				panel = new JPanel();
				panel.setBorder(m_loweredBorder);
				panel.setBackground(IConsole.BACKGROUND_COLOR);
				panel.setLayout(null);

				lblChoosePCLic.setBounds(10,5,380, 180);
				panel.add(lblChoosePCLic);
				iNewTop = verticalAdjustment(lblChoosePCLic, m_iSpacer);

				txtWasPCLic.setBounds(10,iNewTop,370, 20);
				panel.add(txtWasPCLic);
				iNewTop = verticalAdjustment(txtWasPCLic, m_iSpacer);

	            // The button row ends flush with the text field. Restore spans 153 to 268, and
	            // Browse starts at 269 and ends at 380, the same as the field's 10 plus 370.
	            RestoreDefaultPCLic.setBounds(153,iNewTop,115, 22);
	            BrowsePCLic.setBounds(269,iNewTop,111, 22);
	            panel.add(BrowsePCLic);
	            panel.add(RestoreDefaultPCLic);


				add(panel);
				// Only do it the first time
				isSetUp = false;
		}

		return true;
	}


	public void actionPerformed(ActionEvent e)
	{

		// A new chooser is made on every click, so neither the mode nor the last directory carries
		// over from an earlier dialog.
		jfc_Dir = new JFileChooser();
		String dir = "";
		if (e.getSource() == BrowsePCLic)
		{
			dir = txtWasPCLic.getText();
			sCurrDir  = new File(dir);
	        jfc_Dir.setFileSelectionMode(JFileChooser.FILES_ONLY);
	        // Given a file rather than a directory, JFileChooser uses its parent, so a typed path
	        // to license.key opens the dialog in that file's folder. Relative text is first
	        // resolved against the working directory.
	        jfc_Dir.setCurrentDirectory(sCurrDir.getAbsoluteFile());
			int res = jfc_Dir.showOpenDialog(this);
	        if (res == JFileChooser.APPROVE_OPTION)
	        {
	        	// A name typed in the dialog that is not an existing file fails isFile, so the
	        	// field gets back the text it held before. Cancelling skips this block and leaves
	        	// the field as it was.
	        	if (jfc_Dir.getSelectedFile().isFile())
	        	{
	        		txtWasPCLic.setText(jfc_Dir.getSelectedFile().getAbsolutePath());
	        	}
	        	else
	        	{
	        		txtWasPCLic.setText(dir);
	        	}
			}
		}

		if (e.getSource() == RestoreDefaultPCLic)
		{
			txtWasPCLic.setText(stxtDefaultPCLic);
		}

	}

	private void setCommonProp(JComponent jcomp){
        jcomp.setFont(defaultFont);
        jcomp.setForeground(m_Frame.getForeground());
	}

    public void itemStateChanged (ItemEvent ie) {

    }


	/**
	 * Always returns true after publishing the field, even when the field is empty.
	 */
	public boolean okToContinue(){
		boolean bResult = true;
		setIAVariables();
		return(bResult);
	}
	public void setIAVariables(){
		m_sFinal_PCLic = txtWasPCLic.getText();
		// Stores the field exactly as it stands, for example the untouched default if the user
		// never edited it.
		customCodePanelProxy.setVariable ("PA_LICENSE_FILE", m_sFinal_PCLic);
	}
	//	This is the title text that is displayed on the Panel
	public String getTitle(){
		return(panelTitle);
	}
}
