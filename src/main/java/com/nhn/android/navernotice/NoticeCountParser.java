/*
 * Collects character data between tags and stores the trimmed text of the last element named
 * count, in any letter case, as an int. The buffer is cleared at each start tag, so only text
 * after the innermost opening tag is parsed.
 */
package com.nhn.android.navernotice;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * XML Sax Parser to parse update count item to Integer
 */
public class NoticeCountParser extends DefaultHandler {

    /**
     * Created in startDocument, so a parse must begin a document before any characters arrive.
     */
    private StringBuilder textBuffer;
	private int count;

	
	
	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#startDocument()
	 */
	@Override
	public void startDocument() {
		textBuffer = new StringBuilder();
	}


	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes)
			throws SAXException {
		super.startElement(uri, localName, name, attributes);
        textBuffer.setLength(0);
	}
	
	@Override
	public void endElement(String uri, String localName, String name) {
        if (localName.equalsIgnoreCase("count")) {
        	// Whitespace is trimmed, so " 7 " gives 7. Empty or non-numeric text makes parseInt
        	// throw NumberFormatException.
        	count = Integer.parseInt(textBuffer.toString().trim());
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        for (int i = start; i < (start + length); i++) {
            textBuffer.append(ch[i]);
        }
    }
    
    public int getCount(){
        return count;
    }
}
