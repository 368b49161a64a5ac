/*
 * Formatting hint that carries a font object and a separate short font ID.
 */
package CROSS.local.interf;

public interface ICROSSTextFormatting {
    public ICROSSFont getFont();
    public void setFont(ICROSSFont f);
    public short getFont_id();
    public void setFont_id(short fid);    
}
