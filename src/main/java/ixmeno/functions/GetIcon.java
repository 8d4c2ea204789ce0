/*
 * Maps a file name or a broadcast channel name to an int id from R.drawable, for use as an icon.
 * Every method is static and stateless. Each one lowercases its argument with
 * String.toLowerCase(), runs it through a fixed chain of string tests, and returns the id of the
 * first hit or a fallback id of its own. The two file-name methods match by suffix with endsWith,
 * while the two channel methods need an exact whole-string match. No method checks for null, so a
 * null argument throws NullPointerException at the first toLowerCase call.
 */
package ixmeno.functions;

import ixmeno.dgmedia.R;

/**
 * Has no fields, and the four methods do not call one another, so they can be called in any order.
 */
public class GetIcon {
    /**
     * Returns a media-specific drawable for common video and audio suffixes, and R.drawable.ext
     * for everything else, including names with no dot. For example, "Holiday.MKV" lowercases to
     * "holiday.mkv", fails the .avi, .mp4 and .m4v tests, and returns R.drawable.mkv at the fourth
     * check. An empty string matches nothing and falls through to R.drawable.ext.
     */
    public static int VideoIconID(String filename) {
        if (filename.toLowerCase().endsWith(".avi")) return R.drawable.avi;
        if (filename.toLowerCase().endsWith(".mp4")) return R.drawable.mp4;
        if (filename.toLowerCase().endsWith(".m4v")) return R.drawable.m4v;
        if (filename.toLowerCase().endsWith(".mkv")) return R.drawable.mkv;
        if (filename.toLowerCase().endsWith(".mov")) return R.drawable.mov;
        if (filename.toLowerCase().endsWith(".mpg")) return R.drawable.mpg;
        if (filename.toLowerCase().endsWith(".wmv")) return R.drawable.wmv;
        if (filename.toLowerCase().endsWith(".divx")) return R.drawable.divx;
        // Both ".mpeg" and ".mpg" map to the same R.drawable.mpg icon.
        if (filename.toLowerCase().endsWith(".mpeg")) return R.drawable.mpg;
        if (filename.toLowerCase().endsWith(".vob")) return R.drawable.vob;
        if (filename.toLowerCase().endsWith(".flv")) return R.drawable.flv;
        if (filename.toLowerCase().endsWith(".webm")) return R.drawable.webm;


        // The audio suffixes continue the same chain and return their own icons. There is no
        // separate audio fallback, so an unlisted audio type such as .aac gets R.drawable.ext like
        // any other unknown name.
        if (filename.toLowerCase().endsWith(".flac")) return R.drawable.flac;
        if (filename.toLowerCase().endsWith(".m4a")) return R.drawable.m4a;
        if (filename.toLowerCase().endsWith(".mp3")) return R.drawable.mp3;
        if (filename.toLowerCase().endsWith(".ogg")) return R.drawable.ogg;
        if (filename.toLowerCase().endsWith(".wav")) return R.drawable.wav;
        if (filename.toLowerCase().endsWith(".wma")) return R.drawable.wma;

        // Reached only when all eighteen suffix tests above fail.
        return R.drawable.ext;
    }

