/*
 * Holds shared constants for a configuration console: colours, message and label text, file and
 * directory names, database and adaptor type codes, registry key names and setup-command
 * fragments. Interface fields are implicitly public, static and final, so any class can read them
 * by qualified name and any implementing class by simple name. Java copies each String field set
 * from literals or other constants into every class that uses it at compile time, so changing one
 * requires recompiling those classes. Several values are built by joining other constants, and
 * many equal strings are repeated as independent literals.
 */
package com.valmeto.installer.panel.ui.common;

import java.awt.Color;

public interface IConsole
{
    /**
     * Color objects are not compile-time constants: each is one shared instance created when the
     * interface is initialised. BUTTON_TEXT_COLOR has the same components as BACKGROUND_COLOR, so
     * equals() between them is true while == is false.
     */
    final Color BACKGROUND_COLOR = new Color(255,255,255);
    final Color BUTTON_COLOR = new Color(43,47,100);
    final Color BUTTON_TEXT_COLOR = new Color(255,255,255);
	/**
	 * The _NoCompany forms are the full names without their first word, and the caption and full
	 * name hold identical text, yet each is its own literal, so a rename means editing every one
	 * of them.
	 */
	final String gConst_ProductName_NoCompany = "SuperGlue";
	final String gConst_ProductName           = "Informatica SuperGlue";
	final String gConst_MsgBoxCaption         = "Informatica SuperGlue Configuration Console";
	final String gConst_ProductFullName       = "Informatica SuperGlue Configuration Console";
	final String gConst_ProductFullName_NoCompany = "SuperGlue Configuration Console";
	final String gConst_TargetWarehouseName   = "Meta-Warehouse";
	/**
	 * Starts with two newlines so it sits below any text it is appended to; the two hints that
	 * follow carry no leading space, so a space must be added when they are joined to it.
	 */
	final String gConst_WHCreationError       = "\n\nThere was an error creating the Informatica SuperGlue Meta-Warehouse.";
	final String gConst_DatabaseHint          = "Ensure that you have write access to your database and that it is up and running.";
	final String gConst_DatabaseErrorHelp     = "If problems persist, check with your database administrator for help in avoiding this error.";
	final String gConst_InstallationStepRequired = "This step is required for the installation to continue.";
	/**
	 * The quoted button names are plain text, not references to any label constant, so renaming a
	 * button leaves these instructions unchanged.
	 */
	final String gConst_ClickPrevious         = "Please click the \"Previous\" button and ensure that all of the connection information entered on the previous screen is correct.";
	final String gConst_ClickNext_Retry       = "Then click \"Next\" to attempt to retry.";
	/**
	 * Joins host and port, so "host" + ":" + "5000" gives "host:5000".
	 */
	final String gConst_HostPortDelim		  = ":";
	final String gConst_EmptyConnValue		  = "(Empty)"; 
	final String gConst_CryptoKey1 			  = "<CRYPTO_KEY_1>"; 
	final String gConst_CryptoKey2 			  = "<CRYPTO_KEY_2>"; 
	
	final String gConst_DefaultPCUserName     = "imm_repo";
	final String gConst_DefaultPCPassword     = "imm_repo";
	final String gConst_DefaultInitWflow      = "WF_INIT";
	final String gConst_DefaultInitWflowFolder= "SuperGlue";
	final String gConst_DefaultInitWflowStatusFile = "InitStatus.txt";
	final String gConst_AdaptorRunHistoryFile = "RunHistory.xml";
	/**
	 * Includes its leading dot and is upper case, while the parameter-file extension further down
	 * is lower case; on a case-sensitive file system the two cases match different files.
	 */
	final String gConst_AdaptorSavedFileExtension = ".XML";
	
