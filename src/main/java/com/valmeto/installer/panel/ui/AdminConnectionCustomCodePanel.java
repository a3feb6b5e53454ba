/*
 * Collects the connection settings for a repository database in an installer panel: database type
 * and version, host:port, user, password, and service or database name. The panel writes them into
 * installer variables and can run a test connection. setupUI builds the Swing components on its
 * first call. Changing the type combo rewrites the type and version variables and the service-name
 * default. Both okToContinue and the Test Connection button run setIAVariables and then
 * isConnInputValid; the button then calls PCJDBCRepoTestConnection and reports through ERR_LABEL,
 * ERR_MSG and TEST_CONNECTION_FAILED. The static fields sDisplay_DBTYPE, sDBTYPE and
 * customStringUsed are shared by every instance, and the PCJDBC_REPO_DBTYPE variable is both read
 * and written here.
 */
package com.valmeto.installer.panel.ui;

import com.valmeto.installer.action.PCJDBCRepoTestConnection;
import com.valmeto.installer.panel.ui.common.IConsole;
import com.valmeto.installer.panel.ui.common.IStandardUI;
import com.valmeto.installer.util.ValidateString;
import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.GUIAccess;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.SoftBevelBorder;

import org.apache.log4j.Logger;

public class AdminConnectionCustomCodePanel extends CustomCodePanel implements IStandardUI, IConsole {

	private static final long serialVersionUID = 1L;

	private static Logger log = Logger.getLogger(AdminConnectionCustomCodePanel.class);

	Frame m_Frame;

	GUIAccess gui;

	CustomCodePanelProxy cp;

	// IA
	String databases = "";

	final String sOSType = System.getProperty("os.name");

	/**
	 * Holds the selected combo text cut at its first space, set by updateDBTypeSelection.
	 */
	String db_selected;

	/**
	 * Starts as "oracle" and is replaced by the trimmed type prefix of the selection whenever
	 * updateDBTypeSelection succeeds.
	 */
	String dbType = "oracle";

	/**
	 * Holds the second space-separated token of the combo item, which is also written to
	 * DB_VERSION.
	 */
	String dbVersion = "";

	JLabel lblConfig;

	JComboBox cboDbType;

	JLabel lblUID_PC;

	JTextField txtUID_PC;

	JLabel lblPwd_PC;

	JPasswordField txtPwd_PC;

	JLabel lblDbServiceName;

	JLabel cString;

	JLabel tblSpace;

	JLabel idxTblSpace;

	JLabel tblSpaceSize;

	JTextField txtDbServiceName;

	JCheckBox chkBoxcString;

	JLabel lblDbUrl;

	JTextField txtDbUrl;

	JTextField txtDbCS;

	JTextField txttblSpace;

	JButton butTestConnection;

	JLabel lblDbType;

	JTextPane lblMessage;

	JPanel panel;

