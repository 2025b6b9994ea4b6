/*
 * Turns a notice list document into notice data objects and hands the whole list to the
 * NoticeManager given at construction when the document ends. Each notice element creates an
 * object and adds it to the list at once. Later end tags then copy the buffered, trimmed text into
 * the matching field of that object, with tag names matched case-insensitively.
 */
package com.nhn.android.navernotice;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that parses notice items into a list of NaverNoticeData
 */
public class NoticeListParser extends DefaultHandler {

    /**
     * Cleared only at end tags, so it gathers all text since the previous end tag, including
     * whitespace between tags, which trim then removes.
     */
    private StringBuilder textBuffer;
	/**
	 * A fresh list for each document; notices stay in it even when some fields never appear.
	 */
	private List<NaverNoticeData> notices;
	/**
	 * Still points at the last notice after its end tag, so field tags that come after a notice
	 * closes write into that notice.
	 */
	private NaverNoticeData currentNotice;
	private final NoticeManager listener;



	public NoticeListParser(NoticeManager aListener) {
		listener = aListener;
		
	}

	
	
	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#startDocument()
	 */
	@Override
	public void startDocument() {
		textBuffer = new StringBuilder();
		notices = new ArrayList<NaverNoticeData>();
	}




	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#endDocument()
	 */
	@Override
	public void endDocument()  {
		// With no manager, the parsed list is discarded.
		if(listener == null){//no one to handle result
			return;
		}
		
		listener.setNotices(notices);
	}

	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes)
			throws SAXException {
		super.startElement(uri, localName, name, attributes);
		if (localName.equalsIgnoreCase("notice")) {
			currentNotice = new NaverNoticeData();
			// Added before its fields are filled; the list holds the reference, so later setters
			// show up in the list.
			notices.add(currentNotice);
        }
	}
	
	@Override
	public void endElement(String uri, String localName, String name) {
		// Field tags before the first notice element are ignored.
		if (currentNotice != null) {
	        if (localName.equalsIgnoreCase("seq")) {
	        	currentNotice.setSeq(textBuffer.toString().trim());
	        }else if (localName.equalsIgnoreCase("type")) {
	        	currentNotice.setType(textBuffer.toString().trim());
	        }else if (localName.equalsIgnoreCase("title")) {
	        	currentNotice.setTitle(textBuffer.toString().trim());
	        }else if (localName.equalsIgnoreCase("content")) {
                String oldText = textBuffer.toString().trim();
                // A literal backslash followed by n becomes a real line break, so a\nb written as
                // text shows as two lines. Only content and body get this conversion.
                String newText = oldText.replace("\\n", "\n");
	        	currentNotice.setContent(newText);
	        }else if (localName.equalsIgnoreCase("body")) {
	        	String oldText = textBuffer.toString().trim();
                String newText = oldText.replace("\\n", "\n");
                currentNotice.setBody(newText);
	        }else if (localName.equalsIgnoreCase("linkURL")) {
	        	currentNotice.setLinkURL(textBuffer.toString().trim());
	        }else if (localName.equalsIgnoreCase("appstoreYn")) {
	        	currentNotice.setAppStoreYN(textBuffer.toString().trim());
	        }else if (localName.equalsIgnoreCase("updateVersion")) {
	        	currentNotice.setUpdateVersion(textBuffer.toString().trim());
	        }else if (localName.equalsIgnoreCase("updateVersionName")) {
	        	currentNotice.setUpdateVersionName(textBuffer.toString().trim());
	        }else if (localName.equalsIgnoreCase("osVersion")) {
	        	currentNotice.setOsVersion(textBuffer.toString().trim());
	        }else if (localName.equalsIgnoreCase("expsStartDate")) {
	        	currentNotice.setExpsStartDate(textBuffer.toString().trim());
	        }else if (localName.equalsIgnoreCase("expsEndDate")) {
	        	currentNotice.setExpsEndDate(textBuffer.toString().trim());
	        }else if (localName.equalsIgnoreCase("expsStartTime")) {
	        	currentNotice.setExpsStartTime(textBuffer.toString().trim());
	        }else if (localName.equalsIgnoreCase("expsEndTime")) {
	        	currentNotice.setExpsEndTime(textBuffer.toString().trim());
	        }else if (localName.equalsIgnoreCase("closedOPT")) {
	        	currentNotice.setCloseOp(textBuffer.toString().trim());
	        }else if (localName.equalsIgnoreCase("provide")) {
	        	currentNotice.setProvide(textBuffer.toString().trim());
	        }else if (localName.equalsIgnoreCase("required")) {
	        	currentNotice.setRequired(textBuffer.toString().trim());
	        }
		}
        // Cleared after every end tag, matched or not.
        textBuffer.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // SAX may split one text node across several calls, so each chunk is appended rather than
        // replacing the buffer.
        for (int i = start; i < (start + length); i++) {
            textBuffer.append(ch[i]);
        }
    }
}
