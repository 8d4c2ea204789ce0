package ixmeno.functions;

import ixmeno.dgmedia.Tools;

/**
 * isATV, IsDexMode and IsAudio are Tools' own static methods, reached through this class.
 */
public abstract class isBooleans extends Tools {
}
