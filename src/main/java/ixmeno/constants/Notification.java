/*
 * Groups string action names and an integer notification id in nested interfaces, whose fields are
 * implicitly public, static and final constants.
 */
package ixmeno.constants;

public class Notification {
    public interface ACTION {
        String MAIN             = "main";
        String PLAY             = "play";
        String PAUSE            = "pause";
        String PREV             = "prev";
        String NEXT             = "next";
        String STOP             = "stop";
        String STARTSERVICE     = "start_service";
        String STOPSERVICE      = "stop_service";
    }    
    
    public interface NOTIFICATION_ID {
        int  SERVICE       = 101;
    }    
}
