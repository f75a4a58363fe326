/*
 * Describes one file for a multipart upload: the file itself, its MIME type, the form field name
 * and the file name sent with it.
 */
package com.teldevio.home.serverAPI;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FileBean {
    private File mFile;
    private String mMime;
    private String mFileName;
    private String mParamName;

    public FileBean(File file, String mime, String paramName) {
        mFile = file;
        mMime = mime;
        mParamName = paramName;
        // The file name is taken once, here; a later setFile() leaves it unchanged.
        mFileName = mFile.getName();
    }

    /**
     * Reads the whole file into memory in 1000-byte chunks; returns null if the file cannot be
     * opened or read, so callers must check the result.
     */
    public byte[] getValue() {
        try (FileInputStream fis = new FileInputStream(mFile)) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
            byte[] chunk = new byte[1000];
            int count;
            while ((count = fis.read(chunk)) != -1) {
                bos.write(chunk, 0, count);
            }
            fis.close();
            bos.close();
            return bos.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getParamName() {
        return mParamName;
    }

    public void setParamName(String paramName) {
        mParamName = paramName;
    }

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    public String getMime() {
        return mMime;
    }

    public void setMime(String mime) {
        mMime = mime;
    }

    public void setFile(File file) {
        mFile = file;
    }

}
