/*
 * Small replacement for the FileLoader library's response (com.krishna.fileloader), which no
 * package registry serves here: it carries the loaded file.
 */
package com.krishna.fileloader.pojo;

public class FileResponse<T> {
    private final T body;

    public FileResponse(T body) {
        this.body = body;
    }

    public T getBody() {
        return body;
    }
}
