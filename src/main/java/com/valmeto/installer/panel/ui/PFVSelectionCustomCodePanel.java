/*
 * Swing panel that shows one checkbox per product family version and, when the user moves on,
 * stores the checked versions as installer variables. setupUI keeps the proxy and builds the
 * components only on its first call; addComponents reads the family and version list, loads the
 * label text through initLabels, and lays out label/checkbox rows at fixed positions. okToContinue
 * calls setIAVariables, which walks the checkboxes by index alongside their labels. getTitle
 * returns the title that initLabels loaded.
 */
package com.valmeto.installer.panel.ui;

import com.valmeto.installer.InstallerConstants;
import com.valmeto.installer.panel.ui.common.IConsole;
import com.valmeto.installer.panel.ui.common.IStandardUI;
import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.GUIAccess;

import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.SoftBevelBorder;

import org.apache.log4j.Logger;

public class PFVSelectionCustomCodePanel extends CustomCodePanel implements IStandardUI, IConsole{

	private static final long serialVersionUID = 1L;
	
	private static Logger log =Logger.getLogger(PFVSelectionCustomCodePanel.class); 
    
	Frame m_Frame;
    GUIAccess gui;
    CustomCodePanelProxy cp;
    JLabel lblConfig;
   /**
    * Parallel arrays sized to the version list, so index i of lblPFVS, chkPFVS and pfVersionArray
    * all refer to the same version.
    */
   JLabel lblPFVS[];
   JCheckBox chkPFVS[];
   JTextPane lblMessage;
   JPanel panel;
   Border m_loweredBorder = new CompoundBorder(new SoftBevelBorder(BevelBorder.LOWERED),
			new EmptyBorder(5, 5, 5, 5));

   String pfMessage;
	String message;
	
	String panelTitle;
	
	
	protected final int m_iSpacer = 2;
	protected String slblConfig;
	protected String slblMessage;
	protected String slblDBCs;
	String pfVersion;
	String productFamily;
	String pfVersionArray[];
	protected Font defaultFont;
	
	/**
	 * True until the components are built; setupUI clears it so later calls do not add a second
	 * set of rows.
	 */
	protected boolean isSetUp = true;
	
	CustomCodePanelProxy ccpx;
    /**
     * Needs m_Frame, which is set only in addComponents.
     */
    protected void setCommonProp(JComponent jcomp) {
    	jcomp.setFont(defaultFont);
		jcomp.setForeground(m_Frame.getForeground());
    }

    /**
     * Returns the y just below oComp plus the spacer, e.g. a component at y=7 with height 60 and
     * spacer 2 gives 69.
     */
    protected int verticalAdjustment(Component oComp, int iSpacer)
    {
        int iHeight = 0, iTotal = 0;
        Point p = oComp.getLocation();
        iTotal = p.y + oComp.getHeight() + iSpacer;
        return iTotal;
    }

    /**
     * ccpx must be set before addComponents, since initLabels reads through it; later calls reuse
     * the built checkboxes, so their checked state carries over.
     */
    public boolean setupUI(CustomCodePanelProxy customCodePanelProxy) {
    	
		cp = customCodePanelProxy;
		ccpx = customCodePanelProxy;
		if (isSetUp) {
		    addComponents(ccpx);
		    isSetUp = false;
		}
		return true;
    }
    