	final String gConst_CDNotFoundRetry       = "@RETRY@";
	final String gConst_KeyDirName            = "Metadata Adaptors";
	/**
	 * Each of the three database types has a display name, a lower-case short form and, further
	 * down, an underscore suffix. One suffix, "_orcl", is not "_" plus its short form, so none of
	 * these can be derived from another.
	 */
	final String gConst_DBType_SQLServer	  = "Microsoft SQL Server";
	final String gConst_DBType_Oracle		  = "Oracle";
	final String gConst_DBType_DB2		      = "DB2";
	final String gConst_DBType_SQLServer_Short= "mssql";
	final String gConst_DBType_Oracle_Short   = "oracle";
	final String gConst_DBType_DB2_Short      = "db2";
	final String gConst_WFlowMonitorName      = "pmwfmntr";
	/**
	 * Written out in full rather than built from the name plus ".exe", so the two must be kept in
	 * step by hand.
	 */
	final String gConst_WFlowMonitorExeName   = "pmwfmntr.exe";
	/**
	 * In source the doubled backslash is a single character, so the value is one backslash
	 * followed by wm.
	 */
	final String gConst_WFlowMonitorParamName = "\\wm";
	final String gConst_PA_Batch              = "ipaxconnect.bat";

	/**
	 * A relative path with one backslash separator; it only resolves once a base directory is put
	 * in front of it.
	 */
	final String gConst_HelpMain 			  = "Help\\superglu.htm";
	
	final String gConst_BTN_CongfigWarehouse  = "Configure Warehouse";
	final String gConst_BTN_WarehouseCreate   = "Create";
	final String gConst_BTN_ServerConfig      = "Configure Server";
	
	/**
	 * This link text is repeated word for word inside the missing-repository message below as a
	 * separate literal, so an edit here must also be made there.
	 */
	final String gConst_LNK_ReEnterWarehouseInfo =  "Click here to re-enter repository information.";	
	final String gConst_LNK_ReEnterServerInfo = "Click here to re-enter server information.";

	/**
	 * Describes the expected shape: server name and database name joined by an @.
	 */
	final String gConst_InvalidMsSqlConnStrFormat = "The Connect String for Microsoft SQL Server must be in the format <Server Name>@<Database Name>.";

	final String gConst_WHRefreshName		  = "Warehouse Refresher";
	final String gConst_WHConfigName		  = "Warehouse Configuration";
	final String gConst_PCRepoConfigName	  = "SuperGlue PowerCenter Repository Setup";
	final String gConst_WHInitName			  = "Warehouse Init";
	final String gConst_AdaptorInstallName	  = "Adaptor Installation";
	final String gConst_ServerConfigName	  = "Saving Server Configuration";
	/**
	 * Ends with two spaces so an appended command stands apart, e.g. adding "dir" gives "Executing
	 * Command:  dir".
	 */
	final String gConst_DisplayExecuteCmd	  = "Executing Command:  ";
	final String gConst_MsgBox_DeleteAdaptor  = "Are you sure that you want to delete this adaptor?";
	final String gConst_MsgBox_DeleteScheduledAdaptor  = "This adaptor is scheduled to be run.  Are you sure that you want to delete this adaptor?";

