/*
 * Session contract that hands out the database, the INAT data and the HELP, SUPPORT and UI INAT
 * stores. It reports font, language and locale IDs at four levels: database, library, user and
 * session. Only the session language and locale have setters. getUIContext returns an
 * ICROSSINATContext for a qualifier string.
 */
package CROSS.local.interf;

public interface IInatSession {
    public void close();
	public abstract ICROSSDB getDB();
	public abstract ICROSSINAT getInatData();
	public abstract short getDBFont();
	public abstract byte getDBLanguage();
	public abstract byte getDBLocale();
	/**
	 * Takes a byte locale ID and returns a byte language ID.
	 */
	public abstract byte getLanguageFromLocale(byte l);
	public abstract short getLibFont() ;
	public abstract byte getLibLanguage();
	public abstract byte getLibLocale();
	public abstract short getUserFont() ;
	public abstract byte getUserLanguage();
	public abstract byte getUserLocale();
	public abstract void setSessionLanguage(byte l);
	public abstract void setSessionLocale(byte l);
	public abstract byte getSessionLanguage();
	public abstract byte getSessionLocale();
	public abstract short getSessionFont() ;
	public String getLangList();  // language codes in the db
	public ICROSSFont getFontForLangID(byte langID);

	public abstract ICROSSINAT getInatHELP();
	public abstract ICROSSINAT getInatSUPPORT();
	public abstract ICROSSINAT getInatUI();

	public ICROSSINATContext getUIContext(String contextQualifer);
}
