/*
 * Reads the JSON text stored for one app ID in that app's private directory and returns it as a
 * single string. It returns null when the file is absent or when reading fails before the whole
 * file has been read.
 */
package com.jalvora.id_770933262200604040.application.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class APSApplicationHelper
{
    public static String getAppString(Context context, String appID)
    {
        String fileName;
        FileReader frJson;
        String appString = null;

        // getDir creates the directory when it is missing, so only the exists check below decides
        // whether anything is read.
        File pathJson = context.getDir(appID, Context.MODE_PRIVATE);
        fileName = appID + "_json.json";
        File jsonfile = new File(pathJson, fileName);
        if (jsonfile.exists())
        {
            try
            {
                frJson = new FileReader(jsonfile);
                BufferedReader brJson = new BufferedReader(frJson);

                StringBuilder sb = new StringBuilder();
                String line;
                // readLine drops line terminators, so the lines are joined with no separator
                // between them.
                while ((line = brJson.readLine()) != null)
                {
                    sb.append(line);
                }

                frJson.close();
                brJson.close();

                appString = sb.toString();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return appString;
    }
}
