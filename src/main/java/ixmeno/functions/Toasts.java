package ixmeno.functions;

import ixmeno.dgmedia.Tools;

/**
 * ShowToast and ShowPlayToast are Tools' own static methods, reached through this class, so the
 * one-toast-at-a-time state is shared with Tools' callers.
 */
public abstract class Toasts extends Tools {
}
