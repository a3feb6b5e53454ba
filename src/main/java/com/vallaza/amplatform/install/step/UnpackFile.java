/*
 * Runs as an installer step that unpacks a package file's payload into a directory. Run resolves
 * the source file name and the destination through the manifest's name resolver, creates the
 * destination when it is absent, and then has ProdPack unpack the payload there. Success returns
 * 0, and any exception is logged and returned as 1.
 */
package com.vallaza.amplatform.install.step;

import com.vallaza.installer.PgmInterface.StepPlugin;
import com.vallaza.installer.ProdPack;
import com.vallaza.installer.XML.NameResolver;
import com.vallaza.installer.XMLObjects.DatabaseDef;

import java.io.File;

public class UnpackFile extends StepPlugin
{
	/* Unpacks the payload of a package file into a destination directory */
	/* Args
		resource
		source filename
		destination directory
	 */
	
    public int Run (String[] Args)  {
    	int RESOURCE=0;
    	int SOURCE_FILENAME=1;
    	int DEST_DIRECTORY=2;
    	
		try {

			String lstrResource = Args[RESOURCE]; // name of the resource
		
			// Args must hold at least three entries; a shorter array throws
			// ArrayIndexOutOfBoundsException, which is caught below and reported as 1.
			DatabaseDef dbDef=this.getManifest().getDatabaseDef(lstrResource);
			
			NameResolver nr=this.getManifest().getNameResolver();
			
			nr.Resolve(dbDef.getType());
			
			String fileName=nr.Resolve(Args[SOURCE_FILENAME]).trim();
			String destination=nr.Resolve(Args[DEST_DIRECTORY]).trim();
				
			File ldir = new File(destination);
			if(!ldir.exists()) {
				getLogger().info("Creating directory "+destination);
				ldir.mkdirs();
			}
				
			getLogger().info("Unpacking the file.");
			ProdPack zipMgr = new ProdPack(fileName,false);
			zipMgr.UnpackPayload(destination);
											
			return 0;			

		} catch (Exception e) {
			getLogger().error("caught unknown exception in UnpackFile: "+ e.getMessage(), e);
			return 1;
		}
	}
	public static String getVersion()throws Exception{
		return "1";
	}


}
