/*
 * Registers any selected, not-yet-installed products against the repository database, then runs
 * the platform step for them. It reads connection and product-selection variables from the
 * installer, opens a home connection, and asks RegisterProduct which products are already present.
 * It builds a comma-separated product list and, if that list is non-empty, passes the same
 * argument map to RegisterProduct.Run and then to ProductPlatform.Run. On any failure it sets a
 * failure variable and defers to the shared silent-abort handling.
 */
package com.valmeto.installer.action;

import com.valmeto.installer.InstallerConstants;
import com.valmeto.installer.db.util.CreateJDBCConnection;
import com.valmeto.installer.step.impl.ProductPlatform;
import com.valmeto.installer.step.impl.RegisterProduct;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class AddProductToExistingRepositoryCustomCodeAction extends
    AbstractInstallerAction {
  /**
   * These static fields are overwritten on every install call and shared by all instances, so a
   * later call replaces the values of an earlier one.
   */
  static String dbType = null;
  static String host = null;
  static String port = null;
  static String schema = null;
  static String uid = null;
  static String sid = null;
  static String pwd = null;
  static String dTspace = null;
  static String iTspace = null;
  static String installArchive = null;
  static String installSubset = null;
  static String installPrivacy = null;
  static String installSubsetForNonOracleSource = null;
  static Logger log = Logger
      .getLogger(AddProductToExistingRepositoryCustomCodeAction.class);

  public void install(InstallerProxy ip) throws InstallException {
    log.debug("registering product ");
    dbType = ip.substitute("$PC_REPO_DBTYPE$");
    host = ip.substitute("$AM_HOST$");
    port = ip.substitute("$AM_PORT$");
    schema = ip.substitute("$AM_SCHEMA$");
    uid = ip.substitute("$AM_UID$");
    sid = ip.substitute("$AM_SID$");
    pwd = ip.substitute("$AM_PWD$");
    dTspace = ip.substitute("$AM_D_TSPACE$");
    iTspace = ip.substitute("$AM_I_TSPACE$");
    // The registration XML location is the launch directory joined with the INSTALL constant, not
    // the user install directory.
    String productRegisterationXmlFileLoc = ip.substitute("$INSTALLER_LAUNCH_DIR$")
        + File.separator + InstallerConstants.INSTALL;
        installArchive = ip.substitute("$INSTALL_ARCHIVE$");
        installSubset = ip.substitute("$INSTALL_SUBSET$");
        installPrivacy = ip.substitute("$INSTALL_PRIVACY$");
        installSubsetForNonOracleSource = ip
            .substitute("$INSTALL_SUBET_FOR_NON_ORACLE$");
        String productsToRegister = "";
    RegisterProduct registerProduct = new RegisterProduct();
    Connection conn = null;
    try {
      Map<String, String> args = new HashMap<String, String>();
      args.put(InstallerConstants.DBTYPE, dbType);
      args.put(InstallerConstants.HOST, host);
      args.put(InstallerConstants.PORT, port);
      args.put(InstallerConstants.SCHEMA, schema);
      args.put(InstallerConstants.UID, uid);
      args.put(InstallerConstants.PWD, pwd);
      args.put(InstallerConstants.SID, sid);
      args.put(InstallerConstants.DTSPACE, dTspace);
      args.put(InstallerConstants.ITSPACE, iTspace);
      args.put(InstallerConstants.XML_FILES_LOC, productRegisterationXmlFileLoc);
      args.put(InstallerConstants.AM_DATABASE, ip.substitute("$AM_DATABASE$").trim());     
      conn = CreateJDBCConnection.getHomeConnection(args);
      // The archive entry is added when either the archive flag or the non-Oracle subset flag is
      // "true" in any casing, but only if isProductInstalled reports false for it on this
      // connection.
      if (("true".equalsIgnoreCase(installArchive) || "true"
          .equalsIgnoreCase(installSubsetForNonOracleSource))
          && !registerProduct.isProductInstalled(conn, 3)) {
        // A comma is prepended only when something is already in the list. For example, archive
        // selected and missing, subset already installed, and privacy selected and missing gives
        // DATA_ARCHIVE + "," + DATA_PRIVACY.
        productsToRegister = productsToRegister.length() > 0 ? productsToRegister + ","
            : productsToRegister;
        productsToRegister += InstallerConstants.DATA_ARCHIVE;
      }

      if ("true".equalsIgnoreCase(installSubset)
          && !registerProduct.isProductInstalled(conn, 4)) {
        productsToRegister = productsToRegister.length() > 0 ? productsToRegister + ","
            : productsToRegister;
        productsToRegister += InstallerConstants.DATA_SUBSET;
      }

      if ("true".equalsIgnoreCase(installPrivacy)
          && !registerProduct.isProductInstalled(conn, 20)) {
        productsToRegister = productsToRegister.length() > 0 ? productsToRegister + ","
            : productsToRegister;
        productsToRegister += InstallerConstants.DATA_PRIVACY;
      }
      // The value is an empty string when nothing is selected or everything is already installed;
      // then there is nothing to register.
      args.put(InstallerConstants.PRODUCTS_TO_REGISTER, productsToRegister);
      // ProductPlatform runs only after RegisterProduct.Run returns, and it receives the same map,
      // including the product list.
      if (productsToRegister.length() > 0) {
        registerProduct.Run(args);

        ProductPlatform productPlatform =new ProductPlatform();
        productPlatform.Run(args);
        log.debug("products registered");
      }
    } catch (Exception e) {
      // Any exception from connecting, checking or running the steps lands here.
      // abortSilentInstallation re-enables constraints if needed and aborts only in silent mode;
      // otherwise install returns normally, leaving the variable for later panels.
      ip.setVariable("PRODUCT_PATCH_REGISTRATION_FAILED", 1);
      log.error(e.getMessage());
      abortSilentInstallation();
    } finally {
      // The connection is closed whether registration succeeded or failed; a failure to close is
      // only logged.
      if (conn != null) {
        try {
          conn.close();
        } catch (SQLException e) {
          log.error(e.getMessage());
        }
      }
    }
  }

  @Override
  public void uninstall(UninstallerProxy up) throws InstallException {
  }
  
  public String getInstallStatusMessage() {
    return "";
  }

  @Override
  public String getUninstallStatusMessage() {
    return "";
  }
  
}
