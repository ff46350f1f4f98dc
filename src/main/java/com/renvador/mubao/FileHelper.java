/*
 * Saves and reads whole text files in the app's private storage through the Context given at
 * construction; the launcher uses it to keep the last installed version string.
 */
package com.renvador.mubao;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileHelper
{
    private Context mContext = null;

    public FileHelper()
    {
    }

    public FileHelper(Context context)
    {
        mContext = context;
    }

    /**
     * Uses MODE_PRIVATE, so an existing file of that name is replaced. The text is encoded with
     * the platform default charset.
     */
    public void save(String fileName, String text) throws Exception
    {
        try (FileOutputStream output = mContext.openFileOutput(fileName, Context.MODE_PRIVATE))
        {
            output.write(text.getBytes());
        }
    }

    /**
     * Reads in 1 KB chunks until end of stream. It decodes with the default charset and returns
     * null when opening or reading throws, unlike an empty file, which gives an empty string.
     */
    public String read(String fileName) throws IOException
    {
        try (FileInputStream input = mContext.openFileInput(fileName))
        {
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream readedText = new ByteArrayOutputStream();

            int readedLength = 0;
            while ((readedLength = input.read(buffer)) > 0)
            {
                readedText.write(buffer, 0, readedLength);
            }

            return readedText.toString();
        }
        catch (Exception e)
        {
            // missing or unreadable file: treated as no local version
        }

        return null;
    }
}
