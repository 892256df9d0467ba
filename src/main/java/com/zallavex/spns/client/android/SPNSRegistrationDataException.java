/*
 * Exception for registration data that is not accepted; it holds only the message passed up to
 * SPNSException.
 */
package com.zallavex.spns.client.android;

public class SPNSRegistrationDataException extends SPNSException {

    public SPNSRegistrationDataException(String detailMessage)
    {
        super(detailMessage);
    }


}
