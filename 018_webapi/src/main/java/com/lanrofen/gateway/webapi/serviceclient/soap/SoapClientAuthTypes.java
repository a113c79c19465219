/*
 * Names the user authentication kinds a SOAP client can use, with NONE meaning no credentials.
 */
package com.lanrofen.gateway.webapi.serviceclient.soap;

public enum SoapClientAuthTypes {
	BASIC_AUTH, PASSWORD_DIGEST, USER_NAME_TOKEN, NONE
}