    /**
     * Returns a channel logo for a known channel name. The comparison ignores case but is
     * otherwise exact, so leading or trailing spaces, a doubled space or any extra word make the
     * name unknown. Unknown names, including the empty string, yield R.drawable.tvdef. For
     * example, "CH-54" lowercases to "ch-54" and reaches its own explicit entry further down.
     */
    public static int TvIconID(String channel){
        // The lowered input is compared with equals against these literals, so every literal must
        // be written entirely in lower case or it can never match.
        if (channel.toLowerCase().equals("abc"))
            return R.drawable.abc;
        // A plain name and its HD form are separate equals tests because equals compares whole
        // strings. Here and for one other pair below, both forms return the same drawable, while a
        // third HD entry further down has its own icon.
        if (channel.toLowerCase().equals("abc hd"))
            return R.drawable.abc;
        if (channel.toLowerCase().equals("abccomedy/kids"))
            return R.drawable.abc2;
        if (channel.toLowerCase().equals("abc me"))
            return R.drawable.abc3;
        if (channel.toLowerCase().equals("abc news"))
            return R.drawable.abcn;
        if (channel.toLowerCase().equals("sbs one"))
            return R.drawable.sbs;
        if (channel.toLowerCase().equals("sbs one hd"))
            return R.drawable.sbs;
        if (channel.toLowerCase().equals("sbs viceland hd"))
            return R.drawable.sbs4;
        if (channel.toLowerCase().equals("sbs world movies"))
            return R.drawable.sbs2;
        if (channel.toLowerCase().equals("sbs food"))
            return R.drawable.sbs3;
        if (channel.toLowerCase().equals("nine"))
            return R.drawable.nine;
        if (channel.toLowerCase().equals("gwn7"))
            return R.drawable.gwn;
        if (channel.toLowerCase().equals("win"))
            return R.drawable.win;
        if (channel.toLowerCase().equals("gem"))
            return R.drawable.gem;
        // This entry and one more below return R.drawable.tvdef, the same id as this method's
        // fallback, so in this method they give the same result as an unlisted name.
        if (channel.toLowerCase().equals("ch-54"))
            return R.drawable.tvdef;
        if (channel.toLowerCase().equals("go"))
            return R.drawable.go;
        if (channel.toLowerCase().equals("7two"))
            return R.drawable.two;
        if (channel.toLowerCase().equals("7mate"))
            return R.drawable.mate;
        if (channel.toLowerCase().equals("win hd"))
            return R.drawable.winhd;
        if (channel.toLowerCase().equals("bold"))
            return R.drawable.one;
        if (channel.toLowerCase().equals("peach"))
            return R.drawable.eleven;
        if (channel.toLowerCase().equals("sky news on win"))
            return R.drawable.skyn;
        if (channel.toLowerCase().equals("double j"))
            return R.drawable.tvdef;
        if (channel.toLowerCase().equals("7flix"))
            return R.drawable.sevenflix;
        if (channel.toLowerCase().equals("9life"))
            return R.drawable.life;
        if (channel.toLowerCase().equals("fox sports news"))
            return R.drawable.foxspn;
        if (channel.toLowerCase().equals("outdoor channel"))
            return R.drawable.outdoor;
        if (channel.toLowerCase().equals("pac-12"))
            return R.drawable.pac12;
        if (channel.toLowerCase().equals("redbull tv"))
            return R.drawable.redbull;
        if (channel.toLowerCase().equals("acctv"))
            return R.drawable.acctv;
        if (channel.toLowerCase().equals("wtv perth"))
            return R.drawable.wtv;

        // Fallback for any name that none of the equals tests above matched.
        return R.drawable.tvdef;
    }

    /**
     * Repeats the channel list of TvIconID check for check and differs only in the fallback: an
     * unmatched name returns R.drawable.ext rather than R.drawable.tvdef. An entry added to one
     * method and not the other will map that channel to a logo in one method and to a fallback in
     * the other.
     */
    public static int TvRecIconID(String channel){
        // As in TvIconID, every literal must stay lower case, since it is compared with equals
        // against the lowered input.
        if (channel.toLowerCase().equals("abc"))
            return R.drawable.abc;
        if (channel.toLowerCase().equals("abc hd"))
            return R.drawable.abc;
        if (channel.toLowerCase().equals("abccomedy/kids"))
            return R.drawable.abc2;
        if (channel.toLowerCase().equals("abc me"))
            return R.drawable.abc3;
        if (channel.toLowerCase().equals("abc news"))
            return R.drawable.abcn;
        if (channel.toLowerCase().equals("sbs one"))
            return R.drawable.sbs;
        if (channel.toLowerCase().equals("sbs one hd"))
            return R.drawable.sbs;
        if (channel.toLowerCase().equals("sbs viceland hd"))
            return R.drawable.sbs4;
        if (channel.toLowerCase().equals("sbs world movies"))
            return R.drawable.sbs2;
        if (channel.toLowerCase().equals("sbs food"))
            return R.drawable.sbs3;
        if (channel.toLowerCase().equals("nine"))
            return R.drawable.nine;
        if (channel.toLowerCase().equals("gwn7"))
            return R.drawable.gwn;
        if (channel.toLowerCase().equals("win"))
            return R.drawable.win;
        if (channel.toLowerCase().equals("gem"))
            return R.drawable.gem;
        // This name returns R.drawable.tvdef here, while an unknown name such as "test" falls
        // through to R.drawable.ext. So in this method the explicit tvdef entries are not equal to
        // the fallback, unlike in TvIconID.
        if (channel.toLowerCase().equals("ch-54"))
            return R.drawable.tvdef;
        if (channel.toLowerCase().equals("go"))
            return R.drawable.go;
        if (channel.toLowerCase().equals("7two"))
            return R.drawable.two;
        if (channel.toLowerCase().equals("7mate"))
            return R.drawable.mate;
        if (channel.toLowerCase().equals("win hd"))
            return R.drawable.winhd;
        if (channel.toLowerCase().equals("bold"))
            return R.drawable.one;
        if (channel.toLowerCase().equals("peach"))
            return R.drawable.eleven;
        if (channel.toLowerCase().equals("sky news on win"))
            return R.drawable.skyn;
        if (channel.toLowerCase().equals("double j"))
            return R.drawable.tvdef;
        if (channel.toLowerCase().equals("7flix"))
            return R.drawable.sevenflix;
        if (channel.toLowerCase().equals("9life"))
            return R.drawable.life;
        if (channel.toLowerCase().equals("fox sports news"))
            return R.drawable.foxspn;
        if (channel.toLowerCase().equals("outdoor channel"))
            return R.drawable.outdoor;
        if (channel.toLowerCase().equals("pac-12"))
            return R.drawable.pac12;
        if (channel.toLowerCase().equals("redbull tv"))
            return R.drawable.redbull;
        if (channel.toLowerCase().equals("acctv"))
            return R.drawable.acctv;
        if (channel.toLowerCase().equals("wtv perth"))
            return R.drawable.wtv;

        // This fallback differs from TvIconID's R.drawable.tvdef and is reached by any name not
        // matched above, including the empty string.
        return R.drawable.ext;
    }

