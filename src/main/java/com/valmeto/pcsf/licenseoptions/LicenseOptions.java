/*
 * Groups license-related message keys into four public string arrays: product options,
 * connectivity, metadata exchange and three enforcement flags. Each element is the value a LoptMsg
 * constant returns from getMsgKey. That value is read once, when this class is initialized, so the
 * arrays hold whatever keys LoptMsg reports at that moment. Nothing here reads or checks a
 * license, and there are no methods; the arrays are all this class offers.
 */
package com.valmeto.pcsf.licenseoptions;

import com.valmeto.pcsf.common.LoptMsg;

/**
 * Holds only static state, built in textual order during class initialization. By the language
 * rules, an exception thrown by any getMsgKey call here surfaces as ExceptionInInitializerError on
 * the first use of this class, and every later use then fails with NoClassDefFoundError. In
 * OPTIONS above, OPT_ constants are mixed with unprefixed format and message-standard constants
 * and with ACCELERATOR_ ones, so a prefix cannot tell which group a key is in; the arrays
 * themselves define membership.
 */
public class LicenseOptions
{
    // Super set of options.
    public static final String[] OPTIONS =
            {
                    LoptMsg.OPT_DATA_CLEANSING.getMsgKey(), LoptMsg.OPT_DATA_FEDERATION.getMsgKey(),
                    LoptMsg.OPT_DATA_PROFILING.getMsgKey(), LoptMsg.OPT_DATA_ANALYZER.getMsgKey(), LoptMsg.OPT_HIGH_AVAILABILITY.getMsgKey(),
                    LoptMsg.OPT_METADATA_MANAGER.getMsgKey(), LoptMsg.OPT_PUSH_DOWN_OPTIMIZATION.getMsgKey(), LoptMsg.OPT_PARTITIONING.getMsgKey(),
                    LoptMsg.OPT_SERVER_GRID.getMsgKey(), LoptMsg.OPT_SESSION_ON_GRID.getMsgKey(), LoptMsg.OPT_TEAM_BASED_DEVELOPMENT.getMsgKey(),
                    LoptMsg.OPT_TEST_TOOL.getMsgKey(), LoptMsg.OPT_UNSTRUCTURED_DATA.getMsgKey(), LoptMsg.OPT_MAPPING_GENERATION.getMsgKey(),
                    LoptMsg.OPT_REAL_TIME.getMsgKey(), LoptMsg.OPT_PROCESS_IMPERSONATION.getMsgKey(), LoptMsg.Excel.getMsgKey(),
                    LoptMsg.Pdf.getMsgKey(), LoptMsg.Word.getMsgKey(), LoptMsg.Afp.getMsgKey(), LoptMsg.Ppt.getMsgKey(),
                    LoptMsg.HL7.getMsgKey(), LoptMsg.BAI.getMsgKey(), LoptMsg.EDI.getMsgKey(), LoptMsg.SWIFT.getMsgKey(), LoptMsg.EDF.getMsgKey(),
                    LoptMsg.HIPAA.getMsgKey(), LoptMsg.ACCORD.getMsgKey(), LoptMsg.FIX.getMsgKey(), LoptMsg.TeleKurs.getMsgKey(),
                    LoptMsg.NACHA.getMsgKey(), LoptMsg.IATA.getMsgKey(), LoptMsg.CRE.getMsgKey(), LoptMsg.OPT_DATA_MASKING.getMsgKey(),
                    LoptMsg.DTCC.getMsgKey(), LoptMsg.NCPDP.getMsgKey(), LoptMsg.OPT_DATA_ARCHIVE.getMsgKey(),
                    LoptMsg.OPT_DATA_SUBSET.getMsgKey(), LoptMsg.OPT_DATA_PRIVACY.getMsgKey(), LoptMsg.OPT_ARCHIVE_BRIDGE.getMsgKey(),
                    LoptMsg.ACCELERATOR_ORACLE.getMsgKey(), LoptMsg.ACCELERATOR_PEOPLESOFT.getMsgKey(), LoptMsg.ACCELERATOR_SIEBEL.getMsgKey(),
                    LoptMsg.ACCELERATOR_DELTEK.getMsgKey(), LoptMsg.ACCELERATOR_CUSTOM_APPS.getMsgKey()
            };

