/*
 * A checked exception carrying only a message; GlimrManager.init throws it when the token is
 * missing.
 */
package fi.fenravo.kit.sanomakit_glimr;

public class GlimrException extends Exception {

    private static final long serialVersionUID = 1L;

    public GlimrException(String message) {
        super(message);
    }
}
