package com.renvador.mubao;

import android.content.Context;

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

    public void save(String fileName, String text) throws Exception
    {
        FileOutputStream output = mContext.openFileOutput(fileName, Context.MODE_PRIVATE);
        output.write(text.getBytes());
        output.close();
    }

    public String read(String fileName) throws IOException
    {
        try
        {
            FileInputStream input = mContext.openFileInput(fileName);
            byte[] buffer = new byte[1024];
            StringBuilder readedText = new StringBuilder();

            int readedLength = 0;
            while ((readedLength = input.read(buffer)) > 0)
            {
                readedText.append(new String(buffer, 0, readedLength));
            }

            input.close();
            return readedText.toString();
        }
        catch (Exception e)
        {
            // missing or unreadable file: treated as no local version
        }

        return null;
    }
}
