package ixmeno.constants;

/**
 * String keys for broadcast messages and their extras; senders and receivers must use the same
 * constant, since a mismatched string is never delivered.
 */
public class BroadCast {
    public interface BROADCAST_MSG {
        String CONTROL  = "control";    // Message code for control
        String PLAYLIST = "playlist";   // Message code for playlist to be passed
        String TITLE    = "title";      // Message code for now playing 
    }    

    /**
     * Control values carried under BROADCAST_MSG.CONTROL; each must stay distinct so the receiver
     * can switch on it.
     */
    public interface MEDIA_CONTROL_TYPE {
        String START    = "start";      // Code for starting playback of current media file
        String STOP     = "stop";
        String PAUSE    = "pause";
        String PLAY     = "play";
        String RRWD     = "rrwd";  
        String FFWD     = "ffwd";
        String PREV     = "prev";
        String NEXT     = "next";
    }    
    /**
     * Keys sent towards the service; the "s" prefix keeps them apart from the activity keys.
     */
    public interface SERVICE_ID {
        String MEDIA_CONTROL        = "smedia-controls";
        String MEDIA_SEEK           = "smedia-seek";
        String MEDIA_PLAYLIST       = "smedia-playlist";
        String MEDIA_INFO_UPDATE    = "smedia-info-update";
        String BT_CONNECTED         = "bt-state-connected";
        String BT_DISCONNECTED      = "bt-state-disconnected";
        String MEDIA_STARTPOS       = "smedia-start-pos";
        String MEDIA_PLAYLIST_URL   = "smedia-playlist-url";
    }
    
    /**
     * Keys sent towards the activity; the "a" prefix keeps them apart from the service keys.
     */
    public interface ACTIVITY_ID {
        String SERVICE_INIT         = "aservice-init";      // Once service has been started and initialised
        String MEDIA_CONTROL        = "amedia-controls";
        String MEDIA_PLAYLIST       = "amedia-playlist";
        String MEDIA_TITLE          = "amedia-title";       // For text to display
        String MEDIA_ARTIST         = "amedia-artist";
        String MEDIA_ALBUM          = "amedia-album";
        String MEDIA_YEAR           = "amedia-year";
        String MEDIA_ART_BMP        = "amedia-art-bmp";     // For the media artwork bitmap
        String MEDIA_PROGRESS       = "amedia-progress";    // For media duration and current position
        String MEDIA_PAUSESTATE     = "amedia-pause-state";
        String ACTIVITY_CLOSE       = "activity-close";     // instruct the activity to close itself
    }       
    
    /**
     * Keys with an "aa" prefix, kept apart from the service and activity sets.
     */
    public interface AA_ID {
        String MEDIA_NEXT           = "aamedia-next";
        String MEDIA_PREV           = "aamedia-prev";
        String MEDIA_NEXT_AUTO      = "aamedia-next-auto";
        String MEDIA_PATH           = "aamedia-path";
    }
}
