package br.com.renvelia.revendas.util;

import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class FileLogger {


    /**
     * Appends one entry per call to Downloads/logs/<fileName>, so entries from earlier runs are
     * kept. Throws NullPointerException if firstUri or lastUri is null, since that is not an
     * IOException.
     */
    public void writeLog(String logPrefix, String fileName, Uri firstUri,Uri lastUri,  int size) {
        try {
            File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                    "logs");

            // Create the folder if it doesn't exist
            if (!folder.exists()) {
                folder.mkdirs(); // This creates the directory structure
            }

            File file = new File(folder, fileName);

            // Create the file if it doesn't exist
            if (!file.exists()) {
                file.createNewFile();
            }

            // The true flag opens in append mode. The writer is closed (and so flushed) even when
            // an append throws.
            FileOutputStream fOut = new FileOutputStream(file, true);
            OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
            try {
                myOutWriter.append(
                        logPrefix + " ******************* " + size + " imagem " + "  data " + DateUtils.nowIsoString() + " \n");
                myOutWriter.append("first uri = " + firstUri.getPath() + "\n");
                myOutWriter.append("Last uri " + lastUri.getPath() + "\n");
                myOutWriter.append("************************/\n");
            } finally {
                myOutWriter.close();
            }
        } catch (IOException e) {
            e.printStackTrace(); // Log the exception for better debugging
        }
    }
}
