/*
 * Contract for a context with a root string and a replaceable IInatSession that returns HELP,
 * SUPPORT or UI text for an ID.
 */
package CROSS.local.interf;

public interface ICROSSINATContext {
    public String getContextRoot();
    public String HELPValue(String natID, ICROSSTextFormatting formatHint);
    public String SUPPORTValue(String natID, ICROSSTextFormatting formatHint);
    public String UIValue(String natID, ICROSSTextFormatting formatHint);
	public IInatSession getSession();
	public void setSession(IInatSession sess);	
}
