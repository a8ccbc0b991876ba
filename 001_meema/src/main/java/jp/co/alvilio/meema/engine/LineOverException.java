/*
 * Checked exception that Analyzer.exec catches to end the current plugin's walk and continue with
 * the next plugin.
 */
package jp.co.alvilio.meema.engine;

/**
 * Exception for line over.
 *
 */
public class LineOverException extends Exception {
    private static final long serialVersionUID = 1;

    public LineOverException() {
        super();
    }

    public LineOverException(String msg) {
        super(msg);
    }
}
