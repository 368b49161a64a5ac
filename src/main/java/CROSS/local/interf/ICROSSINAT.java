/*
 * Contract for a localized text store. DBValue and GetOrAssignKeyForValue map a string, byte
 * language and locale IDs and a short font ID to a long key. The DataDisplayValue methods turn a
 * key back into text, either for one user language or for a set of language IDs. It also converts
 * amounts between named currencies, looks up locales by code and sets up formatters.
 */
package CROSS.local.interf;

import CROSS.global.db.ReturnLangIDs;

import java.util.Locale;

// ICROSSINAT
public interface ICROSSINAT {
	
	long DBValue(String natID, byte langID, byte localeID, byte noun_type_hint, ICROSSFont font, short fontID);
	String DataDisplayValue(long dbTextID, byte userLanguageID, ICROSSTextFormatting formatHint);
	String[] DataDisplayValues(long dbTextID, ReturnLangIDs langIDs);
	long GetOrAssignKeyForValue(String natID, byte langID, byte localeID, short fontID);
	String LiteralDisplayValue(String val, byte userLanguageID, ICROSSTextFormatting formatHint);
	void UpdateLocalizedValueForExistingKey(String natID, String dbValue, byte langID, byte localeID, short fontID);

	String dbCustomPathAndFilename();
	void calcCurrencyTable();
	void close();

	float getCurrencyFrom(String currencyFrom, float valueFrom, String currencyTo);
	Locale getLocale(String localeCode); 

	public abstract void initFormaters();

	public abstract void initFormaters(Locale ll);
}
