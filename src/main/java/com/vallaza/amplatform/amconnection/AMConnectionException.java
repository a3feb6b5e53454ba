/*
 * Gives the connection classes one exception type, built from a caught exception, that exception
 * plus a message, or a message alone, each passed unchanged to the AMException constructor.
 */
package com.vallaza.amplatform.amconnection;

import com.vallaza.amplatform.exception.AMException;

/**
 * AMConnectionException is thrown by an AM AMConnection or one of it's subclasses.
 */
public class AMConnectionException  extends  AMException  { 

  public AMConnectionException (Exception thrownException)  { 
    super (thrownException);
  }

   public AMConnectionException (Exception thrownException, String istrMsg)  { 
    super (thrownException, istrMsg);
  }
  
public AMConnectionException (String s) {
  super (s);
}
  

private String  getClassName ()  { 
  return this.getClass().getName();
}

/**
 * Always returns the literal "1", so nothing is thrown despite the declared Exception.
 */
public static String getVersion () throws Exception {
	return "1";
}

}