	/**
	 * Names the same text as the server-configuration button label, but as its own literal.
	 */
	final String gConst_NoServerConfigYet	  =  "There is no saved information for the PowerCenter Server Host name and/or Port number.  Please click on Configure Server and enter this information.";
	final String gConst_SuperGlueNotInstalled =  "ERROR:  The information entered for the Informatica SuperGlue Warehouse Location must have the same database connection information used for the Informatica SuperGlue Server.";
	final String gConst_NoWarehouseCreatedYet = "There is no saved information for the PowerCenter repository.  This information is required for the installation of any adaptor.  Please click the \"Click here to re-enter repository information.\" link at the top of this screen and re-enter the proper PowerCenter repository information."; 
	final String gConst_GoodConnection        = "ODBC connection succeeded.";
	final String gConst_BadConnection         = "ODBC connection failed.  Please ensure that you have entered the proper User Name, Password, and Data Source Name and try again.";
	final String gConst_AdaptorCDName         = "Informatica SuperGlue Adaptor CD";
	/**
	 * Joining " " to a literal that ends in "CD" and to one that starts with a space leaves two
	 * spaces before "into"; the re-insert message has the same form.
	 */
	final String gConst_InsertGoodCD          = "Please insert the Informatica SuperGlue Adaptor CD"+ " "+" into your cd-rom drive.";
	final String gConst_ReInsertGoodCD        = "Please re-insert the Informatica SuperGlue Adaptor CD"+ " "+" into your cd-rom drive.";
	/**
	 * Fragments joined with an action name: "Starting " + "Warehouse Init" gives "Starting
	 * Warehouse Init", the success text also ends with a space, and the return-code text ends in
	 * "of " so appending 1 gives "...return code of 1".
	 */
	final String gConst_Starting			  = "Starting ";
	final String gConst_FinishedSuccessful    = "finished successfully! ";
	final String gConst_ActionFailed		  = "failed!";
	final String gConst_CommandFailed		  = "failed with the return code of ";
	final String gConst_SaveSuccessful		  = "The information was saved successfully.";
	final String gConst_SaveFailed			  = "The information saved failed.  Please ensure that you have proper privileges and try again.";
	final String Const_AdaptInstalled		  = "This adaptor with this connection information has already been installed.  Would you like to re-install this adaptor?";
			  
			
	/**
	 * Exact-case status words; text read back from elsewhere must be compared with equals(), not
	 * ==, since only literals and constants are interned.
	 */
	final String gConst_HistoryStatusSuccess  = "Success";
	final String gConst_HistoryStatusFail	  = "Failure";
	final String gConst_ValidateMsgBoxCaption = "Parameter missing.";
	final String gConst_AdaptInstalledMsgBoxCaption = "Previous installation detected.";
	final String gConst_SavingMsgBoxCaption = "Saving";
	/**
	 * Built at compile time from the key directory name wrapped in double quotes, with two spaces
	 * after "the".
	 */
	final String gConst_DisplayGetAdaptorsFolder = "Please select the  \"" + gConst_KeyDirName + "\" folder.";
	final String gConst_DisplayGetCustomLogLocation = "Please choose a location for the custom log file(s).";
	final String gConst_WHRefresh_CurrentlyInUse = "There is currently another workflow being run.  If the requested workflow is a scheduled XConnect run it will be run as soon as this workflow is finished.  If requested workflow is an Ad Hoc XConnect load then you can either try again later, or schedule the XConnect so that it will run as soon as possible.";
	final String gConst_JRE_URL = "http://java.sun.com/j2se/downloads.html";
	/**
	 * Embeds the download-address constant by concatenation, so editing that constant changes this
	 * message too; the required version appears only as literal text.
	 */
	final String gConst_JREVersionBad = "The adaptor you are trying to install requires the Java Runtime Environment of at least version 1.3.  Please go to " + gConst_JRE_URL + " to download a newer version.";
	final String gConst_CantConnect = "Unable to create a conncetion.";
	final String gConst_GenericContact = "Please contact Informatica Support for help.";
	final String gConst_XMLMissingFromAdaptor = "This adaptor is invalid because it is missing a required XML file.";
	final String gConst_AdaptorFolderMissing = "This adaptor is invalid because the folder containing it seems to have been moved or deleted..";
	
	/**
	 * Bare directory names without separators, unlike the backslash-terminated ones further down;
	 * the value "XML" appears in three independent constants, two here and one with a trailing
	 * backslash.
	 */
	final String gConst_SQLCDParentDir = "SQL";
	final String gConst_XMLCDParentDir = "XML";
	final String gConst_AdaptorInfoParentDir = "Adaptors";
	final String gConst_XMLSaveDir = "XML";
	final String gConst_LogDir = "Logs";
	final String gConst_PADir = "PA";
	final String gConst_UtilFolder = "util";
	final String gConst_BO_CmdFolder = "External";
	/**
	 * Ends with a backslash so a file name can follow directly; the $ and the name after it are
	 * literal characters that Java does not expand.
	 */
	final String gconst_SourceFileDir = "$PMSourceFileDir\\";
	
	/**
	 * SQL that sets the session isolation level to read uncommitted, so reads on that connection
	 * can see rows that other transactions have not yet committed.
	 */
	final String gConst_MSSQL_WH_ConnEnvSql    = "SET TRANSACTION ISOLATION LEVEL READ UNCOMMITTED";

