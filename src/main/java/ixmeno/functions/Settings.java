package ixmeno.functions;

import ixmeno.dgmedia.Tools;

/**
 * GetSetting/SaveSetting (String, boolean, int) are Tools' own static methods, reached through
 * this class; they read and write the same "Settings" preferences file.
 */
public abstract class Settings extends Tools {
}
