/*
 * Plain data record for one list row; the adapters read name, url, tag, extra1 and icon, and
 * recstate starts at 4.
 */
package ixmeno.classes;

import android.graphics.drawable.Drawable;

public class listItem {
    public String name;
    public String info;
    public String info2;
    public Drawable icon;
    public String url;
    public String tag;
    public String extra1;
    public String extra2;
    public String extra3;
    public long cacheTime;
    public int recstate = 4;
    public int progress;
}