    public void addComponents( CustomCodePanelProxy prxy){
		pfVersion = prxy.substitute("$ACCELERATOR_PF_VERSION$");
		String productFamilyDisplayName = prxy.substitute("$ACCELERATOR_P_FAMILY_DISPLAY_NAME$");
		if(productFamilyDisplayName != null && productFamilyDisplayName.trim().length() > 0){
			productFamily = productFamilyDisplayName;
		}
		else{
			productFamily = prxy.substitute("$ACCELERATOR_P_FAMILY$");
		}
		
	    pfVersionArray= pfVersion.split(InstallerConstants.COMMA);
	    
	    String abc[] = new String[5];
	    lblPFVS = new JLabel[pfVersionArray.length];
	    chkPFVS = new JCheckBox[pfVersionArray.length];
	    
	    // The frame's font becomes defaultFont for the header and row labels.
	    gui = (GUIAccess) customCodePanelProxy.getService(GUIAccess.class);
	    m_Frame = gui.getFrame();
	    defaultFont = m_Frame.getFont();
	    
	   // Must come before the header label, which is built from pfMessage and message.
	   initLabels();
	    
	    // HTML markup makes the text bold and puts the prompt on a second line under the family
	    // name.
	    lblConfig = new JLabel(("<html><B>"+pfMessage + "  " +productFamily + "<br>"+message + "</B></html>"),SwingConstants.LEFT);
	    lblConfig.setFont(defaultFont);	    
	    lblConfig.setBackground(BACKGROUND_COLOR);
	    
	    int iNewTop = 0;
	    panel = new JPanel();
	    panel.setBorder(m_loweredBorder);
	    panel.setBackground(BACKGROUND_COLOR);
	    // With no layout manager every child needs explicit bounds, as set below.
	    panel.setLayout(null);
	    
	    iNewTop = 3;
	    lblConfig.setBounds(10,7,380,60);
	    panel.add(lblConfig);
	    
	    // The header spans y 7 to 67, so the first row starts at 69.
	    iNewTop = verticalAdjustment(lblConfig, m_iSpacer);
	    iNewTop = verticalAdjustment(lblConfig, m_iSpacer);
	    // Each row puts the version name at x=10 and its checkbox at x=255; the next row starts 22
	    // pixels lower (20 high plus the spacer), giving rows at 69, 91, 113 and so on.
	    for ( int counter = 0 ; counter < pfVersionArray.length ; counter ++){
	    	System.out.println("pfv is " + pfVersionArray[counter]);
		     lblPFVS[counter] = new JLabel();
		    lblPFVS[counter].setText(pfVersionArray[counter]);
		    lblPFVS[counter].setBounds(10,iNewTop,210,20);
		    lblPFVS[counter].setFont(defaultFont);
		    panel.add(lblPFVS[counter]);
		    
		    chkPFVS[counter] = new JCheckBox();
		    chkPFVS[counter].setText("");
		    chkPFVS[counter].setBounds(255 ,iNewTop,20,20);
		    panel.add(chkPFVS[counter]);
		    
		    iNewTop = verticalAdjustment(chkPFVS[counter], m_iSpacer);
	    }
	    
	    
	    add(panel);
	    
	}
    

    /**
     * Always lets the user continue, even with nothing checked; that case is recorded as
     * $IS_PFVS_SELECTED$ = 0.
     */
    public boolean okToContinue() {
		
		boolean bResult = true;
		
		setIAVariables();
		return bResult;
	}

  
	public String getTitle() {
		return panelTitle;
	}
	public void initLabels(){

		  pfMessage =     (String)ccpx.getValue("PFVSelectionCustomCodePanel.PFmessage");
         
		  panelTitle = (String) ccpx.getValue("PFVSelectionCustomCodePanel.panelTitle");
		  // message comes from this panel's own key, while the console reads it under a
		  // console-specific key.
		  message= (String) ccpx.getValue("PFVSelectionCustomCodePanel.message");
		
	}
	
	/**
	 * Builds three lists in checkbox order from the label texts; e.g. with v1 and v3 of three
	 * versions checked, the stored list is v1, SEMICOLON, v3, the HTML summary separates them with
	 * a line break and indent, the plain summary with a newline and tab, and $IS_PFVS_SELECTED$
	 * becomes 1.
	 */
	public void setIAVariables(){

		String PCJDBCRepoInfo = "";

		 String selectedPFVs = "";
		 String pfvsToBeInstalled = "";
		 String pfvsGotInstalled = "";
		 for(int counter = 0 ; counter < pfVersionArray.length ; counter++){
			 if(chkPFVS[counter].isSelected()){
				 selectedPFVs = selectedPFVs + lblPFVS[counter].getText() + InstallerConstants.SEMICOLON;
				 pfvsToBeInstalled = pfvsToBeInstalled + lblPFVS[counter].getText() + " <br> &nbsp;&nbsp;&nbsp;&nbsp;";
				 pfvsGotInstalled =  pfvsGotInstalled + lblPFVS[counter].getText() + "\n\t";
			 }
		 }
		 
		 // Removes one trailing character so the stored list ends without a separator.
		 if(selectedPFVs.trim().endsWith(InstallerConstants.SEMICOLON)){
			 selectedPFVs = selectedPFVs.substring(0, (selectedPFVs.length() - 1));
		 }
		 
		 if(selectedPFVs.trim().length() == 0){
			 ccpx.setVariable("$IS_PFVS_SELECTED$", 0); 
		 }
		 else{
			 ccpx.setVariable("$IS_PFVS_SELECTED$", 1);
		 }
		 ccpx.setVariable("$PFVS_TO_BE_INSTALLED_HEADING$", "Product Family Versions");
		 ccpx.setVariable("$PFVS_TO_BE_INSTALLED$", pfvsToBeInstalled);
		 ccpx.setVariable("$PFVS_GOT_INSTALLED$", pfvsGotInstalled);
		 ccpx.setVariable("$SELECTED_PFVS$", selectedPFVs); 
		 
		 log.debug("selected pfv are " + selectedPFVs);
	
	}


	/**
	 * Always allows going back; both arguments are ignored.
	 */
	public boolean okToGoPrevious(JLabel tblSpaceLbl, JTextField tblSpaceText) {
		return true;
	}


	public void createTablespaceEntries() {
	}
	
}
