package ai.pridetor;

/**
 * Extends Error, so catch (Exception) blocks do not intercept it.
 */
class PridetorError extends Error {

    public PridetorError(String message) {
        // Every message gets the "Pridetor : " prefix.
        super("Pridetor : " + message);
    }

}
