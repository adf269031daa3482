// Small replacement of the ksoap2 SOAP client (stubs/): the SOAP versions.
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER11 = 110;
}
