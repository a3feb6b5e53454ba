package com.vallaza.amplatform.encrypt;

/**
 * all parameter classes implement this.
 */
public interface AMCipherParameters
{
}
