package CROSS.global;

/**
 * A recipient of a message, along with a message tag indicating whether or not the
 * respective message is informational text only, or whether an app should try to compute it
 *
 */
public final class RcptWType {
    public String recipient;
    public boolean textOnly;

    public RcptWType(String rcpt, boolean textOnly) {
        recipient = rcpt;
        this.textOnly = textOnly;
    }
}
