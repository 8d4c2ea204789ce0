package ixmeno.functions;

import ixmeno.dgmedia.Tools;

/**
 * readStream(InputStream) is Tools' own static method, reached through this class. It joins the
 * lines without separators.
 */
public abstract class Streams extends Tools {
}
