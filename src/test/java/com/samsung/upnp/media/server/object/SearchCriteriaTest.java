/*
 * The ContentDirectory search grammar: each operator through the registered search caps, "!="
 * as the negation of "=", exists, and/or precedence with parentheses, quoting, and the texts
 * that are refused.
 */
package com.samsung.upnp.media.server.object;

import static org.junit.Assert.*;

import com.samsung.upnp.media.server.object.container.ContainerNode;
import com.samsung.upnp.media.server.object.item.ItemNode;
import com.samsung.upnp.media.server.object.search.AllSearchCap;
import com.samsung.upnp.media.server.object.search.IdSearchCap;
import com.samsung.upnp.media.server.object.search.TitleSearchCap;
import com.samsung.upnp.media.server.object.search.UPnPClassSearchCap;

import org.junit.Test;

public class SearchCriteriaTest {
	/**
	 * Parsing refuses any property with no registered cap, which is why upnp:artist is among the
	 * refused texts.
	 */
	final SearchCapList caps = new SearchCapList();
	final ItemNode track = new ItemNode();
	final ContainerNode album = new ContainerNode();

	public SearchCriteriaTest() {
		caps.add(new IdSearchCap());
		caps.add(new TitleSearchCap());
		caps.add(new UPnPClassSearchCap());
		caps.add(new AllSearchCap());
		track.setID(5);
		track.setTitle("Blue Train");
		track.setUPnPClass("object.item.audioItem.musicTrack");
		album.setID(6);
		// The title holds &quot; entities, and the later criteria Say \"hi\" matches it, so
		// escaped quotes compare equal to the entities.
		album.setTitle("Say &quot;hi&quot;");
	}

	boolean matches(String criteria, ContentNode node) {
		// parse returns null for refused text; the criteria string is the assertion message, so a
		// failure names it.
		SearchCriteria parsed = SearchCriteria.parse(criteria, caps);
		assertNotNull(criteria, parsed);
		return parsed.match(node, caps);
	}

	@Test
	public void operatorsMatchThroughTheCaps() {
		// "blue train" matches case-insensitively, and the ordering ones rank Blue Train after A
		// and before C.
		String[] trackMatches = { "dc:title = \"blue train\"", "dc:title=\"Blue Train\"", "dc:title != \"Red\"",
				"dc:title < \"C\"", "dc:title <= \"Blue Train\"", "dc:title <= \"C\"", "dc:title > \"A\"",
				"dc:title >= \"Blue Train\"", "dc:title >= \"A\"",
				"dc:title contains \"Train\"", "dc:title doesNotContain \"Moon\"", "upnp:class derivedfrom \"object.item\"",
				"upnp:class = \"object.item.audioItem.musicTrack\"", "@id = \"5\"", "@id exists true", "*" };
		for (String criteria : trackMatches)
			assertTrue(criteria, matches(criteria, track));
		// exists false misses because the track has a title.
		String[] trackMisses = { "dc:title != \"Blue Train\"", "dc:title > \"C\"", "dc:title < \"A\"", "dc:title <= \"A\"",
				"dc:title doesNotContain \"Train\"", "dc:title exists false", "upnp:class derivedfrom \"object.container\"",
				"@id = \"50\"" };
		for (String criteria : trackMisses)
			assertFalse(criteria, matches(criteria, track));
		assertTrue(matches("dc:title = \"Say \\\"hi\\\"\"", album));
	}

	@Test
	public void andBindsTighterThanOrAndParenthesesGroup() {
		// Read as (false and true) or true, this matches; the bracketed form below is false and
		// (...), so it misses.
		assertTrue(matches("@id = \"9\" and dc:title contains \"Blue\" or upnp:class derivedfrom \"object.item\"", track));
		assertFalse(matches("@id = \"9\" and (dc:title contains \"Blue\" or upnp:class derivedfrom \"object.item\")", track));
		// AND in upper case is accepted as well.
		assertTrue(matches("(@id = \"6\" or @id = \"5\") AND dc:title contains \"Blue\"", track));
		// The album is a container, so it does not derive from object.item and the whole and is
		// false.
		assertFalse(matches("upnp:class derivedfrom \"object.item\" and dc:title contains \"Blue\"", album));
	}

	@Test
	public void malformedOrUnsupportedCriteriaAreRefused() {
		// Among the refused texts are an unquoted value, an unknown operator, an unbalanced
		// parenthesis, a dangling and, and exists with a non-boolean value.
		String[] refused = { "", "dc:title = \"open", "dc:title like \"x\"", "upnp:artist = \"x\"",
				"(dc:title = \"x\"", "dc:title = \"x\" and", "dc:title exists \"x\"", "dc:title = x", "dc:title = \"x\" )" };
		for (String criteria : refused)
			assertNull(criteria, SearchCriteria.parse(criteria, caps));
	}
}
