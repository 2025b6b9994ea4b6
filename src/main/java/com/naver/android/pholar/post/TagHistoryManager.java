/*
 * Keeps a most-recent-first list of up to ten hashtags and stores it through RealmManager as one
 * concatenated string under a single key. load must run first, since it creates the list and the
 * RealmManager that the other methods use. extractTags scans text for hashtags and passes each one
 * to addTag, which inserts it at the front or moves it there. save writes the joined string, and
 * loadTags rebuilds the list by splitting on '#'.
 */
package com.naver.android.pholar.post;

import android.content.Context;
import android.support.annotation.Nullable;

import com.naver.android.pholar.cache.realmcache.RealmManager;
import com.naver.android.pholar.cache.realmcache.TagHistoryCacheModel;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TagHistoryManager {
	private RealmManager realmManager;
	private Context context;
	private ArrayList<String> tags;
	private final int maxTagCount = 10;

	private final int maxTagLength = 20;

	private final String historyKey = "0";

	public TagHistoryManager(Context context) {
		this.context = context;
	}

	public void load() {
		tags = new ArrayList<String>();
		realmManager = new RealmManager(context);
		loadTags();
	}

	private void loadTags() {
		String historyString = readHistory();
		if (historyString == null) {
			return;
		}
		tags.clear();
		// Splits on '#' and adds the prefix back: "#cat#dog" gives "", "cat", "dog"; the empty
		// first piece is skipped, yielding #cat and #dog.
		String[] ts = historyString.split("#");
		for (int i = 0; i < ts.length; i++) {
			if (ts[i].length() == 0) {
				continue;
			}
			tags.add("#" + ts[i]);
		}
	}

	/**
	 * Joins with no separator because each tag already starts with '#'.
	 */
	private String joinTags() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < tags.size(); i++) {
			sb.append(tags.get(i));
		}
		return sb.toString();
	}

	public int getTagCount() {
		return tags.size();
	}

	public ArrayList<String> getTags() {
		return tags;
	}

	public void addTag(String tag) {
		// Tags starting with '#' and longer than 21 characters (20 plus the '#') are ignored; an
		// empty tag throws at charAt(0).
		if (tag.charAt(0) == '#' && tag.length() > maxTagLength + 1) {
			return;
		}

		int index = indexOfTag(tag);
		// When the list is full and the tag is new, the last entry (index 9) is dropped before the
		// tag goes to the front. An existing tag, matched ignoring case, moves to the front with
		// the incoming spelling.
		if (tags.size() >= maxTagCount) {
			if (index == -1) {
				tags.remove(maxTagCount - 1);
				tags.add(0, tag);
			} else {
				tags.remove(index);
				tags.add(0, tag);
			}
		} else {
			if (index == -1) {
				tags.add(0, tag);
			} else {
				tags.remove(index);
				tags.add(0, tag);
			}
		}
	}

	private int indexOfTag(String tag) {
		for (int i = 0; i < tags.size(); i++) {
			if (tags.get(i).equalsIgnoreCase(tag)) {
				return i;
			}
		}
		return -1;
	}

	public void save() {
		String history = joinTags();
		// The first save inserts and later saves update, so the key keeps a single record.
		if (realmManager.containsTagHistory(historyKey)) {
			realmManager.updateTagHistory(historyKey, history);
		} else {
			realmManager.insertTagHistory(historyKey, history);
		}
	}


	private String readHistory() {
		TagHistoryCacheModel model = realmManager.selectTagHistory(historyKey);
		if (model != null) {
			return model.getTagHistory();
		}
		return null;
	}

	public void extractTags(@Nullable String textMessage) {
		if (textMessage == null) {
			return;
		}
		// Matches '#' followed by 1 to 20 letters, digits or underscores from the listed ranges;
		// the lookahead requires a letter, digit or mark within the first 20 characters after '#'.
		Matcher matcher = Pattern.compile("#(?=.{0,19}[0-9\\p{L}\\p{M}])[a-zA-Z0-9\uac00-\ud7a3\u3131-\u314e\u314f-\u3163\u318d\u00b7\u30fb\u00e1\u00e9\u00ed\u00f3\u00fa\u00fc\u00f1\u00c1\u00c9\u00cd\u00d3\u00da\u00dc\u00d1\u00e4\u00f6\u00df\u00c4\u00d6\u00df\u3041-\u3093\u30fc\u30a1-\u30f4\u30fc\u4e00-\u9fa0_\\p{L}]{1,20}")
				.matcher(textMessage);
		while (matcher.find()) {
			String tag = textMessage.substring(matcher.start(), matcher.end());
			this.addTag(tag);
		}
	}

	/**
	 * Clears only the stored history; the in-memory list is left unchanged.
	 */
	public void clear() {
		realmManager.cleanTagHistory();
	}
}
