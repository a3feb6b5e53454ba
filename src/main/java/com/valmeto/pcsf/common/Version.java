/*
 * Holds build and release identification as public static constants: a build number, a build
 * timestamp, a release label, and two arrays of legal notice text, one short and one full. The
 * class has no methods or state beyond these fields, so callers read the fields directly. The int
 * and String constants are compile-time constants, which the Java compiler copies into every class
 * that reads them, while the Date and the arrays are created once when this class initializes and
 * are shared by reference.
 */
package com.valmeto.pcsf.common;

/** 
 * Version.java contains version information for
 * PowerCenter components.
 *     
 */
public class Version
{
    /**
     * As a compile-time int constant, this value is inlined into each class that reads it, so
     * after a change those callers report the old number until they are recompiled too.
     */
    public static final int BUILD_NUMBER = 387;
    
    /**
     * The long is a count of milliseconds since the Unix epoch, as the java.util.Date constructor
     * expects. The Date is built at class initialization rather than inlined, so callers see a new
     * value without being recompiled.
     */
    public static final java.util.Date BUILD_DATE = new java.util.Date(1255323239932L);
    
    /**
     * A String literal constant, so like the build number it is inlined into readers at compile
     * time and needs their recompilation to take effect.
     */
    public static final String RELEASE_VERSION = "8.6.1 HotFix9";

    /**
     * Each element is a separate notice line rather than one joined block, leaving line breaks to
     * whoever prints them. The patent sentence here matches the patent element in FULL_COPYRIGHT
     * word for word, so an edit to one should be made to the other as well.
     */
    public static final String[] SHORT_COPYRIGHT =
	{
          "Copyright (c) Informatica Corporation 1994 - 2009",
          "All Rights Reserved.",
          "This Software may be protected by U.S. Patent Numbers 6,208,990; 6,044,374; 6,014,670; 6,032,158; 5,794,246; 6,339,775; 6,850,947; 6,895,471; 7,254,590 and other U.S. Patents Pending."
	};

    public static final String[] FULL_COPYRIGHT =
	{
          "Copyright (c)1998-2009 Informatica Corporation (http://www.vendor.example).",
          "All rights reserved. Printed in the USA.",
          "This software and documentation contain proprietary information of Informatica Corporation " +
            "and are provided under a license agreement containing restrictions on use and disclosure and " +
            "are also protected by copyright law. Reverse engineering of the software is prohibited. No part " +
            "of this document may be reproduced or transmitted in any form, by any means (electronic, photocopying, " +
            "recording or otherwise) without prior consent of Informatica Corporation.",
          "Use, duplication, or disclosure of the Software by the U.S. Government is subject to the restrictions " +
          	"set forth in the applicable software license agreement andas provided in DFARS 227.7202-1(a) and " +
          	"227.7702-3(a) (1995), DFARS 252.227-7013(c)(1)(ii) (OCT 1988), FAR 12.212(a) (1995), FAR 52.227-19, " +
          	"or FAR 52.227-14 (ALT III), as applicable.",
          "The information in this document is subject to change without notice. If you find any problems in " +
            "the documentation, please report them to us in writing. Informatica Corporation does not warrant " +
            "that this documentation is error free. Informatica, PowerMart, PowerCenter, PowerChannel, PowerExchange, " +
            "MX, and SuperGlue are trademarks or registered trademarks of Informatica Corporation in the United States " +
            "and in jurisdictions throughout the world. All other company and product names may be trade names or " +
            "trademarks of their respective owners.",
          "Portions of this software are copyrighted by DataDirect Technologies, 1999-2002.",
          "Informatica PowerCenter products contain ACE (TM) software copyrighted by Alex R. Morgan and " +
            "his research group at Washington University and University of California, Irvine, Copyright " +
            "(c) 1993-2002, all rights reserved.",
          "Portions of this software contain copyrighted material from The JBoss Group, LLC. Your right to " +
            "use such materials is set forth in the GNU Lesser General Public License Agreement, which may be " +
            "found at http://www.opensource.org/licenses/lgpl-license.php. The JBoss materials are provided free " +
            "of charge by Informatica, \u201cas-is\u201d, without warranty of any kind, either express or implied, " +
            "including but not limited to the implied warranties of merchantability and fitness for a particular purpose.",
          "Portions of this software contain copyrighted material from Meta Integration Technology, Inc. " +
            "Meta Integration\u00ae is a registered trademark of Meta Integration Technology, Inc.",
          "This product includes software developed by the Apache Software Foundation (http://www.apache.org/). " +
            "The Apache Software is Copyright (c) 1999-2005 The Apache Software Foundation. All rights reserved.",
          "This product includes software developed by the OpenSSL Project for use in the OpenSSL Toolkit and " +
            "redistribution of this software is subject to terms available at (http://www.openssl.org/). " +
            "Copyright 1998-2003 The OpenSSL Project. All Rights Reserved.",
          "The zlib library included with this software is Copyright (c) 1995-2003 Chris Doe and Sam Roe.",
          "The Curl license provided with this Software is Copyright 1996-200, Jordan Lee, (jordan@mail.example [mailto:jordan@mail.example]). All Rights Reserved.",
          "The PCRE library included with this software is Copyright (c) 1997-2001 University of Cambridge " +
            "Regular expression support is provided by the PCRE library package, which is open source software," +
            " written by Taylor Grey. The source for this library may be found at " +
            "ftp://ftp.csx.cam.ac.uk/pub/software/programming/pcre.",
          "InstallAnywhere is Copyright 2005 Zero G Software, Inc. All Rights Reserved.",
          "Portions of the Software are Copyright (c) 1998-2005 The OpenLDAP Foundation. " +
            "All rights reserved. Redistribution and use in source and binary forms, with or " +
            "without modification, are permitted only as authorized by the OpenLDAP Public " +
            "License, available at http://www.openldap.org/software/release/license.html.",
          "This Software may be protected by U.S. Patent Numbers 6,208,990; 6,044,374; " +
            "6,014,670; 6,032,158; 5,794,246; 6,339,775; 6,850,947; 6,895,471; 7,254,590 " +
            "and other U.S. Patents Pending.",
          "DISCLAIMER: Informatica Corporation provides this documentation \"as is\" " +
            "without warranty of any kind, either express or implied, including, but not " +
            "limited to, the implied warranties of non-infringement, merchantability, or use " +
            "for a particular purpose. The information provided in this documentation may include " +
            "technical inaccuracies or typographical errors. Informatica could make improvements " +
            "and/or changes in the products described in this documentation at any time without notice."
    };
}
