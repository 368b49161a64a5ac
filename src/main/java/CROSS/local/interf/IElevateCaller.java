package CROSS.local.interf;

/** Handed in by the library's caller when a command is to be elevated. */
public interface IElevateCaller {

}
