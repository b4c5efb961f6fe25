/*
 * Reads a plain text file line by line through a buffered reader that loadFile opens and
 * getNextLine drains.
 */
package com.brirenia.MVP.fileReaders;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;

public class TextIFileReader implements IFileReader {

    private BufferedReader bufferedReader;

    @Override
    public void loadFile(String handHistoryLocation) throws Exception {
        // The reader comes from overridable factory methods, so a subclass can substitute its own
        // source.
        FileReader fileReader = getFileReader(handHistoryLocation);
        setBufferedReader(getBufferedReader(fileReader));
    }

    @Override
    public String getNextLine() throws Exception {
        // Returns null at end of file, and closes the file then; throws NullPointerException before
        // loadFile.
        String line = getBufferedReader().readLine();
        // Once the reader is closed, a further call makes readLine throw an IOException.
        if (null == line) {
            getBufferedReader().close();
        }
        return line;
    }

    protected FileReader getFileReader(String mavensPokerHandHistoryFileLocation) throws FileNotFoundException {
        return new FileReader(mavensPokerHandHistoryFileLocation);
    }

    protected BufferedReader getBufferedReader(FileReader fileReader){
        return new BufferedReader(fileReader);
    }

    /**
     * Exposed with its setter so the buffered reader can be read or replaced from outside.
     */
    public BufferedReader getBufferedReader() {
        return bufferedReader;
    }

    public void setBufferedReader(BufferedReader bufferedReader) {
        this.bufferedReader = bufferedReader;
    }
}
