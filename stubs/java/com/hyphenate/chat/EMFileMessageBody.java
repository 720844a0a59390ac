// Stand-in for the Easemob SDK's EMFileMessageBody: attachment bodies (local file, uploaded URL, name, size).
package com.hyphenate.chat;

import java.io.File;

public abstract class EMFileMessageBody extends EMMessageBody {
    String localUrl;
    String remoteUrl;
    String secret;
    String fileName;
    long fileLength;

    EMFileMessageBody(String localPath) {
        localUrl = localPath;
        if (localPath != null) {
            File f = new File(localPath);
            fileName = f.getName();
            fileLength = f.length();
        }
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFileSize() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }
}
