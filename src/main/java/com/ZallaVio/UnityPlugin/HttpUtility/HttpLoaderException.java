/*
 * Unchecked exception carrying a checked exception as its cause.
 */
package com.ZallaVio.UnityPlugin.HttpUtility;

public class HttpLoaderException extends RuntimeException {

	private static final long serialVersionUID = -438414017854748549L;
	public HttpLoaderException(Exception ex){
		super(ex);
	}

}
