/*
 * Maps a numeric genre code, given as text and optionally wrapped in square brackets, to an
 * English genre description. The single static method strips the brackets, trims whitespace and
 * matches what is left against string cases, so it keeps no state and can be called from anywhere.
 * Codes come in groups that each start at a multiple of 16, with a general entry first and
 * narrower entries after it. Codes that are not listed give an empty string.
 */
package ixmeno.constants;

public class Genre {
    /**
     * Null input throws NullPointerException from the first replace call. Example: "[ 20 ]" loses
     * both brackets to give " 20 ", trims to "20" and returns "comedy".
     */
    public static String tvhGenre(String input) {
        // Stays empty when no case matches, so "15", "abc", "" or a zero-padded code such as "016"
        // all return "".
        String output="";
        // Every bracket is removed, not just an outer pair, and only leading and trailing
        // whitespace is trimmed, so "1 6" matches nothing.
        switch (input.replace("[", "").replace("]", "").trim()) {
            // The first code of each group (16, 32, 48, 64, 80, 96, 112, 128, 144, 160) is that
            // group's general category.
            case "16": output = "movie/drama (general)";break;
            case "17": output = "detective/thriller";break;
            case "18": output = "adventure/western/war";break;
            case "19": output = "science fiction/fantasy/horror";break;
            case "20": output = "comedy";break;
            case "21": output = "soap/melodrama/folkloric";break;
            case "22": output = "romance";break;
            case "23": output = "serious/classical/religious/historical movie/drama";break;
            case "24": output = "adult movie/drama";break;
            case "32": output = "news/current affairs (general)";break;
            case "33": output = "news/weather report";break;
            case "34": output = "news magazine";break;
            case "35": output = "documentary";break;
            case "36": output = "discussion/interview/debate";break;
            case "48": output = "show/game show (general)";break;
            case "49": output = "game show/quiz/contest";break;
            case "50": output = "variety show";break;
            case "51": output = "talk show";break;
            case "64": output = "sports (general)";break;
            case "65": output = "special events (Olympic Games, World Cup, etc.)";break;
            case "66": output = "sports magazines";break;
            case "67": output = "football/soccer";break;
            case "68": output = "tennis/squash";break;
            case "69": output = "team sports (excluding football)";break;
            case "70": output = "athletics";break;
            case "71": output = "motor sport";break;
            case "72": output = "water sport";break;
            case "73": output = "winter sports";break;
            case "74": output = "equestrian";break;
            case "75": output = "martial sports";break;
            case "80": output = "children's/youth programmes (general)";break;
            case "81": output = "pre-school children's programmes";break;
            case "82": output = "entertainment programmes for 6 to 14";break;
            case "83": output = "entertainment programmes for 10 to 16";break;
            case "84": output = "informational/educational/school programmes";break;
            case "85": output = "cartoons/puppets";break;
            case "96": output = "music/ballet/dance (general)";break;
            case "97": output = "rock/pop";break;
            case "98": output = "serious music/classical music";break;
            case "99": output = "folk/traditional music";break;
            case "100": output = "jazz";break;
            case "101": output = "musical/opera";break;
            case "102": output = "ballet";break;
            case "112": output = "arts/culture (without music, general)";break;
            case "113": output = "performing arts";break;
            case "114": output = "fine arts";break;
            case "115": output = "religion";break;
            case "116": output = "popular culture/traditional arts";break;
            case "117": output = "literature";break;
            case "118": output = "film/cinema";break;
            case "119": output = "experimental film/video";break;
            case "120": output = "broadcasting/press";break;
            case "121": output = "new media";break;
            case "122": output = "arts/culture magazines";break;
            case "123": output = "fashion";break;
            case "128": output = "social/political issues/economics (general)";break;
            case "129": output = "magazines/reports/documentary";break;
            case "130": output = "economics/social advisory";break;
            case "131": output = "remarkable people";break;
            case "144": output = "education/science/factual topics (general)";break;
            case "145": output = "nature/animals/environment";break;
            case "146": output = "technology/natural sciences";break;
            case "147": output = "medicine/physiology/psychology";break;
            case "148": output = "foreign countries/expeditions";break;
            case "149": output = "social/spiritual sciences";break;
            case "150": output = "further education";break;
            case "151": output = "languages";break;
            case "160": output = "leisure hobbies (general)";break;
            case "161": output = "tourism/travel";break;
            case "162": output = "handicraft";break;
            case "163": output = "motoring";break;
            case "164": output = "fitness and health";break;
            case "165": output = "cooking";break;
            case "166": output = "advertisement/shopping";break;
            case "167": output = "gardening";break;
            // Each of these codes sits one past the last named code of its group, for example 25
            // after 24 and 168 after 167, and all share one fixed text.
            case "25":
            case "37":
            case "52":
            case "76":
            case "86":
            case "103":
            case "124":
            case "132":
            case "152":
            case "168": output = "to 0xE reserved for future use";break;
            // Each of these codes is one below a multiple of 16, for example 31 = 32 - 1 and 175 =
            // 176 - 1; 95 = 96 - 1 gets the same text on its own line below.
            case "31":
            case "47":
            case "63":
            case "79":
            case "111":
            case "127":
            case "143":
            case "159":
            case "175": output = "user defined";break;
            case "95": output = "user defined";break;
        }        
        // Callers can't tell from an empty result whether the input was malformed or just not
        // listed.
        return output;
    }
    
}
