/*
 * Extracts the body text of a PDF with Apache Tika, splits it into lines and serves them one per
 * call from an iterator. loadFile must run before getNextLine, which otherwise finds no iterator.
 */
package com.brirenia.MVP.fileReaders;

import java.io.FileInputStream;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;

import org.apache.tika.metadata.Metadata;
import org.apache.tika.parser.ParseContext;
import org.apache.tika.parser.pdf.PDFParser;
import org.apache.tika.sax.BodyContentHandler;
import org.xml.sax.ContentHandler;

public class PDFIFileReader implements IFileReader {

    ListIterator<String> lineIterator;

    @Override
    public void loadFile(String handHistoryLocation) throws Exception {
        try (FileInputStream inputStream = new FileInputStream(handHistoryLocation)) {
            // A limit of -1 lifts Tika's cap on extracted characters, so long files are not cut
            // short.
            ContentHandler contentHandler = new BodyContentHandler(-1);
            Metadata metaData = new Metadata();

            PDFParser pdfParser = new PDFParser();
            pdfParser.parse(inputStream, contentHandler, metaData, new ParseContext());

            // \\R matches any line break sequence, and split drops trailing empty lines.
            List<String> lines = Arrays.asList(contentHandler.toString().split("\\R"));
            this.lineIterator = lines.listIterator();
        }
    }

    @Override
    public String getNextLine() throws Exception {
        String nextLine = null;
        // Null tells the caller that all lines are used up.
        if (this.lineIterator.hasNext()) {
            nextLine = this.lineIterator.next();
        }
        return nextLine;
    }
}
