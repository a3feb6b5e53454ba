/*
 * Checks that the licence covers the accelerator product family being installed, and fills the
 * summary texts when it does. The comma-separated $ILM_ACCELERATORS$ value is mapped, entry by
 * entry, from licence names to family ids. The target family from $ACCELERATOR_P_FAMILY$ is then
 * accepted either as a PeopleSoft family under a PeopleSoft licence or by an exact match. A
 * rejected family sets $INCOMPATIBLE_ACCELERTOR_LICENSE$ to 1 with a message and aborts a silent
 * install.
 */
package com.valmeto.installer.action;

import com.valmeto.installer.InstallerConstants;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class ValidateAcceleratorsLicenceCustomCodeAction extends AbstractInstallerAction
{
	static Logger log = Logger.getLogger(ValidateAcceleratorsLicenceCustomCodeAction.class);

	boolean isArchiveInstalled = false;
	boolean isSubsetInstalled = false;
	boolean isPrivacyInstalled = false;
	boolean isSubsetForNonOracleInstalled = false;

	@Override
	public void install(final InstallerProxy ip) throws InstallException
	{
		// Reset first, so a value left from an earlier run does not report a failure when this run
		// accepts the licence.
		ip.setVariable("$INCOMPATIBLE_ACCELERTOR_LICENSE$", 0);

		log.debug(this.getClass() + " Validateing Accelerators Liceinse start  ");

		final String acceleratorPFamily = ip.substitute("$ACCELERATOR_P_FAMILY$");
		final String acceleratorPFamilyDisplayName = ip.substitute("$ACCELERATOR_P_FAMILY_DISPLAY_NAME$");
		final String licensedAccelerators = ip.substitute("$ILM_ACCELERATORS$");
		log.debug("licensed accelerators are " + licensedAccelerators);
		// Splitting "A, B ,C" gives "A", " B " and "C"; each piece is trimmed before comparing, so
		// spacing around the commas does not matter.
		final String[] licensedAcceleratorsArray = licensedAccelerators.split(",");
		final List<String> licensedPFs = new ArrayList<String>();

		// Each entry is compared case-insensitively with the known licence names in turn and adds
		// at most one family id. Entries that match no name are dropped without error, and a
		// repeated entry adds its id again, which does not change the contains checks below.
		for (String licensedAccelerator : licensedAcceleratorsArray)
		{
			// Either of the two Oracle Applications licence spellings maps to the same family id.
			if (licensedAccelerator.trim().equalsIgnoreCase(InstallerConstants.ACCELERATORS_FOR_OA) || licensedAccelerator.trim().equalsIgnoreCase(InstallerConstants.ACCELERATORS_FOR_OA_EXTRA_SPACE))
			{
				licensedPFs.add(InstallerConstants.ORACLE_APPS);
			}
			else if (licensedAccelerator.trim().equalsIgnoreCase(InstallerConstants.ACCELERATORS_FOR_PSOFT))
			{
				licensedPFs.add(InstallerConstants.PEOPLESOFT);
			}
			else if (licensedAccelerator.trim().equalsIgnoreCase(InstallerConstants.ACCELERATORS_FOR_PS_CRM))
			{
				licensedPFs.add(InstallerConstants.PEOPLESOFT_CRM);
			}
			else if (licensedAccelerator.trim().equalsIgnoreCase(InstallerConstants.ACCELERATORS_FOR_PS_FSCM))
			{
				licensedPFs.add(InstallerConstants.PEOPLESOFT_FSCM);
			}
			else if (licensedAccelerator.trim().equalsIgnoreCase(InstallerConstants.ACCELERATORS_FOR_PS_HRMS))
			{
				licensedPFs.add(InstallerConstants.PEOPLESOFT_HRMS);
			}
			else if (licensedAccelerator.trim().equalsIgnoreCase(InstallerConstants.ACCELERATORS_FOR_SIEBEL))
			{
				licensedPFs.add(InstallerConstants.SIEBEL);
			}
			else if (licensedAccelerator.trim().equalsIgnoreCase(InstallerConstants.ACCELERATORS_FOR_DELTEK))
			{
				licensedPFs.add(InstallerConstants.DELTEK);
			}
			else if (licensedAccelerator.trim().equalsIgnoreCase(InstallerConstants.ACCELERATORS_FOR_CUSTOM_APPS))
			{
				licensedPFs.add(InstallerConstants.CUSTOM);
			}
			else if (licensedAccelerator.trim().equalsIgnoreCase(InstallerConstants.ACCELERATORS_FOR_AMDOCS_CRM))
			{
				licensedPFs.add(InstallerConstants.AMDOCS_CRM);
			}
			else if (licensedAccelerator.trim().equalsIgnoreCase(InstallerConstants.ACCELERATORS_FOR_JDE))
			{
				licensedPFs.add(InstallerConstants.JDEdwards);
			}
			else if (licensedAccelerator.trim().equalsIgnoreCase(InstallerConstants.ACCELERATORS_FOR_AMDOCS_BILLING))
			{
				licensedPFs.add(InstallerConstants.AMDOCS_BILLING);
			}
			else if (licensedAccelerator.trim().equalsIgnoreCase(InstallerConstants.ACCELERATORS_FOR_SAP))
			{
				licensedPFs.add(InstallerConstants.SAP);
			}
		}

		// Each mapped family id is written both to standard output and to the log.
		for (String licensedPF : licensedPFs)
		{
			System.out.println("licensed pf is " + licensedPF);
			log.debug("licensed pf is " + licensedPF);
		}

		System.out.println("Accelerators product family =   " + acceleratorPFamily);
		log.debug("Accelerators product family =   " + acceleratorPFamily);
		// A PeopleSoft licence covers every PeopleSoft family.
		if (acceleratorPFamily.startsWith(InstallerConstants.PEOPLESOFT_FAMILY) && licensedPFs.contains(InstallerConstants.PEOPLESOFT))
		{
			// Both accepting branches set the same heading and product variables; only the test
			// that leads to them differs.
			ip.setVariable("$PRODUCTS_TO_BE_INSTALLED_HEADING$", "ACCELERATORS");
			ip.setVariable("PRODUCTS_GOT_INSTALLED_HEADING", "ACCELERATORS");

			// A null or whitespace-only display name falls back to the family id in the summary
			// text.
			if (acceleratorPFamilyDisplayName != null && acceleratorPFamilyDisplayName.trim().length() > 0)
			{
				ip.setVariable("$PRODUCTS_TO_BE_INSTALLED$", " Accelerators for " + acceleratorPFamilyDisplayName);
				ip.setVariable("$PRODUCTS_GOT_INSTALLED$", " Accelerators for " + acceleratorPFamilyDisplayName);
			}
			else
			{
				ip.setVariable("$PRODUCTS_TO_BE_INSTALLED$", " Accelerators for " + acceleratorPFamily);
				ip.setVariable("$PRODUCTS_GOT_INSTALLED$", " Accelerators for " + acceleratorPFamily);
			}
		}
		else if (licensedPFs.contains(acceleratorPFamily))
		{
			// Reached on an exact, case-sensitive match of the family id against the mapped ids.
			// This branch also accepts a PeopleSoft family when only that family's own licence,
			// and not the general PeopleSoft one, is present.
			ip.setVariable("$PRODUCTS_TO_BE_INSTALLED_HEADING$", "ACCELERATORS");
			ip.setVariable("PRODUCTS_GOT_INSTALLED_HEADING", "ACCELERATORS");

			if (acceleratorPFamilyDisplayName != null && acceleratorPFamilyDisplayName.trim().length() > 0)
			{
				ip.setVariable("$PRODUCTS_TO_BE_INSTALLED$", " Accelerators for " + acceleratorPFamilyDisplayName);
				ip.setVariable("$PRODUCTS_GOT_INSTALLED$", " Accelerators for " + acceleratorPFamilyDisplayName);
			}
			else
			{
				ip.setVariable("$PRODUCTS_TO_BE_INSTALLED$", " Accelerators for " + acceleratorPFamily);
				ip.setVariable("$PRODUCTS_GOT_INSTALLED$", " Accelerators for " + acceleratorPFamily);
			}
		}
		else
		{
			// Reached only when the family id is not among the licensed families, nor a PeopleSoft
			// family under a PeopleSoft licence.
			ip.setVariable("$INCOMPATIBLE_ACCELERTOR_LICENSE$", 1);
			ip.setVariable("$INCOMPATIBLE_ACCELERTOR_LICENSE_MSG$", "license key is not valid for this accelerator please provide correct license key");
			abortSilentInstallation();
		}
	}

	@Override
	public void uninstall(UninstallerProxy up) throws InstallException
	{
	}

	@Override
	public String getInstallStatusMessage()
	{
		// No status text is shown while this check runs.
		return "";
	}

	@Override
	public String getUninstallStatusMessage()
	{
		return "";
	}

}