    /**
     * Native database connectivity keys, from CONNECT_DB2 to CONNECT_TERADATA, come first. The
     * POWER_ connector keys and POWERCHANNEL follow directly, with no marker between the two
     * groups in this one flat array. Code that needs only the native set must pick it out by key,
     * not by position or array length. Real-time variants such as POWER_EMAIL_RT are listed as
     * separate entries beside their base keys (POWER_EMAIL), so each is matched on its own.
     */
    public static final String[] CONNECTS = { 
            //Native Connectivity
            LoptMsg.CONNECT_DB2.getMsgKey(), LoptMsg.CONNECT_INFORMIX.getMsgKey(), LoptMsg.CONNECT_MICROSOFT_SQL_SERVER.getMsgKey(),
            LoptMsg.CONNECT_ODBC.getMsgKey(), LoptMsg.CONNECT_ORACLE.getMsgKey(), LoptMsg.CONNECT_SYBASE.getMsgKey(), LoptMsg.CONNECT_TERADATA.getMsgKey(),
            
            LoptMsg.POWER_DB2_OLAP.getMsgKey(), LoptMsg.POWER_EMAIL.getMsgKey(),
            LoptMsg.POWER_EMAIL_RT.getMsgKey(), LoptMsg.POWER_HYPERION_ESSBASE.getMsgKey(), LoptMsg.POWER_IBM_LOTUS_NOTES.getMsgKey(),
            LoptMsg.POWER_IBM_MQ_SERIES_RT.getMsgKey(), LoptMsg.POWER_JD_EDWARDS_ONEWORLD.getMsgKey(), LoptMsg.POWER_JD_EDWARDS_WORLD.getMsgKey(),
            LoptMsg.POWER_JDBC.getMsgKey(), LoptMsg.POWER_JMS_RT.getMsgKey(), LoptMsg.POWER_LDAP.getMsgKey(),
            LoptMsg.POWER_MICROSOFT_MQ_RT.getMsgKey(), LoptMsg.POWER_NETEZZA.getMsgKey(), LoptMsg.POWER_ORACLE_EBUS_SUITE.getMsgKey(),
            LoptMsg.POWER_ORACLE_OLAP.getMsgKey(), LoptMsg.POWER_PEOPLESOFT.getMsgKey(),
            LoptMsg.POWER_POWER_EXCHANGE_RT.getMsgKey(), LoptMsg.POWER_SALESFORCE.getMsgKey(),
            LoptMsg.POWER_SAP_NETWEAVER_BW.getMsgKey(), LoptMsg.POWER_SAP_NETWEAVER_BW_RT.getMsgKey(),
            LoptMsg.POWER_SAP_NETWEAVER_MYSAP.getMsgKey(), LoptMsg.POWER_SAP_NETWEAVER_MYSAP_RT.getMsgKey(),
            LoptMsg.POWER_SAS.getMsgKey(), LoptMsg.POWER_SIEBEL.getMsgKey(),
            LoptMsg.POWER_TIBCO_RT.getMsgKey(), LoptMsg.POWER_WEB_METHODS_RT.getMsgKey(),
            LoptMsg.POWER_WEB_SERVICES_RT.getMsgKey(), LoptMsg.POWER_WEB_SERVICES_PROVIDER.getMsgKey(),
            LoptMsg.POWER_WEB_SERVICES_PROVIDER_RT.getMsgKey(), LoptMsg.POWERCHANNEL.getMsgKey(),
            LoptMsg.POWER_HPNEOVIEW_DB.getMsgKey(), LoptMsg.POWER_RIGHTNOW.getMsgKey() };

    /**
     * Every entry here uses an MX_ constant, unlike OPTIONS, which mixes several prefixes.
     * Membership is still defined by this array itself, since nothing in the code ties a key to
     * its group except where it is listed.
     */
    public static final String[] EXCHANGES = {
            // Metadata exchange
            LoptMsg.MX_BUSINESS_OBJECTS_DESIGNER.getMsgKey(), LoptMsg.MX_CA_ALLFUSION_GEN.getMsgKey(),
            LoptMsg.MX_COGNOS_IMPROMPTU.getMsgKey(), LoptMsg.MX_COGNOS_REPORT_NET.getMsgKey(), LoptMsg.MX_CWM_XMI.getMsgKey(),
            LoptMsg.MX_ERSTUDIO.getMsgKey(), LoptMsg.MX_ERWIN.getMsgKey(), LoptMsg.MX_DB2_CUBE_VIEWS.getMsgKey(),
            LoptMsg.MX_DB2_ON_MAINFRAME.getMsgKey(), LoptMsg.MX_DB2_UDB.getMsgKey(), LoptMsg.MX_HYPERION_ESS_INT_SERVICES.getMsgKey(),
            LoptMsg.MX_IBM_RATIONAL_ROSE.getMsgKey(), LoptMsg.MX_INFORMIX.getMsgKey(),
            LoptMsg.MX_MICROSOFT_VISIO.getMsgKey(), LoptMsg.MX_MICROSTRATEGY.getMsgKey(),
            LoptMsg.MX_ORACLE.getMsgKey(), LoptMsg.MX_ORACLE_DESIGNER.getMsgKey(),
            LoptMsg.MX_ORACLE_WAREHOUSE_BUILDER.getMsgKey(), LoptMsg.MX_POPKIN_SYSTEM_ARCHITECT.getMsgKey(),
            LoptMsg.MX_SAP_R3.getMsgKey(), LoptMsg.MX_SELECT_SE.getMsgKey(),
            LoptMsg.MX_SILVERRUN_RDM.getMsgKey(), LoptMsg.MX_SQL_SERVER.getMsgKey(),
            LoptMsg.MX_SYBASE_ASE.getMsgKey(), LoptMsg.MX_SYBASE_POWER_DESIGNER.getMsgKey(),
            LoptMsg.MX_TERADATA.getMsgKey()};

    // Flags to enforce license restrictions.
    public static final String[] FLAGS = {
            LoptMsg.FLAG_ENFORCE_CPUS.getMsgKey(),
            LoptMsg.FLAG_ENFORCE_NAMED_MM_USERS.getMsgKey(),
            LoptMsg.FLAG_ENFORCE_CONCUR_MM_USERS.getMsgKey() };
}
