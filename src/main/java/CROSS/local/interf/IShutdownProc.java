package CROSS.local.interf;

/** Handed in by the library's caller with a dialog. */
public interface IShutdownProc {

}
