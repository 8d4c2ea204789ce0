package ixmeno.functions;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.PixelCopy;
import android.view.Surface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import ixmeno.constants.Globals;

public class Files {
    /**
     * Reads a file and returns its contents as a string
     * @param sFile The path to the file
     * @return Contents of the file as a string
     */
    public static String readFile(String sFile){
        // Any failure, including a missing file, yields an empty string rather than null or an
        // exception.
        String s = "";
        // Collapsing "//" lets callers join a directory ending in "/" with a name starting
        // with "/".
        try (FileInputStream inputStream = new FileInputStream(new File(sFile.replace("//", "/")))) {
            if ( inputStream.available() > 0 ) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                // available() counts bytes; for ordinary files it is the remaining length. With
                // multi-byte characters fewer chars are read, so reads go on until the end and
                // only the chars read are kept.
                char[] inputBuffer= new char[inputStream.available()];
                int count = 0, n;
                while ((n = inputStreamReader.read(inputBuffer, count, inputBuffer.length - count)) > 0) count += n;
                s = new String(inputBuffer, 0, count);
            }
        }
        catch (Exception e) { }
        return s;
    }

    /**
     * Writes text to a specified file. If you pass an empty string as text it will delete the file.
     * @param sFile Path to the file
     * @param text The new contents of the file
     */
    public static void writeFile(String sFile, String text){
        // An empty text deletes the file, so callers cannot store an empty file through this
        // method.
        if(!sFile.isEmpty() && !text.isEmpty()) {
            sFile = sFile.replace("//", "/");
            try {
                File file = new File(sFile);
                FileOutputStream fileStream = new FileOutputStream(file);
                fileStream.write(text.getBytes());
                fileStream.close();
            } catch (IOException e) {
            }
        }else{ //if the text is empty, delete the file.
            if(!sFile.isEmpty()) {
                File file = new File(sFile);
                file.delete();
            }
        }
    }

    public static Bitmap scaleBitmap(Bitmap bm, float newWidth, float newHeight) {
        if (bm == null) {
            return null;
        }
        int oldWidth = bm.getWidth();
        int oldHeight = bm.getHeight();

        Matrix scaler = new Matrix();
        // The factors are target size over current size, e.g. 256x512 to 128x128 gives 0.5 and
        // 0.25, so the aspect ratio is not kept.
        scaler.postScale(newWidth / oldWidth, newHeight / oldHeight);

        return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), scaler, true);
    }
    public static void saveBitmap(Bitmap bmp,String path){
        if(bmp != null && !path.isEmpty()){
            path = path.replace("//","/");
            try{
                File file = new File(path);
                FileOutputStream fileStream = new FileOutputStream(file);
                // Every saved bitmap is stretched to 128x128 whatever size it was captured at.
                Files.scaleBitmap(bmp, 128, 128).compress(Bitmap.CompressFormat.PNG, 100, fileStream);
                fileStream.close();
            }catch (IOException e){}
        }
    }
    public static Bitmap loadBitmap(String path){
        Bitmap bitmap = null;
        if(!path.isEmpty()){
            path = path.replace("//","/");
            try (FileInputStream inputStream = new FileInputStream(new File(path))) {
                // An empty file returns null without calling the decoder.
                if ( inputStream.available() <= 0 ) {
                    return bitmap;
                }
                bitmap = BitmapFactory.decodeStream(inputStream);
            }catch (Exception e){
                return bitmap;
            }
        }
        return bitmap;
    }

    /**
     * Generates a thumbnail from a given surface, then saves it to the cache dir of your app.
     * @param context Your app's context
     * @param width Width of the thumbnail
     * @param height Height of the thumbnail
     * @param app The name of the selected app
     * @param surface Surface of the window of the app
     */
    public static void saveThumbnail(final Context context, int width,int height,final String app,Surface surface) {
        // PixelCopy exists only from API 24, so older devices save no thumbnail.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {return;}

        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        // The copy callback runs on this thread, and the thread quits itself after either outcome
        // so it does not outlive the request.
        final HandlerThread handlerThread = new HandlerThread("PixelCopier");
        handlerThread.start();
        PixelCopy.request(surface,  bmp, new PixelCopy.OnPixelCopyFinishedListener() {
            @Override
            public void onPixelCopyFinished(int copyResult) {
                if (copyResult == PixelCopy.SUCCESS) {
                    String hash = Uncategorised.md5(app);
                    // The file name is the md5 of the app name, so saveThumbnail and
                    // deleteThumbnail must build it the same way to refer to the same file.
                    String path = context.getCacheDir().getPath() + "/" + hash;
                    saveBitmap(bmp,path);
                }
                handlerThread.quitSafely();
            }
        }, new Handler(handlerThread.getLooper()));
    }

    /**
     * Deletes the existing thumbnail if it exists
     * @param context The app's context
     * @param app The name of the selected app
     */
    public static void deleteThumbnail(final Context context,final String app){
        String hash = Uncategorised.md5(app);
        String path = context.getCacheDir().getPath() + "/"+hash;
        File file = new File(path);
        if(file.exists() && !file.isDirectory()) {
            file.delete();
        }
    }

    /**
     * Deletes list of recents
     * @param context The app's context
     */
    public static void deleteRecentList(final Context context){
        String path = context.getCacheDir().getPath() + "/recent.dat";
        File file = new File(path);
        if(file.exists() && !file.isDirectory()) {
            file.delete();
        }
    }

    /**
     * Saves the app to the list of recents. If the app is already in the list, only its id is updated.
     * To remove an app from the list set id to "remove"
     * @param context The app's context
     * @param app Name of the app
     * @param id Window ID of the app
     */
    public static void saveRecentList(final Context context,final String app, String id){
        // An id of "0" or an empty id is ignored, so it never adds, updates or removes an entry.
        if(!id.isEmpty() && !app.isEmpty() && !id.equals("0")) {
            String path = context.getCacheDir().getPath() + "/recent.dat";
            String list = Files.readFile(path);
            // A file without the separator tag is treated as empty and overwritten with a single
            // entry rather than parsed.
            if (list != null && !list.isEmpty() && list.contains(Globals.SPLTAG)) {
                String entries[] = list.split(Globals.SPLTAG);
                String newList = "";
                boolean contains = false;
                for (int i = 0; i < entries.length; i++) {
                    String fields[] = entries[i].split("\\[t]");
                    // App names match case-insensitively, so re-saving under a different case
                    // replaces the entry, and the stored name takes the new spelling only when the
                    // id changes.
                    if (fields[0].toLowerCase().equals(app.toLowerCase())) {
                        contains = true;
                        if (!id.toLowerCase().equals("remove")) {
                            // A row with no "[t]" separator has no second field and throws here,
                            // which aborts the whole save because nothing catches it.
                            if (fields[1].equals(id)) {
                                newList += entries[i] + Globals.SPLTAG;
                            } else {
                                newList += app + "[t]" + id + Globals.SPLTAG;
                            }
                        }
                    } else {
                        newList += entries[i] + Globals.SPLTAG;
                    }
                }
                if (contains == false && !id.toLowerCase().equals("remove")){
                    // A newly added app goes to the front, so the list stays ordered most recent
                    // first; existing entries keep their position.
                    list = app + "[t]" + id + Globals.SPLTAG + newList;
                    Files.writeFile(path, list);
                } else {
                    // When the only entry is removed, newList is empty and writeFile deletes the
                    // file instead of writing an empty one.
                    Files.writeFile(path, newList);
                }
            }else if(!id.toLowerCase().equals("remove")){
                list = app+"[t]"+id+Globals.SPLTAG;
                Files.writeFile(path,list);
            }
        }
    }

    /**
     * Removes the provided app from the list and deletes its thumbnail. Just a convenience method.
     * @param context Context
     * @param app Name of the app
     */
    public static void removeRecentList(final Context context,final String app){
        Files.saveRecentList(context,app,"remove");
        Files.deleteThumbnail(context,app);
    }
}
