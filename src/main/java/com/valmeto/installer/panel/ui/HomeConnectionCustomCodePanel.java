/*
 * Collects repository database connection details on an installer panel, publishes them as
 * installer variables, and checks them with a test connection and with JDBC lookups of schema and
 * tablespaces. On its first call setupUI reads variables, loads localized text and comma lists,
 * builds an absolute-layout Swing form and fills defaults; later calls only reload the
 * database-type list, keeping the selection. okToContinue and the test button both run
 * setIAVariables before isConnInputValid and validateSchemaAndTablespaceNames, which read back the
 * values just written. Results travel as installer variables, and static fields share the chosen
 * type and custom-string mode across instances.
 */
package com.valmeto.installer.panel.ui;

import com.valmeto.installer.InstallerConstants;
import com.valmeto.installer.action.PCJDBCRepoTestConnection;
import com.valmeto.installer.db.util.CreateJDBCConnection;
import com.valmeto.installer.panel.ui.common.IConsole;
import com.valmeto.installer.panel.ui.common.IStandardUI;
import com.valmeto.installer.step.CreateSchemaAndTablespace;
import com.valmeto.installer.util.ValidateString;
import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.GUIAccess;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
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

import org.apache.log4j.Logger;

public class HomeConnectionCustomCodePanel extends CustomCodePanel implements IStandardUI, IConsole {

	private static final long serialVersionUID = 1L;
	/**
	 * Installer frame taken from GUIAccess in addComponents; its font and foreground style the
	 * controls, so it must be set before setCommonProp runs.
	 */
	Frame m_Frame;
	GUIAccess gui = null;
	CustomCodePanelProxy cp = null;
	/**
	 * Semicolon-separated database labels read in initLabels; the code expects each label as a
	 * type, a space and a version, which cboDbTypeActionPerformed and setIAVariables split apart.
	 */
	String databases = "";
	
	final String sOSType = System.getProperty("os.name");
	String db_selected = null;
	/**
	 * First word of the selected label as stored by updateDBTypeSelection; addComponents compares
	 * it with MICROSOFT_SQL_SERVER to decide whether the schema row is laid out.
	 */
	String dbType = "oracle";
	String dbVersion = "";

