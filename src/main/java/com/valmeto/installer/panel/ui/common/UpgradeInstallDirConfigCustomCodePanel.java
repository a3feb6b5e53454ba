/*
 * Presents an installer panel for choosing the directory an upgrade goes into, prefilled with the
 * current USER_INSTALL_DIR value, and writes the choice back to USER_INSTALL_DIR when the user
 * moves on. setupUI loads the localized texts and the default, then builds the null-layout Swing
 * controls, both only on its first call. The default therefore stays at what USER_INSTALL_DIR held
 * at that moment. The browse and restore buttons feed actionPerformed, which edits only the text
 * field, and okToContinue publishes the field. Going back is never blocked.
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

/**
 * This class lets the user choose the installation directory for an upgrade
 * and stores it in the USER_INSTALL_DIR variable.
 */
public class UpgradeInstallDirConfigCustomCodePanel extends com.zerog.ia.api.pub.CustomCodePanel
				implements ActionListener, IStandardUI {

	GUIAccess          gui;       // A reference to the GUIAccess Service for the current installation
	private Frame m_Frame;

    private Font defaultFont;

    private String panelTitle = "";

	private JPanel     panel;
	/**
	 * True until the first setupUI finishes. Afterwards construction and string loading are
	 * skipped, keeping the user's edited path on a revisit.
	 */
	private boolean isSetUp       = true;
	private final int m_iSpacer   = 4;
	private final Border m_loweredBorder  = new CompoundBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED),
			new EmptyBorder(5,5,5,5));

	private JLabel lblChooseInstallDir;
	private JTextField txtWasInstallDir;
	private JButton BrowseInstallDir;
	private JButton RestoreDefaultInstallDir;

	private JFileChooser jfc_Dir;
	private File sCurrDir;

	private String m_sFinal_InstallDir;

	private String slblChooseInstallDir,stxtDefaultInstallDir;

	CustomCodePanelProxy cp;


	/**
	 * Stacks each row below the last. The label at y 5 with height 35 gives 5 plus 35 plus 4,
	 * which is 44 for the text field. That field, 20 high, puts the button row at 68.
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
        panelTitle              	= customCodePanelProxy.getValue("InstallDirConfigCustomCodePanel.title");
        slblChooseInstallDir 		= customCodePanelProxy.getValue("UpgradeInstallDirConfigCustomCodePanel.ChooseInstallDir");

        // Captured once, so the restore button brings back the install directory as it was on the
        // first display. A value this panel later writes does not change it.
        stxtDefaultInstallDir 		= customCodePanelProxy.substitute("$USER_INSTALL_DIR$");
    }

    @Override
	public boolean setupUI(CustomCodePanelProxy customCodePanelProxy) {

    	cp = customCodePanelProxy;
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

		String temp = getTitle();

		if (isSetUp)
		{
			getIAWvars();

			gui = (GUIAccess)customCodePanelProxy.getService(GUIAccess.class);
			m_Frame = gui.getFrame();
			defaultFont = m_Frame.getFont();

			int iNewTop = 0;


				removeAll();
				jfc_Dir = new JFileChooser();

				// The html wrapper lets the bold prompt wrap within the 380-pixel width instead of
				// running on one line.
				lblChooseInstallDir = new javax.swing.JLabel("<html><b>" + slblChooseInstallDir + "</b></html>", javax.swing.SwingConstants.LEFT);
				setCommonProp(lblChooseInstallDir);
				txtWasInstallDir =  new javax.swing.JTextField(stxtDefaultInstallDir);



				BrowseInstallDir = new javax.swing.JButton(customCodePanelProxy.getValue("CustomUserInputDirPanel.browseText"));
	            BrowseInstallDir.addActionListener(this);

	            RestoreDefaultInstallDir = new javax.swing.JButton(customCodePanelProxy.getValue("CustomUserInputDirPanel.restoreText"));
	            RestoreDefaultInstallDir.addActionListener(this);
				panel = new JPanel();
				panel.setBorder(m_loweredBorder);
				panel.setBackground(IConsole.BACKGROUND_COLOR);
				panel.setLayout(null);

				lblChooseInstallDir.setBounds(10,5,380, 35);
				panel.add(lblChooseInstallDir);
				iNewTop = verticalAdjustment(lblChooseInstallDir, m_iSpacer);

				txtWasInstallDir.setBounds(10,iNewTop,370, 20);
				panel.add(txtWasInstallDir);
				iNewTop = verticalAdjustment(txtWasInstallDir, m_iSpacer);

	           // Uses the same button geometry as the field above. Restore spans 153 to 268 and
	           // Browse spans 269 to 380, ending at the field's right edge of 10 plus 370.
	           RestoreDefaultInstallDir.setBounds(153,iNewTop,115, 22);
	            BrowseInstallDir.setBounds(269,iNewTop,111, 22);
	            panel.add(BrowseInstallDir);
	            panel.add(RestoreDefaultInstallDir);


				add(panel);
				// Only do it the first time
				isSetUp = false;
		}

		return true;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{

		jfc_Dir = new JFileChooser();
		String dir = "";
		if (e.getSource() == BrowseInstallDir)
		{
			dir = txtWasInstallDir.getText();
			sCurrDir  = new File(dir);
	        // Only directories can be picked. If the typed path is not an existing directory,
	        // JFileChooser moves up its parents until it finds one it can open.
	        jfc_Dir.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
	        jfc_Dir.setCurrentDirectory(sCurrDir.getAbsoluteFile());
			int res = jfc_Dir.showOpenDialog(this);
	        if (res == JFileChooser.APPROVE_OPTION)
	        {
	        	// A folder name typed in the dialog that does not exist fails isDirectory, so the
	        	// field reverts to its earlier text. Cancelling leaves the field unchanged.
	        	if (jfc_Dir.getSelectedFile().isDirectory())
	        	{
	        		txtWasInstallDir.setText(jfc_Dir.getSelectedFile().getAbsolutePath());
	        	}
	        	else
	        	{
	        		txtWasInstallDir.setText(dir);
	        	}
			}
		}

		if (e.getSource() == RestoreDefaultInstallDir)
		{
			txtWasInstallDir.setText(stxtDefaultInstallDir);
		}

	}

	private void setCommonProp(JComponent jcomp){
        jcomp.setFont(defaultFont);
        jcomp.setForeground(m_Frame.getForeground());
	}

	public void itemStateChanged (ItemEvent ie) {

    }


	@Override
	public boolean okToContinue(){
		boolean bResult = true;
		setIAVariables();
		return(bResult);
	}
	public void setIAVariables(){
		m_sFinal_InstallDir = txtWasInstallDir.getText();
		// Whatever the field holds replaces USER_INSTALL_DIR directly, typed text included. A
		// later setupUI does not re-read it, because defaults load only once.
		customCodePanelProxy.setVariable ("USER_INSTALL_DIR", m_sFinal_InstallDir);

	}
	//	This is the title text that is displayed on the Panel
	@Override
	public String getTitle(){
		return(panelTitle);
	}

    /**
     * Always returns true, so the user may go back from this panel at any time.
     */
    public boolean okToGoPrevious(){
        boolean bResult = true;
        return(bResult);
    }
}
