/*
 * Small replacement for the FileLoader library's request (com.krishna.fileloader), which no
 * package registry serves here. The app only receives it in the listener's callbacks.
 */
package com.krishna.fileloader.request;

public class FileLoadRequest {
}
