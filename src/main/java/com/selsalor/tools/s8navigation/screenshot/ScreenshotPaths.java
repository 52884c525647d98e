/*
 * Builds a fresh screenshot file path under a Screenshots folder. The folder is on external
 * storage when it is mounted and in the app's private files directory otherwise, and it is created
 * here, but the file is not.
 */
package com.selsalor.tools.s8navigation.screenshot;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class ScreenshotPaths {

    public static final String SCREENSHOT_FOLDER = File.separator + "Screenshots" + File.separator;

    public static String getScreenshotPath(Context context){

        String screenshotName = "Screenshot";
        String timestamp = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date());
        String fileExtension = ".png";

        String rootPath;
        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
            rootPath = Environment.getExternalStorageDirectory().toString();
        }else{
            rootPath = context.getFilesDir().toString();
        }

        StringBuffer path = new StringBuffer(rootPath);
        // SCREENSHOT_FOLDER already starts with a separator, so the path holds two in a row, which
        // File treats as one.
        path.append(File.separator).append(SCREENSHOT_FOLDER);
        File folder = new File(path.toString());
        if(!folder.exists()){
            folder.mkdirs();
        }

        path.append(screenshotName).append("_")
        .append(timestamp).append(fileExtension);

        return path.toString();
    }
}
