/*
 * Builds an installer panel where the user ticks Data Archive, with one of three engine radios,
 * and Data Visualization, then turns that choice into installer variables for later steps. setupUI
 * builds the components once through addComponents. addComponents loads the localized texts via
 * initLabels, lays the widgets out by absolute position, and enables only the products named in
 * $ILM_PRODUCTS$. The checkbox and radio listeners keep the controls consistent: the radios are
 * usable only while Data Archive is ticked, and picking the FASA radio greys out and clears Data
 * Visualization. okToContinue calls setIAVariables, which writes flags, summary strings and a
 * selected-product indicator.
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
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.SoftBevelBorder;

import org.apache.log4j.Logger;

public class ProductSelectionCustomCodePanel extends CustomCodePanel implements IStandardUI,IConsole
{
	 private static final long serialVersionUID = 1L;
     private static Logger log = Logger.getLogger(ProductSelectionCustomCodePanel.class);
     /**
      * Host installer frame from GUIAccess, set in addComponents; its font and foreground are the
      * defaults for every widget here.
      */
     Frame		m_Frame;
     GUIAccess        gui;
     CustomCodePanelProxy cp;
     JLabel lblConfig;
     JLabel lblDataArchive;
     JLabel lblDataVisualization;
     JCheckBox chkDataArchive;
     JCheckBox chkDataVisualization;
    
     JRadioButton rbArchive;
     JRadioButton rbFAS;
     JRadioButton rbFASA;
     
    
     ButtonGroup archiveGroup;
     
     JTextPane lblMessage;
     JPanel panel;
     
     /**
      * Lowered bevel plus a 5-pixel inset on every side, drawn around the whole product panel.
      */
     Border m_loweredBorder = new CompoundBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED),new EmptyBorder(5,5,5,5	));
	
	String message;
	
	/**
	 * Localized product names from a ";"-separated resource; addComponents reads index 0 and index
	 * 9.
	 */
	String[] lblAllProducts;
	
	String panelTitle;
	
	String archiveEnginePrompt;
	
	String FASPrompt;
	
	String FASAPrompt;
	
	
	  /************************************************
	   * protected variables                          *
	   ***********************************************/
	  protected final int m_iSpacer = 2;    		// spacing between components
	  
	  protected String  slblConfig ;
	  protected String  slblMessage ;
	  protected String  slblDBCs ;

	  protected Font   defaultFont;
	  /**
	   * Stays true until the first setupUI call, so the components are built and added only once
	   * even if the panel is shown again.
	   */
	  protected boolean isSetUp =true;
	  /**
	   * Set when $ILM_PRODUCTS$ lists the visualization product; the listeners re-enable the
	   * visualization checkbox only when this is true.
	   */
	  protected boolean isDataVisualization = false;
	 
	    CustomCodePanelProxy    ccpx;
	    
	    /**
	     * Needs addComponents to have set m_Frame and defaultFont first; before that, m_Frame is
	     * null and the call throws a NullPointerException.
	     */
	    protected void setCommonProp(JComponent jcomp)
		  {
		    jcomp.setFont(defaultFont);
		    jcomp.setForeground(m_Frame.getForeground());
		    
		  }
		  
		  /**
		   * Returns the y coordinate just below a component plus the spacer; with the null layout
		   * this reads the bounds set by setBounds, so those must be set first. Example: lblConfig
		   * at y=5, height 30, spacer 2 gives 37; lblMessage at 37, height 40 gives 79, the row
		   * for Data Archive.
		   */
		  protected int verticalAdjustment(Component oComp, int iSpacer)
		  {
		    int iHeight = 0, iTotal = 0;
		    Point p = oComp.getLocation();
		    iTotal = (int)p.getY()+(int)oComp.getHeight() + iSpacer;
		    return iTotal;
		  }
		  
		
		
		public boolean setupUI(CustomCodePanelProxy customCodePanelProxy) 
		{
			// Both fields hold the same proxy; initLabels and the listeners go through ccpx, so it
			// must be assigned before addComponents runs.
			cp=customCodePanelProxy;
			ccpx=customCodePanelProxy;	
			
			if(isSetUp)
			{  
				// Building only on the first call keeps repeated visits from adding a second copy
				// of the panel.
				addComponents(ccpx);
				isSetUp=false;
				
				
			}
			// Always reports success to the installer, whether or not components were built on
			// this call.
			return true;
		}
		
		
		
		 public void addComponents(CustomCodePanelProxy customCodePanelProxy)
		    { 
		        // Comma-separated list of installable products; the loop at the end of this method
		        // matches it to enable checkboxes.
		        String products = customCodePanelProxy.substitute("$ILM_PRODUCTS$");
		        gui = (GUIAccess) (this.customCodePanelProxy.getService(GUIAccess.class));
		        m_Frame = gui.getFrame();
		        
		        defaultFont = m_Frame.getFont();
		        
		        // Must run before any widget is created, because the label and radio texts come
		        // from the fields it fills.
		        initLabels();
		        
		        //Create Labels and Controls that need to be displayed on panel
		        lblConfig = new JLabel("<html><B>"+message+"</B></html>",SwingConstants.LEFT);
		       
		        lblConfig.setFont(defaultFont);
		        lblConfig.setBackground(BACKGROUND_COLOR);
		        
		        lblDataArchive = new JLabel();
		       
		        lblDataVisualization= new JLabel();
		       
		        
		        chkDataArchive = new JCheckBox();
		        
		        chkDataVisualization = new JCheckBox();
		       
		        
		        
		        lblMessage = new JTextPane();
		        lblMessage.setText("");
		        lblMessage.setFont(defaultFont);
		        lblMessage.setBackground(BACKGROUND_COLOR);

		        
		        
		        int iNewTop = 0;
		        panel = new JPanel();
		        panel.setBorder(m_loweredBorder);
		        panel.setBackground(BACKGROUND_COLOR);
		        // With no layout manager, each widget appears only where its setBounds puts it,
		        // and every row's top comes from verticalAdjustment on the row above.
		        panel.setLayout(null);
		        iNewTop = 3;
		       
		        lblConfig.setBounds(10, 5, 380, 30);
		        panel.add(lblConfig);
		        iNewTop = verticalAdjustment(lblConfig, 2);
		        
		        lblMessage.setBounds(10, iNewTop, 380, 40);
		        lblMessage.setOpaque(false);
		        // The text pane starts empty, transparent and disabled, so it is not editable.
		        lblMessage.setEnabled(false);
		        
		        panel.add(lblMessage);
		        iNewTop = verticalAdjustment(lblMessage, 2);
		        
		        // The product list must hold at least one entry here and at least ten for index 9
		        // below, or an ArrayIndexOutOfBoundsException is thrown.
		        lblDataArchive.setText(lblAllProducts[0]);
				lblDataArchive.setBounds(10, iNewTop, 210,20);
				lblDataArchive.setFont(defaultFont);
				lblDataArchive.setEnabled(false);
				panel.add(lblDataArchive);
				
				// Placed at x=255 on the same row as its label; the next row is measured from this
				// checkbox, e.g. 79+20+2 = 101 for the first radio.
				chkDataArchive.setBounds(255, iNewTop, 20,20);
				chkDataArchive.setText("");
				// Stays disabled unless $ILM_PRODUCTS$ names the Data Archive product.
				chkDataArchive.setEnabled(false);
				chkDataArchive.addActionListener(new java.awt.event.ActionListener() {
				 public void actionPerformed(java.awt.event.ActionEvent e) {
					 dataArchiveActionPerformed();
		         }
				});
				panel.add(chkDataArchive);
				
				iNewTop = verticalAdjustment(chkDataArchive, 2);
				
				rbArchive  = new JRadioButton(archiveEnginePrompt);
				rbArchive.setBounds(40,iNewTop,310,20);
				// The base engine starts selected but disabled; dataArchiveActionPerformed enables
				// the radios once Data Archive is ticked.
				rbArchive.setSelected(true);
				rbArchive.setFont(defaultFont);
				rbArchive.setEnabled(false);
				rbArchive.setBackground(BACKGROUND_COLOR);
				// All three radios share fasaActionPerformed, so any change of engine re-evaluates
				// the schema flag and the visualization lock.
				rbArchive.addActionListener(new java.awt.event.ActionListener() {
					 public void actionPerformed(java.awt.event.ActionEvent e) {
						fasaActionPerformed();
			         }
					});
				panel.add(rbArchive);
				

				iNewTop = verticalAdjustment(rbArchive, 2);
				
				rbFAS  = new JRadioButton(FASPrompt);
				rbFAS.setBounds(40,iNewTop,310,20);
				rbFAS.setSelected(false);
				rbFAS.setEnabled(false);
				rbFAS.setFont(defaultFont);
				rbFAS.setBackground(BACKGROUND_COLOR);
				rbFAS.addActionListener(new java.awt.event.ActionListener() {
					 public void actionPerformed(java.awt.event.ActionEvent e) {
						fasaActionPerformed();
			         }
					});
				panel.add(rbFAS);
				
				
				iNewTop = verticalAdjustment(rbFAS, 2);

				rbFASA  = new JRadioButton(FASAPrompt);
				rbFASA.setBounds(40,iNewTop,310,20);
				rbFASA.setSelected(false);
				rbFASA.setEnabled(false);
				rbFASA.setFont(defaultFont);
				rbFASA.setBackground(BACKGROUND_COLOR);

				rbFASA.addActionListener(new java.awt.event.ActionListener() {
					 public void actionPerformed(java.awt.event.ActionEvent e) {
						fasaActionPerformed();
			         }
					});
				panel.add(rbFASA);

				// The group keeps at most one of the three engine radios selected.
				archiveGroup = new ButtonGroup();
				
				archiveGroup.add(rbArchive);
				archiveGroup.add(rbFAS);
				archiveGroup.add(rbFASA);

				
				
				
				// Continuing the chain from the first radio at 101: 123 for FAS, 145 for FASA, and
				// 167 for the visualization row.
				iNewTop = verticalAdjustment(rbFASA, 2);
				lblDataVisualization.setText(lblAllProducts[9]);
				lblDataVisualization.setBounds(10, iNewTop, 210,20);
				lblDataVisualization.setFont(defaultFont);
				lblDataVisualization.setEnabled(false);
				
				panel.add(lblDataVisualization);
				
				chkDataVisualization.setBounds(255, iNewTop, 20,20);
				chkDataVisualization.setText("");
				chkDataVisualization.setEnabled(false);
				// No listener is attached; setIAVariables reads this checkbox's state directly.
				panel.add(chkDataVisualization);
				
				iNewTop = verticalAdjustment(chkDataVisualization, 2);
				
				// Entries are trimmed and compared case-insensitively, so " Data Archive" still
				// matches; names that match neither constant are ignored, and if neither product
				// is listed both checkboxes stay disabled.
				String[] productArray=products.split(",");
				for(String product: productArray)
				{
					if(product.trim().equalsIgnoreCase(InstallerConstants.INFORMATICA_DATA_ARCHIVE))
					{
						lblDataArchive.setEnabled(true);
						chkDataArchive.setEnabled(true);
					}
				
					if(product.trim().equalsIgnoreCase(InstallerConstants.INFORMATICA_DATA_VISUALIZATION))
					{
						isDataVisualization=true;
						lblDataVisualization.setEnabled(true);
						chkDataVisualization.setEnabled(true);	
					}
				}
				
				// Adds the finished sub-panel to this custom code panel; nothing is visible until
				// this point.
				add(panel);
		
		    }
		 
		 
		 boolean disabledSubsetForNonOracle=false;
		 boolean disabledArchive=false;
		 boolean disabledSubset=false;
		 boolean disabledPrivacy=false;
		 

		 public void fasOrILMEngineActionPerformed()
		 {
			if(chkDataArchive.isSelected()==true)
			{
			
			}
	    }
	    
		 /**
		  * Called from each engine radio. Ticked Data Archive with FAS or FASA selected sets
		  * $SCHEMA_ALREADY_EXISTS$ to 1; the other branches only print a message.
		  */
		 public void fasaActionPerformed() {
			 System.out.println("fasa is selected ?  "+rbFASA.isSelected());
			 if(chkDataArchive.isSelected()==true && (rbFASA.isSelected()==true || rbFAS.isSelected()==true)){
		       System.out.println("archvie selected and fasa  or fas selected ");
		       ccpx.setVariable("$SCHEMA_ALREADY_EXISTS$", 1);
		      }else if(chkDataArchive.isSelected()==false && (rbFASA.isSelected()==true || rbFAS.isSelected()==true) ){
		    	  System.out.println("archvie not selected and fasa or fas  selected ");
		      } else if(chkDataArchive.isSelected()==true && rbFASA.isSelected()==false && rbFAS.isSelected()==false){
		       System.out.println("archive  selected and fasa  or fas is not selected ");
		      }
			
			 // When visualization is offered, FASA locks it off and unticks it; any other engine
			 // unlocks it but leaves its tick state as it was.
			 if(isDataVisualization){
				if(rbFASA.isSelected()){
					chkDataVisualization.setEnabled(false);
					chkDataVisualization.setSelected(false);
					lblDataVisualization.setEnabled(false);
				}else{
					chkDataVisualization.setEnabled(true);
					lblDataVisualization.setEnabled(true);
				}
			}
	      
	    }
	    
	    /**
	     * Ticking Data Archive enables the three radios and keeps the current engine choice.
	     */
	    public void dataArchiveActionPerformed()
	    {
	    	if(chkDataArchive.isSelected())
	    	{
	    	  rbArchive.setEnabled(true);	
	    	  rbFAS.setEnabled(true);
	    	  rbFASA.setEnabled(true);
	    	}else if(chkDataArchive.isSelected()==false && (rbFASA.isSelected()==true || rbFAS.isSelected() ==true)){
	    		 if (disabledSubset){
					    disabledSubset = false;
				  }
				  if (disabledPrivacy){
					    disabledPrivacy = false;
				  }
				  rbArchive.setSelected(true);
				  rbFAS.setSelected(false);
				  rbFASA.setSelected(false);
				  rbArchive.setEnabled(false);
				  rbFAS.setEnabled(false);
				  rbFASA.setEnabled(false);
	    		
	    	} else
	    	{
	    		// Reached when unticking with the base engine already selected; the radios end up
	    		// disabled.
	    		rbArchive.setSelected(false);
	    	    rbFAS.setSelected(false);
		      	rbFASA.setSelected(false);
		      	rbArchive.setEnabled(false);
	    	  	rbFAS.setEnabled(false);
		      	rbFASA.setEnabled(false);	
	    	}
	    	
	    	// Unticking Data Archive lifts the lock that a FASA choice placed on visualization, as
	    	// long as that product is offered.
	    	if(chkDataArchive.isSelected()==false && isDataVisualization && chkDataVisualization.isEnabled()==false){
	    		
	    		chkDataVisualization.setEnabled(true);
				lblDataVisualization.setEnabled(true);
				
	    	}
	       
	    }
	    
	    public void dataArchiveAsSubsetActionPerformed()
	    {
	        // Restores the Data Archive checkbox only when disabledArchive is set, then clears
	        // that flag and disabledSubset.
	        if (disabledArchive){
	            chkDataArchive.setEnabled(true);
	            disabledArchive = false;
	          }
	          if (disabledSubset){
	            disabledSubset = false;
	          }
	       
	    }
        /**
         * Never blocks Next: the variables are always written and true is always returned.
         */
        public boolean okToContinue()
        {
          boolean  bResult=true;
          setIAVariables();
          return bResult;
        }
        public String getTitle()
        {
        	// Null until initLabels has run during the first setupUI.
        	return panelTitle;
        }
        public void initLabels()
        {
        	// Needs ccpx from setupUI; the name list is split on ";" into the array indexed by
        	// addComponents.
        	lblAllProducts=ccpx.getValue("ProductSelectionCustomCodePanel.productNamesLst").split(";");
         	panelTitle=ccpx.getValue("ProductSelectionCustomCodePanel.panelTitle");
        	message=ccpx.getValue("ProductSelectionCustomCodePanel.message");
            
        
        	archiveEnginePrompt=ccpx.getValue("ILMEngine.Name");
        	FASPrompt=ccpx.getValue("FileArchiveLoader.Name");
        	FASAPrompt=ccpx.getValue("FileArchiveService.Name");

        }
        
        public void setIAVariables()
        {
        	String PCJDBCRepoInfo="";
        	log.debug("fasa selected is "+rbFASA.isSelected());
        	log.debug("archive selected is  "+chkDataArchive.isSelected());
        	// $INSTALL_ARCHIVE$, $FASA$ and $FAS$ follow the engine choice; with Data Archive unchecked
        	// (also after Back) none of them is left set.
        	if(chkDataArchive.isSelected()){
        		// True only when the base engine radio is the selected one.
        		ccpx.setVariable("$INSTALL_ARCHIVE$", rbArchive.isSelected());
        		System.out.println("fasa selected is "+rbFASA.isSelected());
        		if(rbFASA.isSelected()){
        			ccpx.setVariable("$FASA$", 1);
        			
        		}else{
        			ccpx.setVariable("$FASA$", 0);
        		}
        		if(rbFAS.isSelected()){
        			ccpx.setVariable("$FAS$", 1);
        			
        		}else{
        			ccpx.setVariable("$FAS$", 0);
        		}
        	}else{
        		ccpx.setVariable("$INSTALL_ARCHIVE$", false);
        		ccpx.setVariable("$FASA$", 0);
        		ccpx.setVariable("$FAS$", 0);
        	}
        	// Only FAS and FASA mark the repository as existing (fasaActionPerformed); the
        	// repository question after this panel asks again for anything else.
        	if(!chkDataArchive.isSelected() || rbArchive.isSelected()){
        		ccpx.setVariable("$SCHEMA_ALREADY_EXISTS$", 0);
        	}
        	
        	// Example: with $USER_INSTALL_DIR$ of /opt/app on Unix, $USER_MAGIC_FOLDER_1$ becomes
        	// /opt/app/webapp/visualization.
        	if(chkDataVisualization.isSelected()  ){
        		String userInstallDir=ccpx.substitute("$USER_INSTALL_DIR$");
            	String unzipDir=userInstallDir+File.separator+"webapp"+File.separator+"visualization";
            	ccpx.setVariable("$USER_MAGIC_FOLDER_1$",unzipDir);
            
                
                // 1 means visualization alongside the base engine; 2 means visualization without
                // it, either alone or with FAS or FASA.
                if(chkDataArchive.isSelected()  && rbArchive.isSelected()){
                	ccpx.setVariable("$DATA_VISUALIZATION$", 1);
                }else{
                	ccpx.setVariable("$DATA_VISUALIZATION$", 2);
                }
               
                
                
        	}else{
        	ccpx.setVariable("$DATA_VISUALIZATION$", 0);	
        } 
        	
            // Subset and privacy are always written as false by this panel.
            ccpx.setVariable("$INSTALL_SUBSET$", false);
          
            ccpx.setVariable("$INSTALL_PRIVACY$", false);
            
            ccpx.setVariable("$INSTALL_DATA_VISUALIZATION$", chkDataVisualization.isSelected() );
         
            // Two summaries are built in parallel: an HTML one with a line break and four
            // non-breaking spaces after each name, and a plain one with a newline and tab.
            String  productsToBeInstalled="";
            String  productsGotInstalled= "";
             
             
           if(chkDataArchive.isSelected()){
        	   
 				// The engine name goes first. With FASA and visualization ticked, the HTML summary
 				// is the FASA name, then the visualization name, each followed by the break and
 				// spaces.
 				if(rbFASA.isSelected()){
 					productsToBeInstalled =FASAPrompt+"<br>&nbsp;&nbsp;&nbsp;&nbsp;";
        	   productsGotInstalled = FASAPrompt+"\n\t";
 				}else if(rbFAS.isSelected()){
 					productsToBeInstalled =FASPrompt+"<br>&nbsp;&nbsp;&nbsp;&nbsp;";
        	   productsGotInstalled = FASPrompt+"\n\t"; 
 				}else{
 					// Uses the same ILMEngine.Name resource that initLabels stored in
 					// archiveEnginePrompt.
 					productsToBeInstalled = productsToBeInstalled+ccpx.getValue("ILMEngine.Name")+"<br>&nbsp;&nbsp;&nbsp;&nbsp;";
        	   productsGotInstalled = productsGotInstalled+ccpx.getValue("ILMEngine.Name")+"\n\t";
 				}
 				
        		   
        	   
           }
           
           if(chkDataVisualization.isSelected()){
        	   productsToBeInstalled+=ccpx.getValue("ProductSelectionCustomCodePanel.DataVisualization")+"<br>&nbsp;&nbsp;&nbsp;&nbsp;";
        	   productsGotInstalled+=ccpx.getValue("ProductSelectionCustomCodePanel.DataVisualization")+"\n\t";
           }
           
           
           
            ccpx.setVariable("$PRODUCTS_TO_BE_INSTALLED_HEADING$",  ccpx.getValue("FileArchiveService.preInstallHeading"));
            ccpx.setVariable("$PRODUCTS_GOT_INSTALLED_HEADING$",  ccpx.getValue("ProductSelectionCustomCodePanel.componentsAlreadyInstalled"));
            
            
            ccpx.setVariable("$PRODUCTS_TO_BE_INSTALLED$",  productsToBeInstalled);
            ccpx.setVariable("$PRODUCTS_GOT_INSTALLED$",  productsGotInstalled);
            
          // 0 when neither product is ticked, 1 when at least one is.
          if(chkDataArchive.isSelected()==false && chkDataVisualization.isSelected()==false){
        	  ccpx.setVariable("$ILM_PRODUCT_SELECTED$",  0);
          }else{
        	 ccpx.setVariable("$ILM_PRODUCT_SELECTED$",  1); 
          }
        	
        	
         
        	
        }
        
        /**
         * Always allows Back; both arguments are ignored.
         */
        public boolean okToGoPrevious(JLabel tblSpaceLbl, JTextField tblSpaceText)
      	{
          return true;
      	}
        
        
        public void createTablespaceEntries(){
 			// don't do anything here since no table space on this panel
      	}


}
