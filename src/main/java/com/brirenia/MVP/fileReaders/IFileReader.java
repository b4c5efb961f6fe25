/*
 * Loads a file by path, then yields its lines in order.
 */
package com.brirenia.MVP.fileReaders;

public interface IFileReader {
    void loadFile(String handHistoryLocation) throws Exception;
    String getNextLine() throws Exception;
}