	/**
	 * The version-specific names further down are the base pair with "5x" or "6x" appended, e.g.
	 * "local_repo" + "5x" gives "local_repo5x", but each is written as a whole literal.
	 */
	final String gConst_OldWHTargetConnName    = "SuperGlue_Warehouse";   
	final String gConst_NewWHTargetConnName    = "SuperGlue_WH_Conn"; 		
	final String gConst_Default_SourceConnName = "SuperGlue_Source";
	final String gConst_Default_MetaStageConnName = "meta_stage";
	final String gConst_Default_PCConnName1    = "local_repo"; 		
	final String gConst_Default_PCConnName2    = "global_repo"; 
	final String gConst_Default_PC_5x_ConnName1    = "local_repo5x"; 		
	final String gConst_Default_PC_5x_ConnName2    = "global_repo5x"; 
	final String gConst_Default_PC_6x_ConnName1    = "local_repo6x"; 		
	final String gConst_Default_PC_6x_ConnName2    = "global_repo6x"; 
	
	/**
	 * Upper-case type codes. Equal strings in other groups, such as database type "DB2" and
	 * template "SQLSERVER", are separate constants, so changing one group leaves the others as
	 * they are.
	 */
	final String gConst_AdaptorType_DB2   	   = "DB2";
	final String gConst_AdaptorType_SQLServer  = "SQLSERVER";
	final String gConst_AdaptorType_Oracle	   = "ORACLE";
    final String gConst_AdaptorType_PC61   	   = "PC61";
	final String gConst_AdaptorType_PC62   	   = "PC62";
	final String gConst_AdaptorType_PC5x   	   = "PC5X";
	final String gConst_AdaptorType_PC6x   	   = "PC6X";
	final String gConst_AdaptorType_PA4X   	   = "PA4X";
	final String gConst_AdaptorType_BO     	   = "BO";
	/**
	 * A second display name for the same type code; it differs in text from the adaptor-name
	 * constant for that code below.
	 */
	final String gConst_AdaptorType_BO_DisplayName = "Business Objects Adaptor";

	
    /**
     * Each suffix starts with an underscore so it can be appended to a base name without a
     * separator.
     */
    final String gConst_Param_AdaptorDBType_DB2    = "_db2";
	final String gConst_Param_AdaptorDBType_SQLServer = "_mssql";
	final String gConst_Param_AdaptorDBType_Oracle = "_orcl";
    final String gConst_Param_AdaptorType_PC5X   = "_pc5x";
	final String gConst_Param_AdaptorType_PC6X   = "_pc6x";
	final String gConst_Param_AdaptorType_PA4X   = "_pa4x";
	final String gConst_Param_AdaptorType_BI   = "_bi";
	final String gConst_Param_AdaptorType_DB = "_catalog";

	/**
	 * Nine display names, one for each of the nine type codes above; they pair up only by the
	 * endings of the constant names, and nothing here maps one to the other.
	 */
	final String gConst_AdaptorName_SQLServer = "XConnect for Microsoft SQL Server";
	final String gConst_AdaptorName_Oracle	  = "XConnect for Oracle";
	final String gConst_AdaptorName_DB2       = "XConnect for IBM DB2";
	final String gConst_AdaptorName_PC61      = "XConnect for PowerCenter 6.1";
	final String gConst_AdaptorName_PC62      = "XConnect for PowerCenter 6.2";
	final String gConst_AdaptorName_PC5x      = "XConnect for PowerCenter 5x";
	final String gConst_AdaptorName_PC6x      = "XConnect for PowerCenter 6x";
	final String gConst_AdaptorName_PA4x      = "XConnect for PowerAnalyzer 4x";
	final String gConst_AdaptorName_BO        = "XConnect for Business Objects";
	
