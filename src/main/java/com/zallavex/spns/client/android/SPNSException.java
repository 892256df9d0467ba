/*
 * Checked exception for SDK failures that carries a message and, optionally, the underlying cause.
 */
package com.zallavex.spns.client.android;

public class SPNSException extends Exception
{
    public SPNSException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public SPNSException(String message)
    {
        super(message);
    }
}