	JLabel lblConfig;
	JComboBox cboDbType;
	JLabel lblSchema;
	JTextField txtSchema;
	JLabel lblUID_PC;
	JTextField txtUID_PC;
	JLabel lblPwd_PC;
	JPasswordField txtPwd_PC;
	JLabel lblDbServiceName;
	JLabel cString;
	JLabel tblSpace;
	JLabel idxTblSpace;
	JLabel tblSpaceSize;
	JLabel idxTblSpaceSize;
	JTextField txtDbServiceName;
	JCheckBox chkBoxcString;
	JLabel lblDbUrl;
	JTextField txtDbUrl;
	JTextField txtDbCS;
	JTextField txttblSpace;
	JTextField txtIdxTblSpace;
	JButton butTestConnection;
	JLabel lblDbType;
	JTextPane lblMessage;
	JPanel panel;
	Border m_loweredBorder = new CompoundBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED), new EmptyBorder(5, 5, 5, 5));

	private Logger log = Logger.getLogger(HomeConnectionCustomCodePanel.class);
	protected final int m_iSpacer = 2;
	
	protected String slblConfig;
	protected String m_sFinal_DbUrl;
	protected String m__display_sFinal_DbUrl;
	protected String m_sFinal_DbServiceName;
	protected String m_sFinal_DbUid_PC;
	protected String m_sFinal_DbPwd_PC;
	protected String m_sFinal_DbDriver;
	protected String sURL_DBServerName;
	protected String sURL_DBName;
	protected String sURL_DBPort;
	
	protected String custom_String;

	protected String slblHomeConMessage;
	protected String slblDBCs;
	/**
	 * Static, so every instance of this panel sees the same value; when true, setIAVariables and
	 * the test button take the custom string text as the whole URL, and isConnInputValid skips the
	 * colon and service-name checks.
	 */
	public static boolean customStringUsed = false;

	/**
	 * Static type names shared across instances: getIAVariables compares the previous display type
	 * with $PCJDBC_REPO_DBTYPE$ to detect a type change before overwriting both.
	 */
	static String sDisplay_DBTYPE = null;
	static String sDBTYPE = null;
	static String sDisplay_DBURL = null;

	String slblDbType;
	String slblDbUrl;
	String slblDbServiceName;
	String slblDBName;
	String DbDTablespaceName;
	String slblSchema;
	String slblUID_PC;
	String slblUID_PC_SQL;
	String slblPwd_PC;
	String panelTitle ;

	String sConnectionErr_Title;
	String sDBConnectionFail_Msg;
	String sPCSFExists_Msg;
	String sDBConnectionFail_MsgAllEntries;
	String sDBConnectionPass_Msg;
	String sImplClasslst;
	String sDBTypelst;
	String sURLAppenderlst;
	String sDBURLlst;
	String sDBSERVICENAMELlst;
	String sDBDriverlst;

	String stxtTestConnection;

	/**
	 * Parallel arrays split from the comma lists in initLabels; iDBtypeListPointer, found by
	 * matching DBTypelst, indexes DBSERVICENAMELlst for the default service name, and the
	 * appender, driver and type arrays are passed to the test connection.
	 */
	String[] ImpleClassList = null;
	String[] DBTypelst = null;
	String[] URLAppenderlst = null;

	String[] DBSERVICENAMELlst = null;
	String[] DBDriverlst = null;
	/**
	 * True until the first setupUI builds the form, so components and listeners are created once
	 * per instance.
	 */
	protected boolean isSetUp = true;
	String lblRepoType_defaultval;

	String txtDbUrl_defaultval;
	String txtUID_PC_defaultval;
	String txtPwd_PC_defaultval;
	String txtDbServiceName_PC_defaultval;

	String returnMsg;
	String pcsf_exist;
	String msgPCSFExists;
	
	String isConnInputValidStartMsg;
	String isConnInputValidAppendDbUrl;
	String isConnInputValidAppendUserName;
	String isConnInputValidAppendPwd;
	String isConnInputValidAppendDbServiceName;
	String isConnInputValidAppendLast;

	String rep_service_creation;
	String powerx_error;
	String DbUrlFinal;
	String dataTableSpaceName;
	String indexTableSpaceName;

	String dataFileGroupName;
	String indexFileGroupName;
	int iDBtypeListPointer;

	/**
	 * Starts true so the first setDefaults fills the service-name default; getIAVariables sets it
	 * again when the stored type no longer matches the installer variable.
	 */
	boolean isDBTypeChanged = true;

	final static String SPLIT_STRING = ",";

	protected Font defaultFont;
	CustomCodePanelProxy ccpx;
	/**
	 * Gives a control the frame font and foreground; it dereferences m_Frame, so it only works
	 * after addComponents has fetched the frame.
	 */
	protected void setCommonProp( JComponent jcomp )
	{
		jcomp.setFont(defaultFont);
		jcomp.setForeground(m_Frame.getForeground());
	}
	/**
	 * Returns the top for the next row: the component's y plus its height plus the spacer, e.g. y
	 * 47 and height 20 with spacer 2 give 69. It reads the current bounds, so the component must
	 * already be placed.
	 */
	protected int verticalAdjustment(Component oComp, int iSpacer) {
		int iHeight = 0;
		int iTotal = 0;
		Point p = oComp.getLocation();
		iTotal = p.y + oComp.getHeight() + iSpacer;
		return iTotal;
	}

	/**
	 * Refills the combo from the semicolon list, filtered by two installer flags compared
	 * case-insensitively with "true": the non-Oracle flag keeps only labels without "Oracle",
	 * otherwise the subset flag keeps only labels with it, otherwise every label is kept. The
	 * non-Oracle flag wins when both are set; e.g. with "Oracle 19;DB2 11" it leaves only "DB2
	 * 11".
	 */
	protected void loadDbTypeCombo() {

		StringTokenizer st = new StringTokenizer(databases, ";");
		String sValue = "";
		// Clearing and adding items can change the selection, which fires the action listener once
		// it is attached, so cboDbTypeActionPerformed must tolerate a null selection.
		cboDbType.removeAllItems();
		String installSubsetForNonOracleSource =  ccpx.substitute("$INSTALL_SUBET_FOR_NON_ORACLE$");
		String installSubset =  ccpx.substitute("$INSTALL_SUBSET$");
		while (st.hasMoreTokens()) {
			sValue = st.nextToken();
			if ("true".equalsIgnoreCase(installSubsetForNonOracleSource)){
				if (sValue!=null && !sValue.contains("Oracle")){
					cboDbType.addItem(sValue);
				}
			}else if("true".equalsIgnoreCase(installSubset)){
					if (sValue!=null && sValue.contains("Oracle")){
						cboDbType.addItem(sValue);
					}
			} else{
				cboDbType.addItem(sValue);
			}
		}
	}
	
	/**
	 * Same filtering as the no-argument version, then reselects by position; the index only points
	 * at the same entry while the flags yield the same list, and setSelectedIndex rejects an index
	 * past the end of the reloaded list.
	 */
	protected void loadDbTypeCombo(int selectedIndex) {

	
		StringTokenizer st = new StringTokenizer(databases, ";");
		String sValue = "";
		cboDbType.removeAllItems();
		String installSubsetForNonOracleSource =  ccpx.substitute("$INSTALL_SUBET_FOR_NON_ORACLE$");
		String installSubset =  ccpx.substitute("$INSTALL_SUBSET$");
		while (st.hasMoreTokens()) {
			sValue = st.nextToken();
			if ("true".equalsIgnoreCase(installSubsetForNonOracleSource)){
				if (sValue!=null && !sValue.contains("Oracle")){
					cboDbType.addItem(sValue);
				}
			}else if("true".equalsIgnoreCase(installSubset)){
					if (sValue!=null && sValue.contains("Oracle")){
						cboDbType.addItem(sValue);
					}
			} else{
				cboDbType.addItem(sValue);
			}
		}
		cboDbType.setSelectedIndex(selectedIndex);
	}

	/**
	 * Called each time the panel is shown: resets TEST_CONNECTION_BUTTON_CLICKED to "false",
	 * refreshes the type from installer variables, and on the first call builds the form. It
	 * returns true in both branches.
	 */
	public boolean setupUI(CustomCodePanelProxy customCodePanelProxy) {
		cp = customCodePanelProxy;
		ccpx=customCodePanelProxy;
		getIAVariables();
		customCodePanelProxy.setVariable("TEST_CONNECTION_BUTTON_CLICKED",
				"false");
		
		if (isSetUp) {
			addComponents();
			updateDBTypeSelection();
			isSetUp = false;
			sDisplay_DBTYPE = (String) cboDbType.getSelectedItem();
			
			// Keeps only the word before the first space, e.g. "SQLServer 2019" becomes
			// "SQLServer", and any SQLServer name is then stored as "MSSQLServer" in both
			// repository type variables.
			if (sDisplay_DBTYPE!=null && sDisplay_DBTYPE.indexOf(" ")!=-1){
				sDisplay_DBTYPE = sDisplay_DBTYPE.substring(0, sDisplay_DBTYPE.indexOf(" "));
			}
			
			if (sDisplay_DBTYPE != null && sDisplay_DBTYPE.trim().length() > 0) {
			
				if (sDisplay_DBTYPE.indexOf("SQLServer")!=-1)
				{
					sDisplay_DBTYPE = "MSSQLServer";
				}
				ccpx.setVariable("PCJDBC_REPO_DBTYPE", sDisplay_DBTYPE);
				// The pointer must be set before setDefaults, which uses it to pick the
				// service-name default; the URL field then gets the host and port template read in
				// initLabels.
				iDBtypeListPointer = getDBListId();
				setDefaults();
				txtDbUrl.setText(sDBURLlst);
				txtDbServiceName.setText(txtDbServiceName_PC_defaultval);
				ccpx.setVariable("PC_REPO_DBTYPE", sDisplay_DBTYPE);
				panelIsDisplayed();

			}
		} else {
			// Later visits rebuild the list so changed subset flags take effect, reselecting the
			// previous position.
			loadDbTypeCombo(cboDbType.getSelectedIndex());		
		}
		return true;
	}

	public void panelIsDisplayed() {
		if(!powerx_error.equals("1"))
		{

		}
	}

	/**
	 * Fetches the frame and font, loads the text through initLabels, then places every control at
	 * fixed coordinates with a null layout: labels at x 10, fields at x 155 and 225 wide, rows 20
	 * high with a 2-pixel gap.
	 */
	protected void addComponents() {
		
		gui = (GUIAccess) customCodePanelProxy.getService(GUIAccess.class);
		m_Frame = gui.getFrame();
		defaultFont = m_Frame.getFont();
		initLabels();
		
		lblConfig = new JLabel("<html><B>" + slblHomeConMessage + "</B></html>", JLabel.LEFT);
		lblConfig.setFont(defaultFont);
		lblConfig.setBackground(BACKGROUND_COLOR);
		
		cboDbType = new JComboBox();
		cboDbType.setFont(defaultFont);
		cboDbType.setBackground(BACKGROUND_COLOR);
		
		lblSchema = new JLabel();
		txtSchema = new JTextField();		
		
		lblUID_PC = new JLabel();
		txtUID_PC = new JTextField();

		lblPwd_PC = new JLabel();
		txtPwd_PC = new JPasswordField();

		lblDbServiceName = new JLabel();
		txtDbServiceName = new JTextField();

		butTestConnection = new JButton();
		lblDbUrl = new JLabel();
		txtDbUrl = new JTextField();
		txtDbCS = new JTextField();
		txttblSpace = new JTextField();
		txtIdxTblSpace = new JTextField();
		lblDbType = new JLabel();

		chkBoxcString = new JCheckBox();
		lblMessage = new JTextPane();
		lblMessage.setText("");
		lblMessage.setFont(defaultFont);
		lblMessage.setBackground(BACKGROUND_COLOR);

		// Tops from the first row: 5 plus 40 plus 2 gives 47 for the message, then 69 type, 91
		// URL, 113 schema, 135 user, 157 password, 179 service name, 201 custom string and data
		// tablespace, 223 index tablespace and 248 for the button; without the schema row every
		// top from the user row down is 22 less.
		int iNewTop = 0;
		
		panel = new JPanel();
		panel.setBorder(m_loweredBorder);
		panel.setBackground(BACKGROUND_COLOR);
		
		panel.setLayout(null);

		iNewTop =3;
		lblConfig.setBounds(10, 5, 380, 40);
		panel.add(lblConfig);

		iNewTop = verticalAdjustment(lblConfig, 2);
		lblMessage.setBounds(10, iNewTop, 380, 20);
		lblMessage.setOpaque(false);
		lblMessage.setEnabled(false);
		panel.add(lblMessage);

		iNewTop = verticalAdjustment(lblMessage, 2);

		lblDbType.setText(slblDbType);
		lblDbType.setBounds(10, iNewTop, 130, 20);
		lblDbType.setFont(defaultFont);
		panel.add(lblDbType);
		
		// The list is loaded before the listener is attached, so this first fill does not run
		// cboDbTypeActionPerformed.
		loadDbTypeCombo();
		cboDbType.setBounds(155, iNewTop, 225, 20);
		cboDbType.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				cboDbTypeActionPerformed();
			}
		});
		panel.add(cboDbType);

		// Defaults depend on the type index, so the pointer is computed before setDefaults and
		// before the URL and service-name fields receive their text.
		iDBtypeListPointer = getDBListId();
		setDefaults();
		
		iNewTop = verticalAdjustment(cboDbType, 2);

		lblDbUrl.setBounds(10, iNewTop, 130, 20);
		lblDbUrl.setText(slblDbUrl);
		lblDbUrl.setFont(defaultFont);
		panel.add(lblDbUrl);

		txtDbUrl.setText(sDBURLlst);
		txtDbUrl.setBounds(155, iNewTop, 225, 20);
		panel.add(txtDbUrl);

		iNewTop = verticalAdjustment(txtDbUrl, 2);
		// The schema row is only laid out when dbType is not MICROSOFT_SQL_SERVER; when it is
		// skipped, the user row takes its top.
		if (!"MICROSOFT_SQL_SERVER".equalsIgnoreCase(dbType)){
		lblSchema.setText(slblSchema);
		lblSchema.setBounds(10, iNewTop, 130, 20);
		lblSchema.setFont(defaultFont);
		panel.add(lblSchema);

		txtSchema.setBounds(155, iNewTop, 225, 20);
		// The schema field starts with the same default as the user ID field.
		txtSchema.setText(txtUID_PC_defaultval);
		panel.add(txtSchema);

		iNewTop = verticalAdjustment(txtSchema, 2);
		}
		lblUID_PC.setText(slblUID_PC);
		lblUID_PC.setBounds(10, iNewTop, 130, 20);
		lblUID_PC.setFont(defaultFont);
		panel.add(lblUID_PC);

		txtUID_PC.setBounds(155, iNewTop, 225, 20);
		txtUID_PC.setText(txtUID_PC_defaultval);
		panel.add(txtUID_PC);

		iNewTop = verticalAdjustment(txtUID_PC, 2);

		lblPwd_PC.setText(slblPwd_PC);
		lblPwd_PC.setBounds(10, iNewTop, 150, 20);
		lblPwd_PC.setFont(defaultFont);
		panel.add(lblPwd_PC);
		
		txtPwd_PC.setBounds(155, iNewTop, 225, 20);
		txtPwd_PC.setText(txtPwd_PC_defaultval);
		panel.add(txtPwd_PC);
		
		iNewTop = verticalAdjustment(txtPwd_PC, 2);

		lblDbServiceName.setText(slblDbServiceName);
		lblDbServiceName.setBounds(10, iNewTop, 150, 20);
		lblDbServiceName.setFont(defaultFont);
		panel.add(lblDbServiceName);
		
		txtDbServiceName.setBounds(155, iNewTop, 225, 20);
		txtDbServiceName.setText(txtDbServiceName_PC_defaultval);
		panel.add(txtDbServiceName);	
		iNewTop = verticalAdjustment(txtDbServiceName, 2);	

		cString = new JLabel();
		// The custom-string checkbox, label and field are created hidden, with the field disabled
		// until the checkbox listener enables it.
		chkBoxcString.setBounds(10, iNewTop, 16, 20);
		chkBoxcString.setVisible(false);		
		panel.add(chkBoxcString);

		cString.setText(custom_String);
		cString.setBounds(30, iNewTop, 150, 20);
		cString.setFont(defaultFont);
		cString.setVisible(false);
		panel.add(cString);

		txtDbCS.setText(slblDBCs);
		txtDbCS.setBounds(155, iNewTop, 225, 20);
		txtDbCS.setEnabled(false);
		txtDbCS.setVisible(false);
		panel.add(txtDbCS);

		// Recomputed from the service-name field, so the data tablespace row shares its top with
		// the hidden custom-string row.
		iNewTop = verticalAdjustment(txtDbServiceName, 2);

		tblSpace = new JLabel();
		panel.add(tblSpace);
		tblSpace.setText(dataTableSpaceName);
		tblSpace.setBounds(10, iNewTop, 150, 20);
		tblSpace.setFont(defaultFont);

		tblSpace.setEnabled(true);
		panel.add(tblSpace);
		
		txttblSpace.setText("");
		txttblSpace.setBounds(155, iNewTop, 225, 20);
		txttblSpace.setEnabled(true);		
		panel.add(txttblSpace);
		iNewTop = verticalAdjustment(txttblSpace, 2);
		idxTblSpace = new JLabel();
		idxTblSpace.setText(indexTableSpaceName);
		idxTblSpace.setBounds(10, iNewTop, 150, 20);
		idxTblSpace.setFont(defaultFont);
		panel.add(idxTblSpace);

		txtIdxTblSpace.setBounds(155, iNewTop, 225, 20);
		txtIdxTblSpace.setText("");
		panel.add(txtIdxTblSpace);
		
		// Selecting the checkbox disables the URL and service-name fields and sets CUSTOM_STRING
		// to "1" and both static flags, so every later URL build uses the text of txtDbCS;
		// clearing it reverses all of these.
		chkBoxcString.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {

				if (chkBoxcString.isSelected()) {
					txtDbCS.setEnabled(true);
					txtDbUrl.setEnabled(false);
					txtDbServiceName.setEnabled(false);
										
					ccpx.setVariable("CUSTOM_STRING","1");
					customStringUsed=true;
					PCJDBCRepoTestConnection.cstmStrngEnabled = true;

					
				} else {
					txtDbCS.setEnabled(false);
					txtDbUrl.setEnabled(true);
					txtDbServiceName.setEnabled(true);
					ccpx.setVariable("CUSTOM_STRING","0");
					customStringUsed=false;
					PCJDBCRepoTestConnection.cstmStrngEnabled = false;

				}
			}
		});

		// Measured from the data tablespace field, so the extra 25 puts the button 5 pixels below
		// the 20-pixel index tablespace row.
		iNewTop = verticalAdjustment(txttblSpace, 2);
		butTestConnection.setText(stxtTestConnection);
		butTestConnection.setBounds(120, iNewTop+25, 140, 22);
		butTestConnection.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				butTestConnectionActionPerformed();
			}
		});
		panel.add(butTestConnection);
		add(panel);
	}

	/**
	 * Splits the selected label at spaces into type and version, writes them to
	 * PCJDBC_REPO_DBTYPE, PC_REPO_DBTYPE and DB_VERSION, then relabels the form. Oracle and DB2
	 * types get user, service name and tablespace wording with the schema row shown; any other
	 * type gets login, database name and filegroup wording with the schema row hidden.
	 */
	protected void cboDbTypeActionPerformed() {
		
		String temp_dbtype = (String) cboDbType.getSelectedItem();
		if (temp_dbtype!=null){
			String[] typeAndVersion= temp_dbtype.split(" ");
			dbVersion = typeAndVersion[1];
			customCodePanelProxy.setVariable("PCJDBC_REPO_DBTYPE", typeAndVersion[0]);
			customCodePanelProxy.setVariable("PC_REPO_DBTYPE", typeAndVersion[0]);
			customCodePanelProxy.setVariable("DB_VERSION", typeAndVersion[1]);
			
			updateDBTypeSelectionOncboEvent();
			if (temp_dbtype.equalsIgnoreCase("DB2")) {
				
				tblSpace.setEnabled(true);
				txttblSpace.setEnabled(true);
			} else {
				
				tblSpace.setEnabled(true);
				txttblSpace.setEnabled(true);
			}
			
			
			if (typeAndVersion[0].equalsIgnoreCase("ORACLE") || typeAndVersion[0].contains("DB2")) {
				lblUID_PC.setText(slblUID_PC);
				lblDbServiceName.setText(slblDbServiceName);
				tblSpace.setText(dataTableSpaceName);
				idxTblSpace.setText(indexTableSpaceName);
				lblSchema.setVisible(true);
				txtSchema.setVisible(true);
			
			} else {
				
				lblUID_PC.setText(slblUID_PC_SQL);
				lblDbServiceName.setText(slblDBName);
				tblSpace.setText(dataFileGroupName);
				idxTblSpace.setText(indexFileGroupName);
				lblSchema.setVisible(false);
				txtSchema.setVisible(false);
			}
		}
	
	}

	
	/**
	 * Only refreshes sDBTYPE from $PCJDBC_REPO_DBTYPE$ as a side effect of getDBListId; the
	 * returned index is not kept.
	 */
	protected void updateDBTypeSelectionOncboEvent() {
		
		getDBListId();
	
		
	}
	
	
	/**
	 * Publishes the fields, records missing entries through ERR_LABEL, ERR_MSG and
	 * HOME_REQUIRED_FIELDS_MISSING, and runs the database checks; it returns true whenever
	 * validation does not throw, so the variables carry the outcome.
	 */
	public boolean okToContinue() {
		boolean bResult = true;
		cp.setVariable("HOME_REQUIRED_FIELDS_MISSING","false");
		setIAVariables();

		if(!isConnInputValid())
		{
			cp.setVariable("ERR_LABEL", sDBConnectionFail_MsgAllEntries);
			cp.setVariable("ERR_MSG", returnMsg);
			cp.setVariable("HOME_REQUIRED_FIELDS_MISSING","true");
		}
		
		validateSchemaAndTablespaceNames();
		return bResult;
	}

	/**
	 * Returns the title loaded by initLabels, which is null before addComponents has run.
	 */
	public String getTitle() {

		return panelTitle;
	}

	/**
	 * Reads display text with getValue and installer variables with substitute, then splits the
	 * five comma lists into arrays. Any exception stops the remaining assignments and is only
	 * logged, so later fields keep their earlier values.
	 */
	public void initLabels() {
		
		try {

			getIAVariables();
			slblConfig = ccpx.getValue("ConfigureNodeCustomCodePanel.Config");
			isConnInputValidStartMsg = ccpx.getValue("PowerAnalyzerRepoValidateAction.isConnInputValidStartMsg");
			isConnInputValidAppendDbUrl = ccpx.getValue("PowerAnalyzerRepoValidateAction.isConnInputValidAppendDbUrl");
			isConnInputValidAppendUserName = ccpx.getValue("PowerAnalyzerRepoValidateAction.isConnInputValidAppendUserName");
			isConnInputValidAppendPwd = ccpx.getValue("PowerAnalyzerRepoValidateAction.isConnInputValidAppendPwd");
			isConnInputValidAppendDbServiceName = ccpx.getValue("PowerAnalyzerRepoValidateAction.isConnInputValidAppendDbServiceName");
			isConnInputValidAppendLast = ccpx.getValue("PowerAnalyzerRepoValidateAction.isConnInputValidAppendLast");
			msgPCSFExists = ccpx.getValue("PowerAnalyzerRepoValidateAction.PCSFDomainExists");
			panelTitle = ccpx.getValue("HomeConnectionCustomCodePanel.PCJDBCtitle");
		
			slblHomeConMessage = ccpx.getValue("PCRepoCustomCodePanel.HomeConMessage");			
			slblDbType = ccpx.getValue("DBUserCustomCodePanel.DBTYPE.Label");
			databases = ccpx.getValue("PCJDBCRepoCustomCodePanel.databases");
			slblDbUrl = ccpx.getValue("DBUserCustomCodePanel.DBURL.Label");
			slblDBCs = ccpx.getValue("DBUserCustomCodePanel.DBCS.Label");
			
			slblSchema =ccpx.getValue("HomeConnectionCustomCodePanel.Repository.Schema");
			slblUID_PC = ccpx.getValue("HomeConnectionCustomCodePanel.Repository.User");
			slblUID_PC_SQL = ccpx.getValue("DBUserCustomCodePanel.PA.Login");
			slblPwd_PC = ccpx.getValue("HomeConnectionCustomCodePanel.Repository.Password");
			slblDbServiceName = ccpx.getValue("DBUserCustomCodePanel.DbServiceName");
			slblDBName = ccpx.getValue("DBUserCustomCodePanel.DatabaseName");
			DbDTablespaceName = ccpx.getValue("DBUserCustomCodePanel.DbDTablespaceName");

			sImplClasslst = ccpx.getValue("DBUserCustomCodePanel.IMPLEMENTCLASS.List");
			sURLAppenderlst = ccpx.getValue("DBUserCustomCodePanel.URLAPPENDER.List");

			sDBTypelst = ccpx.getValue("PCJDBCCustomCodePanel.DBTYPE.List");			
			sDBURLlst = ccpx.getValue("DBUserCustomCodePanel.DBURL.HostName_Port");
			sDBSERVICENAMELlst = ccpx.getValue("DBUserCustomCodePanel.DBSERVICENAME.List");
			sDBDriverlst = ccpx.getValue("DBUserCustomCodePanel.DBDRIVER.List");
			
			custom_String = ccpx.getValue("PCJDBCCustomCodePanel.customstring");		

			sConnectionErr_Title = ccpx.getValue("DBUserCustomCodePanel.ErrMsg.ConnectionTitle");
			sDBConnectionFail_Msg = ccpx.getValue("DBUserCustomCodePanel.ErrMsg.PADBConnectionFail.Msg");
			sPCSFExists_Msg = ccpx.getValue("DBUserCustomCodePanel.ErrMsg.sPCSFExists_Msg");
			sDBConnectionFail_MsgAllEntries = ccpx.getValue("DBUserCustomCodePanel.ErrMsg.PADBConnectionFail.Msg.AllEntries");
			sDBConnectionPass_Msg = ccpx.getValue("DBUserCustomCodePanel.ErrMsg.DBConnectionPass.Msg");

			stxtTestConnection = ccpx.getValue("PCRepoCustomCodePanel.stxtTestConnection");

			rep_service_creation = ccpx.substitute("$REP_SERVICE_CREATION$");
			powerx_error = ccpx.substitute("$POWERX_ERROR$");
			dataTableSpaceName = ccpx.getValue("HomeConnectionCustomCodePanel.DataTableSpaceName");
			indexTableSpaceName = ccpx.getValue("HomeConnectionCustomCodePanel.IndexTableSpaceName");
						
			dataFileGroupName = ccpx.getValue("CreateHomeSchemaCustomCodePanel.DataFileGroupName");
			indexFileGroupName = ccpx.getValue("CreateHomeSchemaCustomCodePanel.IndexFileGroupName");
			ImpleClassList = sImplClasslst.split(SPLIT_STRING);
			DBTypelst = sDBTypelst.split(SPLIT_STRING);
			URLAppenderlst = sURLAppenderlst.split(SPLIT_STRING);
			DBSERVICENAMELlst = sDBSERVICENAMELlst.split(SPLIT_STRING);
			DBDriverlst = sDBDriverlst.split(SPLIT_STRING);

		}

		catch (Exception e) {

			log.error(this.getClass() + "    error occurred  " + e);

		}
	} // method initlabels

	/**
	 * Acts only after a type change: records the display type and takes the trimmed service-name
	 * default at iDBtypeListPointer, then clears the flag so repeated calls do nothing until
	 * getIAVariables sees another change.
	 */
	public void setDefaults() {
	
			if (isDBTypeChanged) {
				lblRepoType_defaultval = sDisplay_DBTYPE;
				txtDbServiceName_PC_defaultval = DBSERVICENAMELlst[iDBtypeListPointer].trim();
				isDBTypeChanged = false;
				
			}
	}

	/**
	 * Before overwriting, maps a SQLServer display name to MSSQLServer and compares it, ignoring
	 * case, with $PCJDBC_REPO_DBTYPE$; a difference sets isDBTypeChanged. Both static type fields
	 * then take the variable's value.
	 */
	public void getIAVariables() {
		
		if (sDisplay_DBTYPE != null) {
			if (sDisplay_DBTYPE.indexOf("SQLServer")!=-1)
			{
				sDisplay_DBTYPE = "MSSQLServer"; 
			}
			if (!sDisplay_DBTYPE.equalsIgnoreCase(ccpx.substitute("$PCJDBC_REPO_DBTYPE$"))) {
				isDBTypeChanged = true;
			}
		}
		
		sDisplay_DBTYPE = ccpx.substitute("$PCJDBC_REPO_DBTYPE$");
		sDBTYPE = ccpx.substitute("$PCJDBC_REPO_DBTYPE$");

	}

	/**
	 * Maps $PCJDBC_REPO_DBTYPE$ to its position in DBTypelst, ignoring case; any name containing
	 * SQLServer is matched as "SQLServer", so "MSSQLServer" finds that entry. With duplicates the
	 * last match wins, and with no match the result is 0.
	 */
	public int getDBListId() {
		
		int listid = 0;
		sDBTYPE = ccpx.substitute("$PCJDBC_REPO_DBTYPE$");
		if (sDBTYPE.indexOf("SQLServer")!=-1)
		{
			sDBTYPE = "SQLServer"; 
		}
		for (int i = 0; i < DBTypelst.length; i++) {
			if (DBTypelst[i].equalsIgnoreCase(sDBTYPE)) {
				listid = i;
			}
		}// for
	
		return listid;
	}

	/**
	 * Copies the form into installer variables and into the m_sFinal fields that isConnInputValid
	 * checks, so it must run before that check.
	 */
	public void setIAVariables() {
		
		String [] hostPort=new String[2];
		// Host and port are only published when the URL splits into exactly two parts at colons;
		// "dbhost:1521" sets $AM_HOST$ to dbhost and $AM_PORT$ to 1521, while "a:b:c" or a URL
		// without a colon leaves both as they were.
		if(txtDbUrl.getText()!=null && txtDbUrl.getText().trim().length()>0 && txtDbUrl.getText().contains(":")){
			hostPort = txtDbUrl.getText().split(":");			
			if(hostPort.length==2){
				ccpx.setVariable("$AM_HOST$", hostPort[0]);
				ccpx.setVariable("$AM_PORT$", hostPort[1]);
			}
		}
		
		ccpx.setVariable("$AM_UID$", txtUID_PC.getText());
		
		ccpx.setVariable("$AM_SID$", txtDbServiceName.getText());
		
		String pwd = new String(txtPwd_PC.getPassword());
		ccpx.setVariable("$AM_PWD$", pwd);
		ccpx.setVariable("$AM_D_TSPACE$", txttblSpace.getText());
		ccpx.setVariable("$AM_I_TSPACE$", txtIdxTblSpace.getText());
		String PCJDBCRepoInfo = "";
		
		iDBtypeListPointer = getDBListId();
		m__display_sFinal_DbUrl = txtDbUrl.getText();
		m_sFinal_DbUid_PC = txtUID_PC.getText();
		m_sFinal_DbPwd_PC = new String(txtPwd_PC.getPassword());
		m_sFinal_DbServiceName = txtDbServiceName.getText();
		
		// The type now comes from the combo label rather than the installer variable: the version
		// after the space goes to DB_VERSION, and the first word, with SQLServer mapped to
		// MSSQLServer, becomes sDBTYPE.
		sDBTYPE = (String) cboDbType.getSelectedItem();
		
		if(sDBTYPE!=null && sDBTYPE.indexOf(" ")!=-1){			
			String []typeAndVersion = sDBTYPE.split(" ");
			dbVersion = typeAndVersion[1];
			ccpx.setVariable("DB_VERSION", typeAndVersion[1]);
			sDBTYPE = sDBTYPE.substring(0, sDBTYPE.indexOf(" "));
		}
		
		
		if (sDBTYPE.equalsIgnoreCase("SQLServer"))
		{
			sDBTYPE = "MSSQLServer";
		}
		
		ccpx.setVariable("REPO_PCJDBC_DBTYPE", sDBTYPE);
		// PCJDBC_REPO_INFO collects a readable summary of type, user, service name and URL, one
		// line each.
		PCJDBCRepoInfo = PCJDBCRepoInfo + "DB Type : " + sDBTYPE + "\n";
		
		ccpx.setVariable("DB_VERSION", dbVersion);
		ccpx.setVariable("REPO_PCJDBC_HOSTNAME_PORT", m__display_sFinal_DbUrl);
		
		m_sFinal_DbUid_PC = ValidateString.test(m_sFinal_DbUid_PC);
		ccpx.setVariable("REPO_PCJDBC_USERID", m_sFinal_DbUid_PC);
		
		PCJDBCRepoInfo = PCJDBCRepoInfo + slblUID_PC + m_sFinal_DbUid_PC + "\n";
		m_sFinal_DbPwd_PC = ValidateString.test(m_sFinal_DbPwd_PC);

		ccpx.setVariable("REPO_PCJDBC_PASSWD", m_sFinal_DbPwd_PC);		
		ccpx.setVariable("REPO_PCJDBC_DBSERVICENAME", m_sFinal_DbServiceName);
		PCJDBCRepoInfo = PCJDBCRepoInfo + slblDbServiceName + m_sFinal_DbServiceName + "\n";

		// Append the service or database name to the URL unless a custom connection string is used
		String tmpDbType = (String) cboDbType.getSelectedItem();
		if(tmpDbType!=null && tmpDbType.indexOf(" ")!=-1){
			tmpDbType = tmpDbType.substring(0, tmpDbType.indexOf(" "));
		}
		
		// For example, URL "dbhost:1521" with service "ORCL" becomes
		// "dbhost:1521;ServiceName=ORCL" for Oracle and "dbhost:1521;DatabaseName=ORCL" for any
		// other type.
		if (tmpDbType.equalsIgnoreCase("Oracle")) {

			if (customStringUsed) {
				m__display_sFinal_DbUrl = txtDbCS.getText();
			} else {
				m__display_sFinal_DbUrl = m__display_sFinal_DbUrl + ";ServiceName=" + m_sFinal_DbServiceName;
			}

		} else {
			if (customStringUsed) {
				m__display_sFinal_DbUrl = txtDbCS.getText();
			} else {
				m__display_sFinal_DbUrl = m__display_sFinal_DbUrl + ";DatabaseName=" + m_sFinal_DbServiceName;
			}
		}
		ccpx.setVariable("REPO_PCJDBC_DISPLAY_DBURL", m__display_sFinal_DbUrl);
		PCJDBCRepoInfo = PCJDBCRepoInfo + slblDbUrl + m__display_sFinal_DbUrl + "\n";

		ccpx.setVariable("PCJDBC_REPO_DBTYPE", sDBTYPE);
		
		// A typed schema is uppercased; otherwise a type without SQLSERVER or SQL_SERVER uses the
		// uppercased user ID, and SQL Server uses the database name as entered.
		if (txtSchema.getText()!=null && !txtSchema.getText().isEmpty()){
			ccpx.setVariable("$AM_SCHEMA$", txtSchema.getText().toUpperCase());
		}else if((!sDBTYPE.toUpperCase().contains("SQLSERVER") && !sDBTYPE.toUpperCase().contains("SQL_SERVER"))){
			ccpx.setVariable("$AM_SCHEMA$",  txtUID_PC.getText().toUpperCase());
		}else{
			ccpx.setVariable("$AM_SCHEMA$",  txtDbServiceName.getText());
		}
		
		ccpx.setVariable("PCJDBC_REPO_INFO", PCJDBCRepoInfo);

		// DB2_TABLESPACE is cleared for other types so a value from an earlier DB2 selection does
		// not linger.
		if(sDBTYPE.contains("DB2")){
			ccpx.setVariable("DB2_TABLESPACE",txttblSpace.getText());
			
			
		}else{
			ccpx.setVariable("DB2_TABLESPACE","");
		}
	}

	/**
	 * Checks the values captured by setIAVariables and builds one message in returnMsg. Without a
	 * custom string it requires a URL that splits into two parts at colons plus user, password and
	 * service name; with one it requires only URL, user and password.
	 */
	public boolean isConnInputValid() {
		boolean isSuccess = true;
		
		String start_msg = isConnInputValidStartMsg + " ";
		String err_Msg = start_msg;
		String separator = ",";
		boolean isInvalidPA = false;
		
		if (!customStringUsed) {
			if (m__display_sFinal_DbUrl.equals("")) {
				isSuccess = false;		
				// A comma separates items only after the first one, detected by comparing against
				// the bare opening text; e.g. missing user and password give the opening, the user
				// text, a comma, the password text, then the closing text.
				if (!err_Msg.equalsIgnoreCase(start_msg)) {
					err_Msg = err_Msg + separator;
				}
				err_Msg = err_Msg + isConnInputValidAppendDbUrl + " ";
			}
			if (!m__display_sFinal_DbUrl.contains(":")) {
				isSuccess = false;	
				if (!err_Msg.equalsIgnoreCase(start_msg)) {
					err_Msg = err_Msg + separator;
				}
				err_Msg = err_Msg + isConnInputValidAppendDbUrl + " ";				
			} else if (m__display_sFinal_DbUrl.split(":").length != 2) {
				isSuccess = false;
				if (!err_Msg.equalsIgnoreCase(start_msg)) {
					err_Msg = err_Msg + separator;
				}
				err_Msg = err_Msg + isConnInputValidAppendDbUrl + " ";
			}

			if (m_sFinal_DbUid_PC.equals("")) {
				isSuccess = false;
				isInvalidPA = true;
				if (!err_Msg.equalsIgnoreCase(start_msg)) {
					err_Msg = err_Msg + separator;
				}
				err_Msg = err_Msg + isConnInputValidAppendUserName + " ";
			}
			if (m_sFinal_DbPwd_PC.equals("")) {
				isSuccess = false;		
				isInvalidPA = true;		
				if (!err_Msg.equalsIgnoreCase(start_msg)) {
					err_Msg = err_Msg + separator;
				}
				err_Msg = err_Msg + isConnInputValidAppendPwd + " ";
			}
			if (m_sFinal_DbServiceName.equals("")) {
				isSuccess = false;	
				isInvalidPA = true;		
				if (!err_Msg.equalsIgnoreCase(start_msg)) {
					err_Msg = err_Msg + separator;
				}
				err_Msg = err_Msg + isConnInputValidAppendDbServiceName + " ";
			}
			// The closing text is appended only when a credential or the service name is missing,
			// not for URL problems alone.
			if(isInvalidPA)
			{
				err_Msg = err_Msg + isConnInputValidAppendLast;
			}
			// returnMsg is left untouched on success, so it may still hold an earlier message.
			if (!isSuccess) {
				returnMsg = err_Msg;						
			}			
			

		} else {
			if (m__display_sFinal_DbUrl.equals("")) {
				isSuccess = false;
				
				if (!err_Msg.equalsIgnoreCase(start_msg)) {
					err_Msg = err_Msg + separator;
				}
				err_Msg = err_Msg + isConnInputValidAppendDbUrl + " ";
			}

			if (m_sFinal_DbUid_PC.equals("")) {
				isSuccess = false;		
				isInvalidPA = true;
				if (!err_Msg.equalsIgnoreCase(start_msg)) {
					err_Msg = err_Msg + separator;
				}
				err_Msg = err_Msg + isConnInputValidAppendUserName + " ";
			}
			if (m_sFinal_DbPwd_PC.equals("")) {
				isSuccess = false;	
				isInvalidPA = true;
				if (!err_Msg.equalsIgnoreCase(start_msg)) {
					err_Msg = err_Msg + separator;
				}
				err_Msg = err_Msg + isConnInputValidAppendPwd + " ";
			}
			
			if(isInvalidPA)
			{
				err_Msg = err_Msg + isConnInputValidAppendLast;
			}
			if (!isSuccess) {
				returnMsg = err_Msg;						
			}
		}
		return isSuccess;
	}

	/**
	 * Shows a wait cursor, publishes the fields, marks the button as clicked and the test as not
	 * failed, then either reports missing entries or runs the test connection. Every path calls
	 * gui.goNext(), with the outcome passed in ERR_LABEL, ERR_MSG and TEST_HOME_CONNECTION_FAILED.
	 */
	public void butTestConnectionActionPerformed() {
		
		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		String[] returnParams = { "", "", "", "", "" };
		boolean bResult = false;		
		setIAVariables();
		customCodePanelProxy.setVariable("TEST_HOME_CONNECTION_FAILED","false");
		customCodePanelProxy.setVariable("TEST_CONNECTION_BUTTON_CLICKED","true");
		
		if(!isConnInputValid())
		{
			cp.setVariable("ERR_LABEL", sDBConnectionFail_MsgAllEntries);
			cp.setVariable("ERR_MSG", returnMsg);
			cp.setVariable("TEST_HOME_CONNECTION_FAILED","true");
			gui.goNext();
		}
		else
		{		
			// The URL is rebuilt here from the text fields in the same form setIAVariables uses,
			// so the tested URL matches the published one.
			String tmpDbType = (String) cboDbType.getSelectedItem();
			if(tmpDbType!=null && tmpDbType.indexOf(" ")!=-1){
				tmpDbType = tmpDbType.substring(0, tmpDbType.indexOf(" "));
			}
			if (tmpDbType.equalsIgnoreCase("Oracle")) {
				if(customStringUsed){
					DbUrlFinal = txtDbCS.getText();
				}
				else{
					DbUrlFinal = txtDbUrl.getText() + ";ServiceName=" + txtDbServiceName.getText();
				}
			} else {
				if(customStringUsed){
					DbUrlFinal = txtDbCS.getText();				
				}
				else{
					DbUrlFinal = txtDbUrl.getText() + ";DatabaseName=" + txtDbServiceName.getText();
				}
			}
	
			// The result array is read by position: element 0 equal to "true" means success,
			// element 1 is the message, and element 4 equal to "true" selects the PCSF-exists
			// label instead of the general failure label.
			returnParams = PCJDBCRepoTestConnection.PCRepoTestConnection("PowerCenter", tmpDbType, DbUrlFinal,
					txtUID_PC.getText(), new String(txtPwd_PC.getPassword()), URLAppenderlst, DBDriverlst, DBTypelst, true, msgPCSFExists);
	
			if (returnParams[0].equals("true")) {
				bResult = true;
			}
			
			returnMsg = returnParams[1];
			pcsf_exist = returnParams[4];
			if (bResult == true) {
				
				cp.setVariable("ERR_LABEL", sDBConnectionPass_Msg);
				cp.setVariable("ERR_MSG", "");
				cp.setVariable("TEST_HOME_CONNECTION_FAILED","false");
				// On success the schema and tablespace check runs for types other than DB2, and
				// its RuntimeException is logged rather than stopping the panel; its findings
				// remain in $VALIDATE_DB_ERROR$ and $VALIDATE_DB_ERROR_MSG$.
				if(!tmpDbType.contains("DB2")){
					try {
						validateSchemaAndTablespaceNames();
					} catch (RuntimeException re) {
						log.error(this.getClass() + " validation of schema and tablespace failed " + re);
					}
				}
				gui.goNext();
			}
			
			else {
				if (pcsf_exist.equals("true")) {
					cp.setVariable("ERR_LABEL", sPCSFExists_Msg);
				} else {
					cp.setVariable("ERR_LABEL", sDBConnectionFail_Msg);
				}
				cp.setVariable("ERR_MSG", returnMsg);
				cp.setVariable("TEST_HOME_CONNECTION_FAILED","true");
				gui.goNext();
	
			}
		}
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}

	/**
	 * Stores the trimmed first word of the selected label in dbType; any exception is logged and
	 * dbType keeps its previous value.
	 */
	protected void updateDBTypeSelection() {

		try {

			db_selected = (String) cboDbType.getSelectedItem();
			if(db_selected!=null && db_selected.indexOf(" ")!=-1){
			
				db_selected = db_selected.substring(0, db_selected.indexOf(" "));
			}
			
			if (db_selected.equals(null))
				return;

			dbType = db_selected.trim();

		} catch (Exception ex) {
			log.error("Error occurred while retrieving the template for the database URL " + "\n" + ex.toString());
		}
	}

	public boolean okToGoPrevious(JLabel tblSpaceLbl, JTextField tblSpaceText) {
		return true;
	}

	public void createTablespaceEntries() {
		
	}
	
	/**
	 * Writes each installer variable as a name=value line to IAVariablesTemp.txt, resolved against
	 * the working directory and replacing any earlier file. Lines go out in batches of 100, e.g.
	 * 250 variables are written at 100, 200 and then the last 50 after the loop. Failures become
	 * RuntimeException, and the finally block flushes and closes the writer.
	 */
	public void writeVariablesToFile(){
		File file = new File("IAVariablesTemp.txt");
		FileWriter writer = null;		
		try {
			
			writer = new FileWriter(file);
			Enumeration<String> variables = customCodePanelProxy.getVariables();
			int variableCounter = 0;
			StringBuffer properties = new StringBuffer();
			String variable = null;
			while (variables.hasMoreElements()) {
				variableCounter++;
				variable = (String)variables.nextElement();
				properties.append(variable + "=" + customCodePanelProxy.getValue(variable) + "\n");
				
				if (variableCounter == 100){
					writer.write(properties.toString());
					writer.flush();
					properties = new StringBuffer();
					variableCounter = 0;
				}
				
			}	
			if(variableCounter > 0){
				writer.write(properties.toString());
			}
			
		} catch (Exception e) {
			throw new RuntimeException(e);
		}finally{
			try{
				if(writer!=null){
					writer.flush();
					writer.close();
				}				
			}catch (IOException ioe){
				throw new RuntimeException(ioe);
			}
		}
	}
	
	/**
	 * Opens a JDBC connection from the $AM_...$ variables and checks the DB2 schema and both
	 * tablespaces, leaving $VALIDATE_DB_ERROR$ at 1 with a message on any failure and at 0
	 * otherwise. It reads the variables written by setIAVariables, so that must run first.
	 */
	public void validateSchemaAndTablespaceNames(){
		// The flag and message are cleared first so a result from an earlier run does not survive
		// a passing check.
		ccpx.setVariable("$VALIDATE_DB_ERROR$", 0);
		ccpx.setVariable("$VALIDATE_DB_ERROR_MSG$", "");
		log.debug(this.getClass() + " Validating existance of tablespace and repository ");	
	
		String dbType = ccpx.substitute("$PC_REPO_DBTYPE$");
		String dTspace = ccpx.substitute("$AM_D_TSPACE$");		
		String iTspace = ccpx.substitute("$AM_I_TSPACE$");
		String amDatabase = ccpx.substitute("$AM_DATABASE$");
		// This flow names the SQL Server database in $AM_SID$ only.
		if (amDatabase.trim().isEmpty()) {
			amDatabase = ccpx.substitute("$AM_SID$");
		}
		String schemaName = ccpx.substitute("$AM_SCHEMA$");
		// Any SQLSERVER name is mapped to MICROSOFT_SQL_SERVER for choosing the implementation;
		// the DBTYPE argument still gets the raw variable value.
		if(dbType.toUpperCase().contains("SQLSERVER")){
			dbType = "MICROSOFT_SQL_SERVER";
		}
		
		Map<String,String> args= new HashMap<String,String>(); 
		
		args.put(InstallerConstants.DBTYPE, ccpx.substitute("$PC_REPO_DBTYPE$"));		
		args.put(InstallerConstants.HOST, ccpx.substitute("$AM_HOST$"));
		args.put(InstallerConstants.PORT, ccpx.substitute("$AM_PORT$"));
		args.put(InstallerConstants.SCHEMA, ccpx.substitute("$AM_SCHEMA$"));
		args.put(InstallerConstants.UID,ccpx.substitute("$AM_UID$"));
		args.put(InstallerConstants.PWD, ccpx.substitute("$AM_PWD$"));
		args.put(InstallerConstants.SID, ccpx.substitute("$AM_SID$"));
		args.put(InstallerConstants.AM_UID, ccpx.substitute("$AM_UID$"));		
		args.put(InstallerConstants.AM_PWD, ccpx.substitute("$AM_PWD$"));
		args.put(InstallerConstants.DTSPACE, ccpx.substitute("$AM_D_TSPACE$"));
		args.put(InstallerConstants.ITSPACE, ccpx.substitute("$AM_I_TSPACE$"));
		// AM_DATABASE gets the trimmed variable itself, not the $AM_SID$ fallback held in
		// amDatabase.
		args.put(InstallerConstants.AM_DATABASE, ccpx.substitute("$AM_DATABASE$").trim());
		
		String appenderString = "";
		
		// The suffix completes the implementation class name, e.g. ORACLE loads
		// CreateSchemaAndTablespaceForOracle; any other type leaves it empty, and a failed load
		// lands in the general catch below.
		if("ORACLE".equalsIgnoreCase(dbType)){
				appenderString = "Oracle";
		}else if("MICROSOFT_SQL_SERVER".equalsIgnoreCase(dbType)){
			appenderString = "MicrosoftSqlServer";
		}else if(dbType.contains("DB2")){
			appenderString = "DB2";
		}
		
		Connection conn = null;
		CreateSchemaAndTablespace createSchemaAndTablespace = null;
		String className = "";
		String errorMsg="";
		boolean dSpaceDoesNotExists = false;
		boolean iSpaceDoesNotExists = false;
		try{
			try{
				// A failed connection is reported through the variables and the method returns
				// without throwing.
				conn = CreateJDBCConnection.testHomeConnection(args, log);
			}catch(Exception sqle1){
				ccpx.setVariable("$VALIDATE_DB_ERROR_MSG$", errorMsg+ " Could not get the connection please retry with valid information");
				ccpx.setVariable("$VALIDATE_DB_ERROR$", 1);
				return;
			}	
			log.debug(this.getClass() + "got  Conenction " ) ;
			 className = "com.valmeto.installer.step.impl.CreateSchemaAndTablespaceFor"+appenderString;
			 log.debug(this.getClass() + "loading class " + className ) ;
			 createSchemaAndTablespace = (CreateSchemaAndTablespace)Class.forName(className).newInstance();
			 log.debug(this.getClass() + "class loaded    " + className ) ;
			 
			 // Only DB2 with a named schema checks that the schema exists, and a missing schema
			 // stops before the tablespace checks.
			 if(dbType.contains("DB2") && (schemaName != null && !schemaName.isEmpty()) ){
				 boolean schemaExists = createSchemaAndTablespace.doesSchemaExists(conn,schemaName);
				 
				 if(!schemaExists){
						log.error("Schema "+schemaName+" does not exist. Please provide a valid name");
						errorMsg = "Schema "+schemaName+" does not exist Please provide a valid name"+"\n";
						ccpx.setVariable("$VALIDATE_DB_ERROR_MSG$", errorMsg);	
						ccpx.setVariable("$VALIDATE_DB_ERROR$", 1);
						return;					
				 }
			 }
			 
			 // Both tablespace names are required; either one empty or whitespace sets the error
			 // and returns.
			 if(dTspace==null || dTspace.trim().length()==0 || iTspace == null || iTspace.trim().length() == 0){
					log.error("Please provide a valid tablespace name");
					errorMsg = "Please provide a valid tablespace name"+"\n";
					ccpx.setVariable("$VALIDATE_DB_ERROR_MSG$", errorMsg);	
					ccpx.setVariable("$VALIDATE_DB_ERROR$", 1);
					return;					
			}
			 
			// Both tablespaces are looked up before reporting, so messages for each missing one
			// accumulate in errorMsg; the lookup also receives amDatabase.
			if(dTspace!=null && dTspace.trim().length()>0){
				boolean dTablespaceExists = createSchemaAndTablespace.doesTablespaceExistsInUserTablespaces(conn,dTspace, amDatabase);  				 
				if(!dTablespaceExists){					
					log.error("Tablespace "+ dTspace + " does not exist or user does not have privileges, Please provide valid name");
					errorMsg ="Tablespace "+ dTspace + " does not exist or user does not have privileges, Please provide valid name" +" \n";
					dSpaceDoesNotExists = true;
				}
			}
			log.debug("validated  data tablespace  exists : " + dSpaceDoesNotExists );
			if(iTspace!=null && iTspace.trim().length()>0){
				boolean iTablespaceExists = createSchemaAndTablespace.doesTablespaceExistsInUserTablespaces(conn,iTspace, amDatabase);
				if(!iTablespaceExists){
					log.error("Tablespace "+ iTspace+ " does not exist or user does not have privileges, Please provide valid name");
					errorMsg = errorMsg + "Tablespace "+ iTspace+ " does not exist or user does not have privileges, Please provide valid name" +" \n ";
					iSpaceDoesNotExists = true;	
				}
			}
			log.debug("validated  index tablespace  exists :  " + iSpaceDoesNotExists );
			// Returning here keeps the flag at the 0 written at the start.
			if(!dSpaceDoesNotExists && !iSpaceDoesNotExists){
				return;  
			}
			ccpx.setVariable("$VALIDATE_DB_ERROR_MSG$", errorMsg);
			ccpx.setVariable("$VALIDATE_DB_ERROR$", 1);
			return;	
		}catch(SQLException sqle){
				ccpx.setVariable("$VALIDATE_DB_ERROR_MSG$", errorMsg+ " SQL Exception Occurred, please verify  the information provided or contact ILM support");
				ccpx.setVariable("$VALIDATE_DB_ERROR$", 1);
				log.error(sqle.getMessage());
				sqle.printStackTrace();
				throw new RuntimeException(sqle);
		}catch(Exception e){
			e.printStackTrace();
				log.error("Error validating repository informaton "+e);	
				ccpx.setVariable("$VALIDATE_DB_ERROR_MSG$", errorMsg +"Unexpected Exception occured please verify the information provided or contact ILM support");	
				ccpx.setVariable("$VALIDATE_DB_ERROR$", 1);
				log.error(e.getMessage());
				throw new RuntimeException(e);
		}finally{
			// The connection is closed on every path once it was opened, and a close failure is
			// only logged.
			if(conn!=null){
				try{
					conn.close();
				}catch(SQLException closeEx){
					log.error("Error closing connection " + closeEx);
				}
			}
		}
	}	

	public void validateDBComponents(){		
		
	}
	
}