	/**
	 * Wraps the container in a lowered bevel with 5 pixels of padding on every side.
	 */
	Border m_loweredBorder = new CompoundBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED), new EmptyBorder(5, 5, 5, 5));

	/**
	 * The gap, in pixels, that verticalAdjustment leaves between one row and the next.
	 */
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

	protected String table_space;

	protected String slblAdminConMessage;

	protected String slblDBCs;

	/**
	 * Public and static, so it is shared across panels; the custom-string checkbox sets it, and it
	 * decides whether URL validation and the final URL use txtDbCS instead of host:port plus
	 * service name.
	 */
	public static boolean customStringUsed = false;

	/**
	 * These static values outlive any one panel instance; getIAVariables compares the previous
	 * sDisplay_DBTYPE with the current variable to detect a type change.
	 */
	static String sDisplay_DBTYPE;
	static String sDBTYPE;
	static String sDisplay_DBURL;

	// global variables for UI panel
	String slblDbType;

	String slblDbUrl;

	String slblDbServiceName;

	String slblDBName;

	String DbDTablespaceName;

	String slblUID_PC;

	String slblUID_PC_SQL;

	String slblPwd_PC;

	String panelTitle;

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
	 * These arrays come from comma-split lists in initLabels and are indexed in step, so entry i
	 * of each list must describe the same database type as DBTypelst[i].
	 */
	String[] ImpleClassList;

	String[] DBTypelst;

	String[] URLAppenderlst;

	String[] DBSERVICENAMELlst;

	String[] DBDriverlst;

	String lblRepoType_defaultval;

	String txtDbUrl_defaultval;

	String txtUID_PC_defaultval;

	String txtPwd_PC_defaultval;

	String txtDbServiceName_PC_defaultval;

	/**
	 * Set only when validation fails; on success it keeps its previous value until the test
	 * connection overwrites it.
	 */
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

	/**
	 * Index into the parallel lists for the current type, as computed by getDBListId.
	 */
	int iDBtypeListPointer;

	/**
	 * Starts true so the first setDefaults loads a service-name default; each setDefaults call
	 * clears it after use.
	 */
	boolean isDBTypeChanged = true;

	/**
	 * Separator for the resource lists; the database combo list is split on ";" instead.
	 */
	static final String SPLIT_STRING = ",";

	protected Font defaultFont;

	/**
	 * True until the first setupUI has built the components, so later calls only refresh the
	 * combo.
	 */
	protected boolean isSetUp = true;

	/**
	 * Holds the same proxy as cp; both are assigned together in setupUI.
	 */
	CustomCodePanelProxy ccpx;

	// IA variables ends

	// following method is set important settings of generic component
	protected void setCommonProp(JComponent jcomp) {
		// Gives the component the panel's default font and the frame's foreground colour; m_Frame
		// must already be set by addComponents.
		jcomp.setFont(defaultFont);
		jcomp.setForeground(m_Frame.getForeground());
	}

	// following method set correct place holder of generic component
	protected int verticalAdjustment(Component oComp, int iSpacer) {
		int iHeight = 0;
		int iTotal = 0;

		Point p = oComp.getLocation();
		// The next row starts below the component plus the spacer: for lblConfig at y=5 and height
		// 60 with spacer 2, the result is 67.
		iTotal = p.y + oComp.getHeight() + iSpacer;

		return iTotal;
	}

	protected void loadDbTypeCombo() {
		// Each ";"-separated token of the databases resource becomes one candidate combo item.
		StringTokenizer st = new StringTokenizer(this.databases, ";");
		String sValue = "";
		// Clearing first means repeated calls replace the list instead of appending duplicates.
		this.cboDbType.removeAllItems();

		String installSubsetForNonOracleSource = ccpx.substitute("$INSTALL_SUBET_FOR_NON_ORACLE$");

		String installSubset = ccpx.substitute("$INSTALL_SUBSET$");
		while (st.hasMoreTokens()) {
			sValue = st.nextToken();
			// The non-Oracle flag is checked first, so when both flags are "true" only non-Oracle
			// entries are shown; when neither is "true" every token is added.
			if ("true".equalsIgnoreCase(installSubsetForNonOracleSource)) {
				// no Oracle to be displayed
				if (sValue != null && !sValue.contains("Oracle")) {
					cboDbType.addItem(sValue);
				}
			} else {
				if ("true".equalsIgnoreCase(installSubset)) {
					// only Oracle to be displayed
					if (sValue != null && sValue.contains("Oracle")) {
						cboDbType.addItem(sValue);
					}
				} else {
					cboDbType.addItem(sValue);
				}
			}

		}
	}

	protected void loadDbTypeCombo(int selectedIndex) {
		// Applies the same filtering as the no-argument version and then selects the given index,
		// which counts positions in the filtered list, not in the raw resource string.
		StringTokenizer st = new StringTokenizer(this.databases, ";");
		String sValue = "";
		this.cboDbType.removeAllItems();

		String installSubsetForNonOracleSource = ccpx.substitute("$INSTALL_SUBET_FOR_NON_ORACLE$");

		String installSubset = ccpx.substitute("$INSTALL_SUBSET$");
		while (st.hasMoreTokens()) {
			sValue = st.nextToken();
			if ("true".equalsIgnoreCase(installSubsetForNonOracleSource)) {
				// no Oracle to be displayed
				if (sValue != null && !sValue.contains("Oracle")) {
					cboDbType.addItem(sValue);
				}
			} else {
				if ("true".equalsIgnoreCase(installSubset)) {
					// only Oracle to be displayed
					if (sValue != null && sValue.contains("Oracle")) {
						cboDbType.addItem(sValue);
					}
				} else {
					cboDbType.addItem(sValue);
				}
			}

		}
		// Setting the SelectedIndex
		cboDbType.setSelectedIndex(selectedIndex);
	}

	// setup the panel interface, place fields where they should we set
	// values into fields
	@Override
	public boolean setupUI(CustomCodePanelProxy customCodePanelProxy) {
		// Both proxy fields are assigned before getIAVariables runs, because it reads through
		// ccpx.
		this.cp = customCodePanelProxy;
		this.ccpx = customCodePanelProxy;
		getIAVariables();
		// Resetting this flag on each display means a later panel only sees "true" if the button
		// was pressed during this visit.
		customCodePanelProxy.setVariable("TEST_CONNECTION_BUTTON_CLICKED", "false");

		// The first call builds the components. Later calls only rebuild the type list, so the
		// subset flags are re-read while the current selection is kept.
		if (isSetUp) {

			addComponents();
			updateDBTypeSelection();
			isSetUp = false;
			sDisplay_DBTYPE = (String) (String) cboDbType.getSelectedItem();
			// The combo text is "type version"; keeping only the part before the first space
			// gives, for "DB2 10", the type "DB2".
			if (sDisplay_DBTYPE != null && sDisplay_DBTYPE.indexOf(" ") != -1) {
				sDisplay_DBTYPE = sDisplay_DBTYPE.substring(0, sDisplay_DBTYPE.indexOf(" "));
			}
			if ((sDisplay_DBTYPE != null) && (sDisplay_DBTYPE.trim().length() > 0)) {
				// This selected database type when initiatied
				// Sent IA variable to substitute
				if (sDisplay_DBTYPE.indexOf("SQLServer") != -1) {
					sDisplay_DBTYPE = "MSSQLServer";
				}
				// Any type containing "SQLServer" is stored as "MSSQLServer" before it is
				// published in both type variables.
				ccpx.setVariable("PCJDBC_REPO_DBTYPE", sDisplay_DBTYPE);

				// getDBListId reads the variable set just above, so that assignment has to come
				// first for the index and service-name default to match the selected type.
				iDBtypeListPointer = this.getDBListId();
				setDefaults();
				txtDbUrl.setText(sDBURLlst);
				txtDbServiceName.setText(txtDbServiceName_PC_defaultval);
				ccpx.setVariable("PC_REPO_DBTYPE", sDisplay_DBTYPE);
				System.out.println(" admin connection  schema db type is " + ccpx.substitute("$PC_REPO_DBTYPE$"));
				panelIsDisplayed();
			}

		} else {
			// Rebuilding the list re-reads the subset flags; restoring the previous item keeps the
			// user's choice when it is still in the filtered list.
			Object selectedDbType = cboDbType.getSelectedItem();
			loadDbTypeCombo();
			cboDbType.setSelectedItem(selectedDbType);
		}

		return true;
	}

	public void panelIsDisplayed() {

		if (!(powerx_error.equals("1"))) {
		}

	}

	protected void addComponents() {

		// The frame and its font come from the installer's GUI service; every later setFont call
		// in the layout uses this defaultFont.
		gui = (GUIAccess) customCodePanelProxy.getService(GUIAccess.class);
		m_Frame = gui.getFrame();
		defaultFont = m_Frame.getFont();
		// initLabels fills the label texts, the databases string and the parallel lists, so it
		// must run before any component uses them.
		initLabels();

		lblConfig = new JLabel("<html><B>" + slblAdminConMessage + "</B></html>", SwingConstants.LEFT);
		lblConfig.setFont(defaultFont);
		lblConfig.setBackground(BACKGROUND_COLOR);

		cboDbType = new JComboBox<String>();

		cboDbType.setFont(defaultFont);
		cboDbType.setBackground(BACKGROUND_COLOR);

		this.lblUID_PC = new JLabel();
		this.txtUID_PC = new JTextField();
		this.lblPwd_PC = new JLabel();
		this.txtPwd_PC = new JPasswordField();
		this.lblDbServiceName = new JLabel();
		this.txtDbServiceName = new JTextField();
		this.butTestConnection = new JButton();
		this.lblDbUrl = new JLabel();
		this.txtDbUrl = new JTextField();
		this.txtDbCS = new JTextField();

		this.txttblSpace = new JTextField();
		this.lblDbType = new JLabel();

		this.chkBoxcString = new JCheckBox();
		this.lblMessage = new JTextPane();
		this.lblMessage.setText("");
		lblMessage.setFont(defaultFont);
		lblMessage.setBackground(BACKGROUND_COLOR);

		int iNewTop = 0;

		// create container
		this.panel = new JPanel();
		this.panel.setBorder(this.m_loweredBorder);
		this.panel.setBackground(BACKGROUND_COLOR);
		// With no layout manager, every component is placed by setBounds: labels at x=10 and
		// fields at x=155, 225 pixels wide.
		this.panel.setLayout(null);

		// First Line
		iNewTop = 3;
		lblConfig.setBounds(10, 5, 380, 60);
		this.panel.add(lblConfig);

		// Second Line
		iNewTop = verticalAdjustment(lblConfig, 2);
		// The message pane starts at 5 + 60 + 2 = 67, just under the 60-pixel header.
		this.lblMessage.setBounds(10, iNewTop, 380, 20);
		this.lblMessage.setOpaque(false);
		this.lblMessage.setEnabled(false);
		this.panel.add(lblMessage);

		iNewTop = verticalAdjustment(lblMessage, 2);
		this.lblDbType.setText(this.slblDbType);
		this.lblDbType.setBounds(10, iNewTop, 130, 20);
		this.lblDbType.setFont(this.defaultFont);
		this.panel.add(this.lblDbType);

		// Reload the database list
		loadDbTypeCombo();

		// The combo is filled before its listener is attached, so the initial fill does not run
		// cboDbTypeActionPerformed.
		this.cboDbType.setBounds(155, iNewTop, 225, 20);

		// Each change of selection republishes the type and version and may swap the service-name
		// default and field labels.
		this.cboDbType.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				cboDbTypeActionPerformed();
			}
		});
		this.panel.add(this.cboDbType);

		// Computes the list index and service-name default before txtDbServiceName is created, so
		// the field can be filled with the default below.
		iDBtypeListPointer = this.getDBListId();
		setDefaults();

		iNewTop = verticalAdjustment(cboDbType, m_iSpacer);

		this.lblDbUrl.setBounds(10, iNewTop, 130, 20);
		this.lblDbUrl.setText(this.slblDbUrl);
		lblDbUrl.setFont(defaultFont);
		this.panel.add(lblDbUrl);
		this.txtDbUrl.setText(sDBURLlst);
		this.txtDbUrl.setBounds(155, iNewTop, 225, 20);
		this.panel.add(txtDbUrl);

		iNewTop = verticalAdjustment(txtDbUrl, m_iSpacer);
		this.lblUID_PC.setText(this.slblUID_PC);
		this.lblUID_PC.setBounds(10, iNewTop, 130, 20);
		this.lblUID_PC.setFont(this.defaultFont);
		this.panel.add(this.lblUID_PC);

		this.txtUID_PC.setBounds(155, iNewTop, 225, 20);
		this.txtUID_PC.setText(this.txtUID_PC_defaultval);
		this.panel.add(this.txtUID_PC);

		iNewTop = verticalAdjustment(txtUID_PC, m_iSpacer);
		this.lblPwd_PC.setText(this.slblPwd_PC);
		this.lblPwd_PC.setBounds(10, iNewTop, 150, 20);
		this.lblPwd_PC.setFont(this.defaultFont);
		this.panel.add(this.lblPwd_PC);

		this.txtPwd_PC.setBounds(155, iNewTop, 225, 20);
		this.txtPwd_PC.setText(this.txtPwd_PC_defaultval);
		this.panel.add(this.txtPwd_PC);

		iNewTop = verticalAdjustment(txtPwd_PC, m_iSpacer);
		this.lblDbServiceName.setText(this.slblDbServiceName);
		this.lblDbServiceName.setBounds(10, iNewTop, 150, 20);
		this.lblDbServiceName.setFont(this.defaultFont);
		this.panel.add(this.lblDbServiceName);

		this.txtDbServiceName.setBounds(155, iNewTop, 225, 20);
		this.txtDbServiceName.setText(this.txtDbServiceName_PC_defaultval);
		this.panel.add(this.txtDbServiceName);

		iNewTop = verticalAdjustment(txtDbServiceName, m_iSpacer);
		this.cString = new JLabel();

		// The checkbox, its label and the custom-string field are created hidden; their listener
		// still works if they are ever shown.
		this.chkBoxcString.setBounds(10, iNewTop, 16, 20);
		this.chkBoxcString.setVisible(false);
		this.panel.add(this.chkBoxcString);

		this.cString.setText(custom_String);
		this.cString.setBounds(30, iNewTop, 150, 20);
		this.cString.setFont(this.defaultFont);
		this.cString.setVisible(false);
		this.panel.add(this.cString);

		this.txtDbCS.setText(slblDBCs);
		this.txtDbCS.setBounds(155, iNewTop, 225, 20);
		txtDbCS.setEnabled(false);
		txtDbCS.setVisible(false);
		this.panel.add(this.txtDbCS);

		iNewTop = verticalAdjustment(txtDbCS, m_iSpacer);
		this.tblSpace = new JLabel();

		// The tablespace row is hidden as well; cboDbTypeActionPerformed only enables or disables
		// it, for DB2 or other types.
		this.tblSpace.setText(table_space + " data table space");
		tblSpace.setBounds(10, iNewTop, 182, 20);
		tblSpace.setFont(defaultFont);
		tblSpace.setEnabled(false);
		tblSpace.setVisible(false);
		this.panel.add(this.tblSpace);

		this.txttblSpace.setText("");
		this.txttblSpace.setBounds(190, iNewTop, 190, 20);
		txttblSpace.setEnabled(false);
		txttblSpace.setVisible(false);
		this.panel.add(this.txttblSpace);
		// Selecting the checkbox switches input from host:port and service name to the single
		// custom-string field. It also sets the CUSTOM_STRING variable and both static flags so
		// validation and the test connection follow the same mode.
		this.chkBoxcString.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {

				if (chkBoxcString.isSelected()) {
					txtDbCS.setEnabled(true);
					txtDbUrl.setEnabled(false);
					txtDbServiceName.setEnabled(false);

					ccpx.setVariable("CUSTOM_STRING", "1");
					customStringUsed = true;
					PCJDBCRepoTestConnection.cstmStrngEnabled = true;
				} else {
					txtDbCS.setEnabled(false);
					txtDbUrl.setEnabled(true);
					txtDbServiceName.setEnabled(true);

					ccpx.setVariable("CUSTOM_STRING", "0");
					customStringUsed = false;
					PCJDBCRepoTestConnection.cstmStrngEnabled = false;
				}
			}
		});

		iNewTop = verticalAdjustment(txttblSpace, m_iSpacer);
		this.butTestConnection.setText(this.stxtTestConnection);
		// The button sits 25 pixels lower than the usual row step, centred under the fields.
		this.butTestConnection.setBounds(120, iNewTop + 25, 140, 22);
		this.butTestConnection.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				butTestConnectionActionPerformed();
			}
		});
		this.panel.add(this.butTestConnection);

		// Only the bordered container is added to the panel itself; every control lives inside it.
		this.add(panel);

	}

	protected void cboDbTypeActionPerformed() {

		// Expects items of the form "type version": for "DB2 10" it publishes DB2 as both type
		// variables and 10 as DB_VERSION.
		String temp_dbtype = (String) (String) cboDbType.getSelectedItem();

		if (temp_dbtype != null) {
			String[] typeAndVersion = temp_dbtype.split(" ");
			dbVersion = typeAndVersion[1];
			customCodePanelProxy.setVariable("PCJDBC_REPO_DBTYPE", typeAndVersion[0]);
			customCodePanelProxy.setVariable("PC_REPO_DBTYPE", typeAndVersion[0]);
			customCodePanelProxy.setVariable("DB_VERSION", typeAndVersion[1]);

			// Must run after the type variables are set, because getDBListId reads
			// PCJDBC_REPO_DBTYPE to find the new index.
			updateDBTypeSelectionOncboEvent();

			// tablespace fields are only used for DB2
			if (typeAndVersion[0].equalsIgnoreCase("DB2")) {
				tblSpace.setEnabled(true);
				txttblSpace.setEnabled(true);
			} else {
				tblSpace.setEnabled(false);
				txttblSpace.setEnabled(false);
			}

			// Oracle keeps the user-name and service-name labels; every other type shows the login
			// and database-name labels instead.
			if (typeAndVersion[0].equalsIgnoreCase("ORACLE")) {
				this.lblUID_PC.setText(this.slblUID_PC);
				this.lblDbServiceName.setText(this.slblDbServiceName);
			} else {
				this.lblUID_PC.setText(this.slblUID_PC_SQL);
				this.lblDbServiceName.setText(this.slblDBName);
			}

		}

	}

	protected void updateDBTypeSelectionOncboEvent() {
		// Defaults are reloaded only when the selection maps to a different list index; another
		// version of the same type leaves them alone.
		int newPointer = this.getDBListId();
		if (newPointer != iDBtypeListPointer) {
			// The old default is kept so the field is overwritten only if it still holds that
			// default, which preserves text the user typed.
			String previousDefault = txtDbServiceName_PC_defaultval;
			iDBtypeListPointer = newPointer;
			isDBTypeChanged = true;
			setDefaults();
			// A value the user typed is kept; only the previous type's default is replaced.
			if (txtDbServiceName.getText().equals(previousDefault)) {
				txtDbServiceName.setText(txtDbServiceName_PC_defaultval);
			}
		}
	}

	// Validates the entered values when the user clicks "Next"
	@Override
	public boolean okToContinue() {
		// Clears the missing-fields flag, then publishes the current field values before checking
		// them.
		boolean bResult = true;
		cp.setVariable("ADMIN_REQUIRED_FIELDS_MISSING", "false");
		setIAVariables();

		if (!isConnInputValid()) {
			cp.setVariable("ERR_LABEL", sDBConnectionFail_MsgAllEntries);
			cp.setVariable("ERR_MSG", returnMsg);
			cp.setVariable("ADMIN_REQUIRED_FIELDS_MISSING", "true");
		}
		// Always returns true, so navigation goes on; a failed check is reported only through
		// ERR_LABEL, ERR_MSG and ADMIN_REQUIRED_FIELDS_MISSING.
		return bResult;
	}

	@Override
	public String getTitle() {
		return panelTitle;

	}

	public void initLabels() {
		try {

			getIAVariables();
			// Label texts and lists are read from installer resource values through getValue,
			// while runtime flags further down are read with substitute.
			this.slblConfig = ccpx.getValue("ConfigureNodeCustomCodePanel.Config");

			isConnInputValidStartMsg = ccpx.getValue("PowerAnalyzerRepoValidateAction.isConnInputValidStartMsg");
			isConnInputValidAppendDbUrl = ccpx.getValue("PowerAnalyzerRepoValidateAction.isConnInputValidAppendDbUrl");
			isConnInputValidAppendUserName = ccpx.getValue("PowerAnalyzerRepoValidateAction.isConnInputValidAppendUserName");
			isConnInputValidAppendPwd = ccpx.getValue("PowerAnalyzerRepoValidateAction.isConnInputValidAppendPwd");
			isConnInputValidAppendDbServiceName = ccpx.getValue("PowerAnalyzerRepoValidateAction.isConnInputValidAppendDbServiceName");
			isConnInputValidAppendLast = ccpx.getValue("PowerAnalyzerRepoValidateAction.isConnInputValidAppendLast");

			msgPCSFExists = ccpx.getValue("PowerAnalyzerRepoValidateAction.PCSFDomainExists");

			this.panelTitle = ccpx.getValue("PCRepoCustomCodePanel.PCJDBCtitle");

			this.slblAdminConMessage = ccpx.getValue("PCRepoCustomCodePanel.AdminConMessage");
			this.slblDbType = ccpx.getValue("DBUserCustomCodePanel.DBTYPE.Label");

			// A ";"-separated list of combo entries, each expected as "type version".
			this.databases = ccpx.getValue("AdminConnectionCustomCodePanel.databases");

			this.slblDbUrl = ccpx.getValue("DBUserCustomCodePanel.DBURL.Label");
			this.slblDBCs = ccpx.getValue("DBUserCustomCodePanel.DBCS.Label");
			this.slblUID_PC = ccpx.getValue("DBUserCustomCodePanel.PA.User");
			this.slblUID_PC_SQL = ccpx.getValue("DBUserCustomCodePanel.PA.Login");
			this.slblPwd_PC = ccpx.getValue("DBUserCustomCodePanel.PA.Passwd");
			this.slblDbServiceName = ccpx.getValue("DBUserCustomCodePanel.DbServiceName");
			this.slblDBName = ccpx.getValue("DBUserCustomCodePanel.DatabaseName");
			this.DbDTablespaceName = ccpx.getValue("DBUserCustomCodePanel.DbDTablespaceName");

			this.sImplClasslst = ccpx.getValue("DBUserCustomCodePanel.IMPLEMENTCLASS.List");
			this.sURLAppenderlst = ccpx.getValue("DBUserCustomCodePanel.URLAPPENDER.List");
			this.sDBTypelst = ccpx.getValue("PCJDBCCustomCodePanel.DBTYPE.List");
			this.sDBURLlst = ccpx.getValue("DBUserCustomCodePanel.DBURL.HostName_Port");
			this.sDBSERVICENAMELlst = ccpx.getValue("DBUserCustomCodePanel.DBSERVICENAME.List");
			this.sDBDriverlst = ccpx.getValue("DBUserCustomCodePanel.DBDRIVER.List");

			this.custom_String = ccpx.getValue("PCJDBCCustomCodePanel.customstring");
			this.table_space = ccpx.getValue("PCJDBCCustomCodePanel.tablespace");

			this.sConnectionErr_Title = ccpx.getValue("DBUserCustomCodePanel.ErrMsg.ConnectionTitle");
			this.sDBConnectionFail_Msg = ccpx.getValue("DBUserCustomCodePanel.ErrMsg.PADBConnectionFail.Msg");
			this.sPCSFExists_Msg = ccpx.getValue("DBUserCustomCodePanel.ErrMsg.sPCSFExists_Msg");
			this.sDBConnectionFail_MsgAllEntries = ccpx.getValue("DBUserCustomCodePanel.ErrMsg.PADBConnectionFail.Msg.AllEntries");
			this.sDBConnectionPass_Msg = ccpx.getValue("DBUserCustomCodePanel.ErrMsg.DBConnectionPass.Msg");
			this.stxtTestConnection = ccpx.getValue("PCRepoCustomCodePanel.stxtTestConnection");

			// These two come from installer variables at display time, not from resource text.
			this.rep_service_creation = ccpx.substitute("$REP_SERVICE_CREATION$");
			this.powerx_error = ccpx.substitute("$POWERX_ERROR$");

			String sSplit = AdminConnectionCustomCodePanel.SPLIT_STRING;
			// The split runs last, so if any list value is missing the exception lands in the
			// catch after all labels are already assigned.
			ImpleClassList = sImplClasslst.split(sSplit);
			DBTypelst = sDBTypelst.split(sSplit);
			URLAppenderlst = sURLAppenderlst.split(sSplit);
			DBSERVICENAMELlst = sDBSERVICENAMELlst.split(sSplit);
			DBDriverlst = sDBDriverlst.split(sSplit);

		} catch (Exception e) {
			// Any failure while reading values is only logged; fields not reached stay null.
			log.error(this.getClass() + "  error getting IA variables  " + e.getMessage());
		}

	}

	public void setDefaults() {
		if (isDBTypeChanged) {

			// Runs only after a type change is flagged, and takes the service-name default from
			// the entry at the current index with whitespace trimmed.
			this.lblRepoType_defaultval = this.sDisplay_DBTYPE;
			// iDBtypeListPointer must be a valid index into DBSERVICENAMELlst, so that list needs
			// at least as many entries as DBTypelst.
			this.txtDbServiceName_PC_defaultval = DBSERVICENAMELlst[iDBtypeListPointer].trim();
			isDBTypeChanged = false;
		}
	}

	public void getIAVariables() {
		// Normalises the previous static type the same way setupUI does, then flags a change when
		// it differs, ignoring case, from the current PCJDBC_REPO_DBTYPE.
		if (sDisplay_DBTYPE != null) {
			if (sDisplay_DBTYPE.indexOf("SQLServer") != -1) {
				sDisplay_DBTYPE = "MSSQLServer";
			}
			if (!sDisplay_DBTYPE.equalsIgnoreCase(ccpx.substitute("$PCJDBC_REPO_DBTYPE$"))) {
				isDBTypeChanged = true;
			}
		}

		// Both statics are refreshed from the variable after the comparison, so the next call
		// compares against this value.
		sDisplay_DBTYPE = ccpx.substitute("$PCJDBC_REPO_DBTYPE$");
		sDBTYPE = ccpx.substitute("$PCJDBC_REPO_DBTYPE$");

	}

	public int getDBListId() {
		int listid = 0;

		// Any type containing "SQLServer", such as "MSSQLServer", is looked up as "SQLServer" in
		// the type list.
		sDBTYPE = ccpx.substitute("$PCJDBC_REPO_DBTYPE$");
		if (sDBTYPE.indexOf("SQLServer") != -1) {
			sDBTYPE = "SQLServer";
		}
		// Comparison ignores case but not surrounding spaces; if several entries match, the last
		// one wins, and with no match the index stays 0.
		for (int i = 0; i < DBTypelst.length; i++) {
			if (DBTypelst[i].equalsIgnoreCase(sDBTYPE)) {
				listid = i;
			}
		}
		return listid;
	}

	public void setIAVariables() {
		String PCJDBCRepoInfo = "";

		// Reads every field into the m_sFinal values, then publishes the type, version,
		// credentials, service name and composed URL as installer variables.
		iDBtypeListPointer = getDBListId();
		m__display_sFinal_DbUrl = this.txtDbUrl.getText();
		m_sFinal_DbUid_PC = (this.txtUID_PC.getText());
		m_sFinal_DbPwd_PC = new String(this.txtPwd_PC.getPassword());
		m_sFinal_DbServiceName = (this.txtDbServiceName.getText());

		// A selection with a space yields the version from its second token and the type from the
		// text before the first space.
		sDBTYPE = (String) cboDbType.getSelectedItem();
		if (sDBTYPE != null && sDBTYPE.indexOf(" ") != -1) {
			String[] typeAndVersion = sDBTYPE.split(" ");
			dbVersion = typeAndVersion[1];
			ccpx.setVariable("DB_VERSION", typeAndVersion[1]);
			sDBTYPE = sDBTYPE.substring(0, sDBTYPE.indexOf(" "));
		}

		// Unlike setupUI, this maps only an exact "SQLServer", ignoring case, to "MSSQLServer".
		if (sDBTYPE.equalsIgnoreCase("SQLServer")) {
			sDBTYPE = "MSSQLServer";
		}

		ccpx.setVariable("REPO_PCJDBC_DBTYPE", sDBTYPE);
		// PCJDBCRepoInfo collects a line of text for each published setting and is stored as
		// PCJDBC_REPO_INFO.
		PCJDBCRepoInfo = PCJDBCRepoInfo + "DB Type : " + sDBTYPE + "\n";
		ccpx.setVariable("REPO_PCJDBC_HOSTNAME_PORT", m__display_sFinal_DbUrl);

		// User and password are passed through ValidateString.test before being stored and before
		// validation sees them.
		m_sFinal_DbUid_PC = ValidateString.test(m_sFinal_DbUid_PC);

		ccpx.setVariable("REPO_PCJDBC_USERID", m_sFinal_DbUid_PC);
		PCJDBCRepoInfo = PCJDBCRepoInfo + slblUID_PC + m_sFinal_DbUid_PC + "\n";
		m_sFinal_DbPwd_PC = ValidateString.test(m_sFinal_DbPwd_PC);
		ccpx.setVariable("REPO_PCJDBC_PASSWD", m_sFinal_DbPwd_PC);
		ccpx.setVariable("$DB_VERSION$", dbVersion);

		ccpx.setVariable("REPO_PCJDBC_DBSERVICENAME", m_sFinal_DbServiceName);
		PCJDBCRepoInfo = PCJDBCRepoInfo + slblDbServiceName + m_sFinal_DbServiceName + "\n";

		String tmpDbType = (String) (String) cboDbType.getSelectedItem();
		if (tmpDbType != null && tmpDbType.indexOf(" ") != -1) {
			tmpDbType = tmpDbType.substring(0, tmpDbType.indexOf(" "));
		}
		// Without a custom string the host:port field gets a suffix: "dbhost:1521" with "ORCL"
		// becomes "dbhost:1521;ServiceName=ORCL" for Oracle and "dbhost:1521;DatabaseName=ORCL"
		// for other types.
		if (tmpDbType.equalsIgnoreCase("Oracle")) {
			if (customStringUsed) {
				m__display_sFinal_DbUrl = this.txtDbCS.getText();
			} else {
				m__display_sFinal_DbUrl = m__display_sFinal_DbUrl + ";ServiceName=" + m_sFinal_DbServiceName;
			}
		} else {
			if (customStringUsed) {
				m__display_sFinal_DbUrl = this.txtDbCS.getText();
			} else {
				m__display_sFinal_DbUrl = m__display_sFinal_DbUrl + ";DatabaseName=" + m_sFinal_DbServiceName;
			}
		}
		ccpx.setVariable("REPO_PCJDBC_DISPLAY_DBURL", m__display_sFinal_DbUrl);
		PCJDBCRepoInfo = PCJDBCRepoInfo + slblDbUrl + m__display_sFinal_DbUrl + "\n";

		ccpx.setVariable("PCJDBC_REPO_DBTYPE", sDBTYPE);
		ccpx.setVariable("PCJDBC_REPO_INFO", PCJDBCRepoInfo);

		// ADMIN_REPO information
		if (sDBTYPE.equalsIgnoreCase("DB2")) {
			// The tablespace text is published only for DB2; every other type clears
			// DB2_TABLESPACE.
			ccpx.setVariable("DB2_TABLESPACE", this.txttblSpace.getText());
		} else {
			ccpx.setVariable("DB2_TABLESPACE", "");
		}
		// These keys use the raw field text, not the ValidateString results stored above.
		ccpx.setVariable("$ADMIN_UID$", this.txtUID_PC.getText());
		ccpx.setVariable("$ADMIN_PWD$", this.txtPwd_PC.getText());
		ccpx.setVariable("$ADMIN_TSPACE$", this.txttblSpace.getText());
		ccpx.setVariable("$AM_SID$", this.txtDbServiceName.getText());
		String[] hostPort = new String[2];
		// admin URL
		if (this.txtDbUrl.getText() != null && this.txtDbUrl.getText().trim().length() > 0 && this.txtDbUrl.getText().contains(":")) {
			// Host and port are published only when the field holds exactly one colon:
			// "dbhost:1521" gives host "dbhost" and port "1521".
			hostPort = this.txtDbUrl.getText().split(":");
			if (hostPort.length == 2) {
				ccpx.setVariable("$AM_HOST$", hostPort[0]);
				ccpx.setVariable("$AM_PORT$", hostPort[1]);
			}
		}
	}

	public boolean isConnInputValid() {
		boolean isSuccess = true; // return variable

		// The message starts with the lead-in text, and every later item is preceded by a comma;
		// comparing against start_msg tells whether anything has been appended yet.
		String start_msg = isConnInputValidStartMsg + " ";
		String err_Msg = start_msg;
		String separator = ",";
		boolean isInvalidPA = false;

		// Relies on setIAVariables having filled the m_sFinal fields and the composed URL first,
		// so it checks the combined value and not the raw host field.
		if (!(customStringUsed)) {
			System.out.println(isConnInputValidAppendDbUrl);
			if (m__display_sFinal_DbUrl.equals("")) {
				isSuccess = false;
				if (!(err_Msg.equalsIgnoreCase(start_msg))) {
					err_Msg = err_Msg + separator;
				}
				err_Msg = err_Msg + this.isConnInputValidAppendDbUrl + " ";

			}

			// Because setIAVariables has already appended the suffix, an empty host field still
			// gives a non-empty value such as ";ServiceName=ORCL"; the colon test is what flags
			// it. "dbhost:1521;ServiceName=ORCL" splits into two parts and passes.
			if (!(m__display_sFinal_DbUrl.contains(":"))) {
				isSuccess = false;
				if (!(err_Msg.equalsIgnoreCase(start_msg))) {
					err_Msg = err_Msg + separator;
				}
				err_Msg = err_Msg + this.isConnInputValidAppendDbUrl + " ";
			} else {
				String[] dburl = m__display_sFinal_DbUrl.split(":");
				if (dburl.length != 2) {
					isSuccess = false;
					if (!(err_Msg.equalsIgnoreCase(start_msg))) {
						err_Msg = err_Msg + separator;
					}
					err_Msg = err_Msg + this.isConnInputValidAppendDbUrl + " ";
				}
			}

			// The user, password and service-name checks also set isInvalidPA, which adds the
			// closing sentence once no matter how many of them fail.
			if (m_sFinal_DbUid_PC.equals("")) {
				isSuccess = false;
				isInvalidPA = true;
				if (!(err_Msg.equalsIgnoreCase(start_msg))) {
					err_Msg = err_Msg + separator;
				}
				err_Msg = err_Msg + this.isConnInputValidAppendUserName + " ";

			}
			if (m_sFinal_DbPwd_PC.equals("")) {
				isSuccess = false;
				isInvalidPA = true;
				if (!(err_Msg.equalsIgnoreCase(start_msg))) {
					err_Msg = err_Msg + separator;
				}
				err_Msg = err_Msg + this.isConnInputValidAppendPwd + " ";
			}
			if (m_sFinal_DbServiceName.equals("")) {
				isSuccess = false;
				isInvalidPA = true;
				if (!(err_Msg.equalsIgnoreCase(start_msg))) {
					err_Msg = err_Msg + separator;
				}
				err_Msg = err_Msg + this.isConnInputValidAppendDbServiceName + " ";
			}

			if (isInvalidPA) {
				err_Msg = err_Msg + this.isConnInputValidAppendLast;
			}
			if (!isSuccess) {
				returnMsg = err_Msg;
			}
		} else {

			// In custom-string mode only the string, user and password are required; the service
			// name is not checked.
			if (m__display_sFinal_DbUrl.equals("")) {
				isSuccess = false;
				if (!(err_Msg.equalsIgnoreCase(start_msg))) {
					err_Msg = err_Msg + separator;
				}
				err_Msg = err_Msg + this.isConnInputValidAppendDbUrl + " ";
			}

			if (m_sFinal_DbUid_PC.equals("")) {
				isSuccess = false;
				isInvalidPA = true;
				if (!(err_Msg.equalsIgnoreCase(start_msg))) {
					err_Msg = err_Msg + separator;
				}
				err_Msg = err_Msg + this.isConnInputValidAppendUserName + " ";

			}
			if (m_sFinal_DbPwd_PC.equals("")) {
				isSuccess = false;
				isInvalidPA = true;
				if (!(err_Msg.equalsIgnoreCase(start_msg))) {
					err_Msg = err_Msg + separator;
				}
				err_Msg = err_Msg + this.isConnInputValidAppendPwd + " ";
			}
			if (isInvalidPA) {
				err_Msg = err_Msg + this.isConnInputValidAppendLast;
			}
			if (!isSuccess) {
				returnMsg = err_Msg;
			}
		}
		return isSuccess;
	}

	public void butTestConnectionActionPerformed() {
		// The wait cursor shows while the connection test blocks the event thread.
		this.setCursor(new java.awt.Cursor(java.awt.Cursor.WAIT_CURSOR)); // Change cursor state to wait cursor
		String[] returnParams = { "", "", "", "", "" };
		boolean bResult = false;
		// Publishing the variables first lets the validation and the failure messages use the same
		// values as okToContinue.
		this.setIAVariables();

		customCodePanelProxy.setVariable("TEST_CONNECTION_FAILED", "false");
		customCodePanelProxy.setVariable("TEST_CONNECTION_BUTTON_CLICKED", "true");

		System.out.println("button test input clicked  ");
		// On invalid input no connection is tried; the error is stored and the installer still
		// moves to the next panel to show it.
		if (!this.isConnInputValid()) {
			cp.setVariable("ERR_LABEL", this.sDBConnectionFail_MsgAllEntries);
			cp.setVariable("ERR_MSG", this.returnMsg);
			cp.setVariable("TEST_CONNECTION_FAILED", "true");
			gui.goNext();
		}

		else {
			// The URL is rebuilt from the raw fields with the same suffix rule as setIAVariables,
			// without the ValidateString step.
			String tmpDbType = (String) (String) cboDbType.getSelectedItem();
			if (tmpDbType != null && tmpDbType.indexOf(" ") != -1) {
				tmpDbType = tmpDbType.substring(0, tmpDbType.indexOf(" "));
			}
			if (tmpDbType.equalsIgnoreCase("Oracle")) {
				if (customStringUsed) {
					DbUrlFinal = this.txtDbCS.getText();
				} else {
					DbUrlFinal = this.txtDbUrl.getText() + ";ServiceName=" + this.txtDbServiceName.getText();
				}
			} else {
				if (customStringUsed) {
					DbUrlFinal = this.txtDbCS.getText();
				} else {
					DbUrlFinal = this.txtDbUrl.getText() + ";DatabaseName=" + this.txtDbServiceName.getText();
				}
			}
			// The result array is read by position: element 0 is "true" on success, element 1 is
			// the message, and element 4 says whether the domain already exists.
			returnParams = PCJDBCRepoTestConnection.PCRepoTestConnection("PowerCenter", tmpDbType, DbUrlFinal, this.txtUID_PC.getText(), new String(
					this.txtPwd_PC.getPassword()), URLAppenderlst, DBDriverlst, DBTypelst, true, msgPCSFExists);

			if ((returnParams[0]).equals("true")) {
				bResult = true;
			}
			returnMsg = returnParams[1];
			pcsf_exist = returnParams[4];
			// Every outcome calls goNext, so the following panel shows the result from ERR_LABEL,
			// ERR_MSG and TEST_CONNECTION_FAILED.
			if (bResult) {
				cp.setVariable("ERR_LABEL", sDBConnectionPass_Msg);
				cp.setVariable("ERR_MSG", "");
				cp.setVariable("TEST_CONNECTION_FAILED", "false");
				gui.goNext();
			} else {
				// A failure caused by an existing domain gets its own label; any other failure
				// uses the generic connection-failure label.
				if (pcsf_exist.equals("true")) {
					cp.setVariable("ERR_LABEL", sPCSFExists_Msg);
				} else {
					cp.setVariable("ERR_LABEL", sDBConnectionFail_Msg);
				}
				cp.setVariable("ERR_MSG", returnMsg);
				cp.setVariable("TEST_CONNECTION_FAILED", "true");
				gui.goNext();
			}
		}

		// Restores the normal cursor once the result has been stored and navigation requested.
		this.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));

	}

	protected void updateDBTypeSelection() {

		try {

			// Takes the type prefix of the selection the same way setupUI does.
			db_selected = (String) (String) cboDbType.getSelectedItem();
			if (db_selected != null && db_selected.indexOf(" ") != -1) {
				db_selected = db_selected.substring(0, db_selected.indexOf(" "));
			}

			// A null selection makes this call throw, which the catch below logs, leaving dbType
			// unchanged.
			if (db_selected.equals(null)) {
				return;
			}

			dbType = db_selected.trim();

		} catch (Exception ex) {
			log.error("Error occurred while retrieving the template for the database URL \n" + ex.toString(), ex);
		}
	}

	public boolean okToGoPrevious(JLabel tblSpaceLbl, JTextField tblSpaceText) {
		return true;
	}

	public void createTablespaceEntries() {

	}

}
