/*
 * Registers the products chosen during installation in the repository database. install reads the
 * connection values and product flags from installer variables, builds a comma-separated product
 * list that always starts with the platform constant, and passes the same argument map to
 * RegisterProduct and then ProductPlatform. Any Throwable sets REGISTER_PRODUCT_FAILED to 1 and
 * aborts a silent installation without rethrowing, so later steps can check that variable.
 */
package com.valmeto.installer.action;

import com.valmeto.installer.InstallerConstants;
import com.valmeto.installer.step.impl.ProductPlatform;
import com.valmeto.installer.step.impl.RegisterProduct;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class RegisterProductCustomCodeAction extends AbstractInstallerAction {
	static String dbType = null;	
	static String host = null;
	static String port = null;
	static String schema = null;
	static String uid = null;		
	static String sid = null;
	static String pwd = null;
	static String dTspace = null;;
	static String iTspace = null;
	static String installArchive = null;
	static String installSubset=null;
	static String installPrivacy=null;
	static String installSubsetForNonOracleSource = null;
	static Logger log = Logger.getLogger(RegisterProductCustomCodeAction.class);
	

	/**
	 * this method registers the selected products
	 * @param ip
	 * @throws InstallException
	 */	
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
		// The registration XML files are read from the INSTALL directory under the directory the
		// installer was launched from.
		String productRegisterationXmlFileLoc = ip.substitute("$INSTALLER_LAUNCH_DIR$")+File.separator+InstallerConstants.INSTALL;		
		installArchive = ip.substitute("$INSTALL_ARCHIVE$");
		installSubset = ip.substitute("$INSTALL_SUBSET$");
		installPrivacy = ip.substitute("$INSTALL_PRIVACY$");		
		installSubsetForNonOracleSource = ip.substitute("$INSTALL_SUBET_FOR_NON_ORACLE$");
		String productsToRegister = InstallerConstants.INFORMATICA_PLATFORM;
		
		//if 'ARCHIVE' or source is non-oracle and choosen subset, then install archive product
		if("true".equalsIgnoreCase(installArchive)||"true".equalsIgnoreCase(installSubsetForNonOracleSource)){
			productsToRegister =productsToRegister +","+InstallerConstants.DATA_ARCHIVE;
		}		
		// Flags are compared ignoring case, so "TRUE" counts, while an empty or unset variable
		// leaves the product out.
		if("true".equalsIgnoreCase(installSubset)){
			productsToRegister =productsToRegister +","+InstallerConstants.DATA_SUBSET;
		}
		if("true".equalsIgnoreCase(installPrivacy)){
			productsToRegister =productsToRegister +","+InstallerConstants.DATA_PRIVACY;
		}		
		log.debug("products to be installed are : "+productsToRegister);
		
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
		args.put(InstallerConstants.PRODUCTS_TO_REGISTER, productsToRegister);	
		// Only the database name is trimmed; the other values are passed exactly as substituted.
		args.put(InstallerConstants.AM_DATABASE, ip.substitute("$AM_DATABASE$").trim());
		
					
		try{
			RegisterProduct registerProduct= new RegisterProduct();
		    // RegisterProduct runs before ProductPlatform; if it throws, ProductPlatform is
		    // skipped and the catch below handles the failure.
		    registerProduct.Run(args);
		    
		    ProductPlatform productPlatform= new ProductPlatform();
		    productPlatform.Run(args);
		    log.debug("products registered");
		} catch (Throwable e) {
			ip.setVariable("REGISTER_PRODUCT_FAILED", 1);
			log.error(e.getMessage(),e);
			abortSilentInstallation();
		}
			
					
	}

    /**
     * Uninstall leaves the registrations in place, and both status messages are empty.
     */
    @Override
    public void uninstall(UninstallerProxy installerProxy) throws InstallException {
    }

    @Override
    public String getInstallStatusMessage() {
        return "";
    }

    @Override
    public String getUninstallStatusMessage() {
        return "";
    }
}
