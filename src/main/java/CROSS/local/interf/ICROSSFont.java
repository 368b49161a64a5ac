/*
 * Contract for a font wrapper with a short ID whose AWT Font can be read, replaced or reset to the
 * system font.
 */
package CROSS.local.interf;

import java.awt.Font;

// ICROSSFont
public abstract interface ICROSSFont {
	
    public abstract short getFontID();
    public abstract ICROSSFont canUseFont(String s);
    public abstract void setSystemFont();
	public Font getFont();
	public abstract void setFont(Font f);
}