	/**
	 * Template keys contain no spaces. The search strings that follow differ from them only by
	 * spaces inserted in some entries, and the last template has two search strings, with and
	 * without a space, so two spellings lead to one template.
	 */
	final String gConst_PCConnTemplate_Ora     = "ORACLE"; 
	final String gConst_PCConnTemplate_SqlSvr  = "SQLSERVER"; 
	final String gConst_PCConnTemplate_Infmx   = "INFORMIX"; 
	final String gConst_PCConnTemplate_Sybase  = "SYBASE"; 
	final String gConst_PCConnTemplate_TData   = "TERADATA"; 
	final String gConst_PCConnTemplate_DB2     = "DB2"; 
	final String gConst_PCConnTemplate_PC4     = "POWERCENTER4"; 
	final String gConst_PCConnTemplate_PC5     = "POWERCENTER5"; 
	final String gConst_PCConnTemplate_PC6     = "POWERCENTER6"; 
	final String gConst_PCConnTemplate_BO      = "BUSINESSOBJECTS"; 
	
	final String gConst_PCConnTempSearch_Ora     = "ORACLE"; 
	final String gConst_PCConnTempSearch_SqlSvr  = "SQL SERVER"; 
	final String gConst_PCConnTempSearch_Infmx   = "INFORMIX"; 
	final String gConst_PCConnTempSearch_Sybase  = "SYBASE"; 
	final String gConst_PCConnTempSearch_TData   = "TERADATA"; 
	final String gConst_PCConnTempSearch_DB2      = "DB2"; 
	final String gConst_PCConnTempSearch_PC4     = "POWERCENTER 4"; 
	final String gConst_PCConnTempSearch_PC5     = "POWERCENTER 5"; 
	final String gConst_PCConnTempSearch_PC6     = "POWERCENTER 6"; 
	final String gConst_PCConnTempSearch_BO1     = "BUSINESSOBJECTS"; 
	final String gConst_PCConnTempSearch_BO2     = "BUSINESS OBJECTS"; 
	
	
	/**
	 * Compile-time join of "Repository\\", the default user-name constant and ".rep": the folder,
	 * one backslash, then the user name with a .rep extension. Changing the user-name constant
	 * moves this path too.
	 */
	final String gConst_DefaultBackupPath	   = "Repository\\" + gConst_DefaultPCUserName + ".rep";
	final String gConst_DefaultCmdLinePath	   = "bin\\";

	/**
	 * Each directory fragment ends with a backslash, so fragments nest by plain concatenation:
	 * "SQL\\" + "Create\\" + "Table\\" gives SQL\Create\Table\.
	 */
	final String gConst_WH_SQLDir              = "SQL\\";
	final String gConst_DropSQLDir             = "Drop\\";
	final String gConst_CreateSQLDir	 	   = "Create\\";
	final String gConst_XMLAdaptorSaveDir      = "XML\\";
	final String gConst_CreateSQL_Table        = "Table\\";
	final String gConst_CreateSQL_Other        = "Other\\";
	/**
	 * Base and extension join directly because the extension carries its dot: "imm" + ".par" gives
	 * "imm.par".
	 */
	final String gConst_ParamFileBase          = "imm";
	final String gConst_ParamFileExten         = ".par";
	final String gConst_SchedXML              = "Schedule.xml";
	final String gConst_PMRep 			       = "PMRep.exe";
	final String gConst_PMRepAgent 		       = "PMRepAgent.exe";
	final String gConst_PMCmd     	           = "PMCmd.exe";
	
	/**
	 * The adaptor and warehouse key names here equal the group names that follow ("Adaptors",
	 * "Warehouse"), but they are separate literals.
	 */
	final String gConst_SoftwareRegKey            = "SOFTWARE";
	final String gConst_InformaticaRegKey         = "Informatica";
	final String gConst_SuperGlueRegKey 	      = "Informatica SuperGlue";
	final String gConst_AdaptorsRegKey            = "Adaptors";
	final String gConst_PCRepoRegKey              = "PCRepo";
	final String gConst_WHRegKey                  = "Warehouse";
	
