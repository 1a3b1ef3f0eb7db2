// Stand-in for Instabug's model.Attachment (the Instabug SDK is not served): a file attached to a chat message.
package com.instabug.library.model;

public class Attachment {

    public enum Type {
        IMAGE, VIDEO, AUDIO
    }

    public enum State {
        OFFLINE
    }

    private String name;
    private String localPath;
    private String url;
    private Type type;
    private State state;
    private boolean videoEncoded;

    public String getUrl() {
        return url;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public void setState(State state) {
        this.state = state;
    }

    public boolean isVideoEncoded() {
        return videoEncoded;
    }

    // The file's extension, taken from its local path or else its url.
    public String getFileType() {
        String path = localPath != null ? localPath : url;
        if (path == null || path.lastIndexOf('.') < 0) {
            return null;
        }
        return path.substring(path.lastIndexOf('.') + 1);
    }
}