    /**
     * Returns a per-extension drawable from a list of well over a hundred suffixes, with
     * R.drawable.ext_def as the fallback. Each test has the form ".xyz", so only the last
     * dot-separated part of the name decides the result. For example, "backup.tar.gz" returns
     * R.drawable.ext_gz rather than a tar icon, and "report.PDF" returns R.drawable.ext_pdf after
     * lowercasing. Names ending in a dot, or with no dot at all, fall through to the fallback.
     */
    public static int FileIconID(String filename) {
        // Every suffix here starts with a dot, holds no other dot and appears only once, so at
        // most one test can match. The alphabetical grouping therefore has no effect on results.
        // The literals must stay lower case, because they are compared against the lowered name.
        if (filename.toLowerCase().endsWith(".3gp")) return R.drawable.ext_3gp;
        if (filename.toLowerCase().endsWith(".7z")) return R.drawable.ext_7z;
        if (filename.toLowerCase().endsWith(".aac")) return R.drawable.ext_aac;
        if (filename.toLowerCase().endsWith(".ai")) return R.drawable.ext_ai;
        if (filename.toLowerCase().endsWith(".aif")) return R.drawable.ext_aif;
        if (filename.toLowerCase().endsWith(".aiff")) return R.drawable.ext_aiff;
        if (filename.toLowerCase().endsWith(".ape")) return R.drawable.ext_ape;
        if (filename.toLowerCase().endsWith(".apk")) return R.drawable.ext_apk;
        if (filename.toLowerCase().endsWith(".app")) return R.drawable.ext_app;
        if (filename.toLowerCase().endsWith(".asp")) return R.drawable.ext_asp;
        if (filename.toLowerCase().endsWith(".aspx")) return R.drawable.ext_aspx;
        if (filename.toLowerCase().endsWith(".au")) return R.drawable.ext_au;

        // Video and audio suffixes also appear in this list, but here they return the
        // ext_-prefixed ids, not the ids VideoIconID returns for the same suffixes.
        if (filename.toLowerCase().endsWith(".avi")) return R.drawable.ext_avi;

        if (filename.toLowerCase().endsWith(".bak")) return R.drawable.ext_bak;
        if (filename.toLowerCase().endsWith(".bat")) return R.drawable.ext_bat;
        if (filename.toLowerCase().endsWith(".bin")) return R.drawable.ext_bin;
        if (filename.toLowerCase().endsWith(".bmp")) return R.drawable.ext_bmp;
        if (filename.toLowerCase().endsWith(".bz2")) return R.drawable.ext_bz2;

        if (filename.toLowerCase().endsWith(".cab")) return R.drawable.ext_cab;
        if (filename.toLowerCase().endsWith(".cdf")) return R.drawable.ext_cdf;
        if (filename.toLowerCase().endsWith(".cdr")) return R.drawable.ext_cdr;
        if (filename.toLowerCase().endsWith(".chm")) return R.drawable.ext_chm;
        if (filename.toLowerCase().endsWith(".cmd")) return R.drawable.ext_cmd;
        if (filename.toLowerCase().endsWith(".cp")) return R.drawable.ext_cp;
        if (filename.toLowerCase().endsWith(".css")) return R.drawable.ext_css;
        if (filename.toLowerCase().endsWith(".csv")) return R.drawable.ext_csv;
        if (filename.toLowerCase().endsWith(".ctb")) return R.drawable.ext_ctb;
        if (filename.toLowerCase().endsWith(".cue")) return R.drawable.ext_cue;
        if (filename.toLowerCase().endsWith(".cur")) return R.drawable.ext_cur;

        if (filename.toLowerCase().endsWith(".dat")) return R.drawable.ext_dat;
        if (filename.toLowerCase().endsWith(".db")) return R.drawable.ext_db;
        // ".def" returns R.drawable.ext_def, the same id as this method's fallback, so a .def file
        // and an unrecognised file get the same icon.
        if (filename.toLowerCase().endsWith(".def")) return R.drawable.ext_def;
        if (filename.toLowerCase().endsWith(".dic")) return R.drawable.ext_dic;
        if (filename.toLowerCase().endsWith(".divx")) return R.drawable.ext_divx;
        if (filename.toLowerCase().endsWith(".dll")) return R.drawable.ext_dll;
        if (filename.toLowerCase().endsWith(".dmg")) return R.drawable.ext_dmg;
        if (filename.toLowerCase().endsWith(".dng")) return R.drawable.ext_dng;
        if (filename.toLowerCase().endsWith(".doc")) return R.drawable.ext_doc;
        if (filename.toLowerCase().endsWith(".docm")) return R.drawable.ext_docm;
        if (filename.toLowerCase().endsWith(".docx")) return R.drawable.ext_docx;
        if (filename.toLowerCase().endsWith(".dot")) return R.drawable.ext_dot;
        if (filename.toLowerCase().endsWith(".drv")) return R.drawable.ext_drv;
        if (filename.toLowerCase().endsWith(".dvd")) return R.drawable.ext_dvd;
        if (filename.toLowerCase().endsWith(".dwg")) return R.drawable.ext_dwg;

        if (filename.toLowerCase().endsWith(".emf")) return R.drawable.ext_emf;
        if (filename.toLowerCase().endsWith(".enc")) return R.drawable.ext_enc;
        if (filename.toLowerCase().endsWith(".eps")) return R.drawable.ext_eps;
        if (filename.toLowerCase().endsWith(".epub")) return R.drawable.ext_epub;
        if (filename.toLowerCase().endsWith(".exe")) return R.drawable.ext_exe;

        if (filename.toLowerCase().endsWith(".fcp")) return R.drawable.ext_fcp;
        if (filename.toLowerCase().endsWith(".fla")) return R.drawable.ext_fla;
        if (filename.toLowerCase().endsWith(".flac")) return R.drawable.ext_flac;
        if (filename.toLowerCase().endsWith(".flv")) return R.drawable.ext_flv;
        if (filename.toLowerCase().endsWith(".fon")) return R.drawable.ext_fon;

        if (filename.toLowerCase().endsWith(".gif")) return R.drawable.ext_gif;
        // "x.gz" matches here, but "x.tgz" does not, because ".gz" needs the dot directly before
        // "gz". The .tgz suffix has its own test further down.
        if (filename.toLowerCase().endsWith(".gz")) return R.drawable.ext_gz;

        if (filename.toLowerCase().endsWith(".hlp")) return R.drawable.ext_hlp;
        if (filename.toLowerCase().endsWith(".htm")) return R.drawable.ext_htm;
        if (filename.toLowerCase().endsWith(".html")) return R.drawable.ext_html;

        if (filename.toLowerCase().endsWith(".ibooks")) return R.drawable.ext_ibooks;
        if (filename.toLowerCase().endsWith(".ico")) return R.drawable.ext_ico;
        if (filename.toLowerCase().endsWith(".idx")) return R.drawable.ext_idx;
        if (filename.toLowerCase().endsWith(".ifo")) return R.drawable.ext_ifo;
        if (filename.toLowerCase().endsWith(".indd")) return R.drawable.ext_indd;
        if (filename.toLowerCase().endsWith(".ini")) return R.drawable.ext_ini;
        if (filename.toLowerCase().endsWith(".ipa")) return R.drawable.ext_ipa;
        if (filename.toLowerCase().endsWith(".iso")) return R.drawable.ext_iso;
        if (filename.toLowerCase().endsWith(".itdb")) return R.drawable.ext_itdb;
        if (filename.toLowerCase().endsWith(".itl")) return R.drawable.ext_itl;

        if (filename.toLowerCase().endsWith(".java")) return R.drawable.ext_java;
        if (filename.toLowerCase().endsWith(".jpe")) return R.drawable.ext_jpe;
        if (filename.toLowerCase().endsWith(".jpeg")) return R.drawable.ext_jpeg;
        if (filename.toLowerCase().endsWith(".jpg")) return R.drawable.ext_jpg;
        if (filename.toLowerCase().endsWith(".js")) return R.drawable.ext_js;
        if (filename.toLowerCase().endsWith(".jsp")) return R.drawable.ext_jsp;

        if (filename.toLowerCase().endsWith(".key")) return R.drawable.ext_key;

        if (filename.toLowerCase().endsWith(".log")) return R.drawable.ext_log;

        if (filename.toLowerCase().endsWith(".m3u")) return R.drawable.ext_m3u;
        // ".m3u" and ".m3u8" do not overlap: "list.m3u8" fails the ".m3u" test above because it
        // ends in "3u8", so it reaches this line.
        if (filename.toLowerCase().endsWith(".m3u8")) return R.drawable.ext_m3u8;
        if (filename.toLowerCase().endsWith(".m4a")) return R.drawable.ext_m4a;
        if (filename.toLowerCase().endsWith(".m4r")) return R.drawable.ext_m4r;
        if (filename.toLowerCase().endsWith(".m4v")) return R.drawable.ext_m4v;
        if (filename.toLowerCase().endsWith(".max")) return R.drawable.ext_max;
        if (filename.toLowerCase().endsWith(".mdb")) return R.drawable.ext_mdb;
        if (filename.toLowerCase().endsWith(".mid")) return R.drawable.ext_mid;
        if (filename.toLowerCase().endsWith(".midi")) return R.drawable.ext_midi;
        if (filename.toLowerCase().endsWith(".mix")) return R.drawable.ext_mix;
        if (filename.toLowerCase().endsWith(".mkv")) return R.drawable.ext_mkv;
        if (filename.toLowerCase().endsWith(".mmf")) return R.drawable.ext_mmf;
        if (filename.toLowerCase().endsWith(".mobi")) return R.drawable.ext_mobi;
        if (filename.toLowerCase().endsWith(".mov")) return R.drawable.ext_mov;
        if (filename.toLowerCase().endsWith(".mp3")) return R.drawable.ext_mp3;
        if (filename.toLowerCase().endsWith(".mp4")) return R.drawable.ext_mp4;
        // .mpeg and .mpg get separate ids here (ext_mpeg and ext_mpg), unlike VideoIconID, which
        // maps both to R.drawable.mpg. ".mpg2" is a third, separate entry.
        if (filename.toLowerCase().endsWith(".mpeg")) return R.drawable.ext_mpeg;
        if (filename.toLowerCase().endsWith(".mpg")) return R.drawable.ext_mpg;
        if (filename.toLowerCase().endsWith(".mpg2")) return R.drawable.ext_mpg2;
        if (filename.toLowerCase().endsWith(".mpp")) return R.drawable.ext_mpp;

        if (filename.toLowerCase().endsWith(".ogg")) return R.drawable.ext_ogg;
        if (filename.toLowerCase().endsWith(".one")) return R.drawable.ext_one;
        if (filename.toLowerCase().endsWith(".otf")) return R.drawable.ext_otf;

        if (filename.toLowerCase().endsWith(".pages")) return R.drawable.ext_pages;
        if (filename.toLowerCase().endsWith(".pdf")) return R.drawable.ext_pdf;
        if (filename.toLowerCase().endsWith(".php")) return R.drawable.ext_php;
        if (filename.toLowerCase().endsWith(".pl")) return R.drawable.ext_pl;
        if (filename.toLowerCase().endsWith(".png")) return R.drawable.ext_png;
        if (filename.toLowerCase().endsWith(".potx")) return R.drawable.ext_potx;
        if (filename.toLowerCase().endsWith(".pps")) return R.drawable.ext_pps;
        if (filename.toLowerCase().endsWith(".ppsx")) return R.drawable.ext_ppsx;
        if (filename.toLowerCase().endsWith(".ppt")) return R.drawable.ext_ppt;
        if (filename.toLowerCase().endsWith(".pptx")) return R.drawable.ext_pptx;
        if (filename.toLowerCase().endsWith(".psd")) return R.drawable.ext_psd;

        if (filename.toLowerCase().endsWith(".qt")) return R.drawable.ext_qt;

        if (filename.toLowerCase().endsWith(".rar")) return R.drawable.ext_rar;
        if (filename.toLowerCase().endsWith(".raw")) return R.drawable.ext_raw;
        if (filename.toLowerCase().endsWith(".rm")) return R.drawable.ext_rm;
        if (filename.toLowerCase().endsWith(".rmvb")) return R.drawable.ext_rmvb;
        if (filename.toLowerCase().endsWith(".rss")) return R.drawable.ext_rss;
        if (filename.toLowerCase().endsWith(".rtf")) return R.drawable.ext_rtf;

        if (filename.toLowerCase().endsWith(".sdr")) return R.drawable.ext_sdr;
        if (filename.toLowerCase().endsWith(".skp")) return R.drawable.ext_skp;
        if (filename.toLowerCase().endsWith(".smi")) return R.drawable.ext_smi;
        if (filename.toLowerCase().endsWith(".sql")) return R.drawable.ext_sql;
        if (filename.toLowerCase().endsWith(".srt")) return R.drawable.ext_srt;
        if (filename.toLowerCase().endsWith(".stb")) return R.drawable.ext_stb;
        if (filename.toLowerCase().endsWith(".svg")) return R.drawable.ext_svg;
        if (filename.toLowerCase().endsWith(".swf")) return R.drawable.ext_swf;
        if (filename.toLowerCase().endsWith(".sys")) return R.drawable.ext_sys;

        if (filename.toLowerCase().endsWith(".tar")) return R.drawable.ext_tar;
        if (filename.toLowerCase().endsWith(".tgz")) return R.drawable.ext_tgz;
        if (filename.toLowerCase().endsWith(".tif")) return R.drawable.ext_tif;
        if (filename.toLowerCase().endsWith(".tiff")) return R.drawable.ext_tiff;
        if (filename.toLowerCase().endsWith(".tmp")) return R.drawable.ext_tmp;
        if (filename.toLowerCase().endsWith(".torrent")) return R.drawable.ext_torrent;
        if (filename.toLowerCase().endsWith(".ttf")) return R.drawable.ext_ttf;
        if (filename.toLowerCase().endsWith(".txt")) return R.drawable.ext_txt;

        if (filename.toLowerCase().endsWith(".url")) return R.drawable.ext_url;

        if (filename.toLowerCase().endsWith(".vob")) return R.drawable.ext_vob;

        if (filename.toLowerCase().endsWith(".wav")) return R.drawable.ext_wav;
        if (filename.toLowerCase().endsWith(".wma")) return R.drawable.ext_wma;
        if (filename.toLowerCase().endsWith(".wmv")) return R.drawable.ext_wmv;

        if (filename.toLowerCase().endsWith(".xls")) return R.drawable.ext_xls;
        if (filename.toLowerCase().endsWith(".xlsm")) return R.drawable.ext_xlsm;
        if (filename.toLowerCase().endsWith(".xlsx")) return R.drawable.ext_xlsx;
        if (filename.toLowerCase().endsWith(".xltm")) return R.drawable.ext_xltm;
        if (filename.toLowerCase().endsWith(".xml")) return R.drawable.ext_xml;
        if (filename.toLowerCase().endsWith(".xmp")) return R.drawable.ext_xmp;

        // The one-letter ".z" suffix matches only names whose last two characters are a dot and
        // "z". So "file.gz" and "data.tgz" do not match it and are handled by their own tests
        // above.
        if (filename.toLowerCase().endsWith(".z")) return R.drawable.ext_z;
        if (filename.toLowerCase().endsWith(".zip")) return R.drawable.ext_zip;

        // Reached for every name without a listed suffix, including the empty string and a name
        // such as "README" with no dot.
        return R.drawable.ext_def;
    }
}