	/**
	 * The same field is spelled differently by group: the connect string is "Connect String" for
	 * adaptors and the repository but "ConnStr" for the warehouse, and the database type is
	 * "Database Type" in those groups but "DB Type" for the warehouse.
	 */
	final String gConst_SuperGlueAdaptorRegKey          = "Adaptors";
	final String gConst_AdaptorCount                    = "Count";
	final String gConst_GenAdaptorPrefix                = "Adaptor";
	final String gConst_GenAdaptName                    = "Name";
	final String gConst_GenAdaptXMLPath                 = "XMLPath";
	final String gConst_SGAdaptTypeOracleRegKey         = "Oracle";
	final String gConst_SGAdaptTypeSQLSrvrRegKey        = "Microsoft SQL Server";
	final String gConst_SGAdaptTypeTeradataRegKey       = "Teradata";
	final String gConst_SGAdaptTypeDB2RegKey            = "DB2";
	final String gConst_SGAdaptTypePC4RegKey            = "PowerCenter 4.x";
	final String gConst_SGAdaptTypePC5RegKey            = "PowerCenter 5.x";
	final String gConst_SGAdaptTypePC6RegKey            = "PowerCenter 6.x";
	final String gConst_SGAdaptTypeBORegKey             = "BusinessObjects";
	final String gConst_SGAdapt_UID_RegKey              = "UID";
	final String gConst_SGAdapt_PWD_RegKey              = "PWD";
	final String gConst_SGAdapt_DSN_RegKey              = "DSN";
	final String gConst_SGAdapt_ConnStr_RegKey          = "Connect String";
	final String gConst_SGAdapt_DBType_RegKey           = "Database Type";
	
	final String gConst_PCRepoNameRegKey          = "Name";
	final String gConst_PCRepoUID_WFRegKey        = "WFUID";
	final String gConst_PCRepoPWD_WFRegKey        = "WFPWD";
	final String gConst_PCRepoUIDRegKey           = "UID";
	final String gConst_PCRepoPWDRegKey           = "PWD";
	final String gConst_PCRepoHostRegKey          = "Host";
	final String gConst_PCRepoPortRegKey          = "Port";
	final String gConst_PCRepoConnStrRegKey       = "Connect String";
	final String gConst_PCRepoAdminPWDRegKey      = "Admin PWD";
	final String gConst_PCRepoDBPWDRegKey         = "DBPWD";
	final String gConst_PCRepoDBUIDRegKey         = "DBUID";
	final String gConst_PCRepoDBDSNRegKey         = "DBDSN";
	final String gConst_PCRepoDBTypeRegKey        = "Database Type";
	final String gConst_PCRepoDB2TabSpaceRegKey   = "DB2 Tablespace";
	final String gConst_PCRepoSrvrHostRegKey      = "Server Host";
	final String gConst_PCRepoSrvrPortRegKey      = "Server Port";

	final String gConst_SuperGlueWHRegKey               = "Warehouse";
	final String gConst_SuperGlueWH_UID_RegKey          = "UID";
	final String gConst_SuperGlueWH_PWD_RegKey          = "PWD";
	final String gConst_SuperGlueWH_DSN_RegKey          = "DSN";
	final String gConst_SuperGlueWH_ConnStr_RegKey      = "ConnStr";
	final String gConst_SuperGlueWH_DBType_RegKey       = "DB Type";
	final String gConst_SuperGlueWH_DBName_RegKey       = "DB Name";
	final String gConst_SuperGlueWH_DBServerName_RegKey = "DB Server Name";

	/**
	 * A fixed absolute path containing a space; it is not derived from any chosen install
	 * location.
	 */
	final String gConst_BO_ExePath                 = "C:\\Program Files\\Informatica\\XConnect";
	final String gConst_BO_SetupCmd                = "msiexec";
	final String gConst_BO_SetupArg_InstallFile    = "/I ";
	final String gConst_BO_SetupArg_InstallFileName = "XConnect.msi";
	final String gConst_BO_SetupArg_LogFile        = " /qn /lv*  ";
	final String gConst_BO_SetupArg_LogFileName    = "Logs\\BO.log";
	final String gConst_BO_SetupArg_InstallDIr     = " INSTALLDIR=";
	final String gConst_BO_ConsoleCmd 			   = "XConnectConsole.exe";
	final String gConst_BO_ConnectCmd 			   = "XConnect.exe";

}
