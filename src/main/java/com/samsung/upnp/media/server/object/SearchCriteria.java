/*
 * A ContentDirectory search criterion. A leaf is one "property operator value" test (=, !=, <, <=,
 * >, >=, contains, doesNotContain, derivedfrom, exists true|false); an "and" or "or" node joins two
 * criteria, "and" binding tighter, and parentheses group. The criterion "*" matches everything.
 * parse reads the text form; match tests a node with the SearchCap registered for each leaf's
 * property. The caps have no "!=" test, so "!=" is matched as the negation of "=". A leaf's value
 * is kept XML-escaped, as node values are.
 */
package com.samsung.upnp.media.server.object;

import com.samsung.xml.XML;

import java.util.ArrayList;
import java.util.List;

public class SearchCriteria {

	private static final String AND = "and";
	private static final String OR = "or";
	private static final String[] OPERATIONS = { "=", "!=", "<", "<=", ">", ">=", "contains",
			"doesNotContain", "derivedfrom", "exists" };

	private final String property;
	private final String operation;
	private final String value;
	private SearchCriteria left = null;
	private SearchCriteria right = null;

	public SearchCriteria(String property, String operation, String value) {
		this.property = property;
		this.operation = operation;
		this.value = value;
	}

	private SearchCriteria(String logOp, SearchCriteria left, SearchCriteria right) {
		this("", logOp, "");
		this.left = left;
		this.right = right;
	}

	public String getProperty() {
		return property;
	}

	public String getValue() {
		return value;
	}

	public boolean isEQ() {
		return operation.equals("=");
	}

	public boolean isNE() {
		return operation.equals("!=");
	}

	public boolean isLT() {
		return operation.equals("<");
	}

	public boolean isLE() {
		return operation.equals("<=");
	}

	public boolean isGT() {
		return operation.equals(">");
	}

	public boolean isGE() {
		return operation.equals(">=");
	}

	public boolean isContains() {
		return operation.equals("contains");
	}

	public boolean isDoesNotContain() {
		return operation.equals("doesNotContain");
	}

	public boolean isDerivedFrom() {
		return operation.equals("derivedfrom");
	}

	public boolean isExists() {
		return operation.equals("exists");
	}

	public boolean isTrueValue() {
		return value.equalsIgnoreCase("true");
	}

	public boolean isFalseValue() {
		return value.equalsIgnoreCase("false");
	}

	/**
	 * Tests the node. A leaf whose property has no search capability never matches; parse refuses
	 * such criteria beforehand.
	 */
	public boolean match(ContentNode node, SearchCapList caps) {
		if (operation.equals(AND))
			return left.match(node, caps) && right.match(node, caps);
		if (operation.equals(OR))
			return left.match(node, caps) || right.match(node, caps);
		SearchCap cap = caps.getSearchCap(property);
		if (cap == null)
			return false;
		if (isNE())
			return !cap.compare(new SearchCriteria(property, "=", value), node);
		return cap.compare(this, node);
	}

	/**
	 * Reads a criteria string such as
	 * {@code upnp:class derivedfrom "object.item" and (dc:title contains "a" or @id = "3")}.
	 * Returns null when the text is not in the grammar or names a property without a capability.
	 */
	public static SearchCriteria parse(String text, SearchCapList caps) {
		if (text == null)
			return null;
		if (text.trim().equals("*"))
			return new SearchCriteria("*", "exists", "true");
		List<String> tokens = tokenize(text);
		if (tokens == null)
			return null;
		int[] pos = { 0 };
		SearchCriteria criteria = parseOr(tokens, pos, caps);
		if (criteria == null || pos[0] != tokens.size())
			return null;
		return criteria;
	}

	private static SearchCriteria parseOr(List<String> tokens, int[] pos, SearchCapList caps) {
		SearchCriteria criteria = parseAnd(tokens, pos, caps);
		while (criteria != null && pos[0] < tokens.size() && tokens.get(pos[0]).equalsIgnoreCase(OR)) {
			pos[0]++;
			SearchCriteria other = parseAnd(tokens, pos, caps);
			criteria = other == null ? null : new SearchCriteria(OR, criteria, other);
		}
		return criteria;
	}

	private static SearchCriteria parseAnd(List<String> tokens, int[] pos, SearchCapList caps) {
		SearchCriteria criteria = parsePrimary(tokens, pos, caps);
		while (criteria != null && pos[0] < tokens.size() && tokens.get(pos[0]).equalsIgnoreCase(AND)) {
			pos[0]++;
			SearchCriteria other = parsePrimary(tokens, pos, caps);
			criteria = other == null ? null : new SearchCriteria(AND, criteria, other);
		}
		return criteria;
	}

	/** A parenthesised criterion or one relation; quoted tokens start with '"'. */
	private static SearchCriteria parsePrimary(List<String> tokens, int[] pos, SearchCapList caps) {
		if (pos[0] >= tokens.size())
			return null;
		if (tokens.get(pos[0]).equals("(")) {
			pos[0]++;
			SearchCriteria criteria = parseOr(tokens, pos, caps);
			if (criteria == null || pos[0] >= tokens.size() || !tokens.get(pos[0]).equals(")"))
				return null;
			pos[0]++;
			return criteria;
		}
		if (pos[0] + 3 > tokens.size())
			return null;
		String property = tokens.get(pos[0]);
		String operation = tokens.get(pos[0] + 1);
		String value = tokens.get(pos[0] + 2);
		pos[0] += 3;
		boolean known = false;
		for (String op : OPERATIONS)
			known |= op.equals(operation);
		if (!known || caps.getSearchCap(property) == null)
			return null;
		if (operation.equals("exists")) {
			if (!value.equals("true") && !value.equals("false"))
				return null;
		} else if (value.startsWith("\"")) {
			value = value.substring(1);
		} else {
			return null;
		}
		return new SearchCriteria(property, operation, XML.escapeXMLChars(value));
	}

	/**
	 * Splits into "(", ")", operator runs of = ! < >, quoted strings (kept with their opening quote,
	 * \" and \\ unescaped) and words. Null for an unterminated string.
	 */
	private static List<String> tokenize(String text) {
		List<String> tokens = new ArrayList<String>();
		int n = 0;
		while (n < text.length()) {
			char c = text.charAt(n);
			if (Character.isWhitespace(c)) {
				n++;
			} else if (c == '(' || c == ')') {
				tokens.add(String.valueOf(c));
				n++;
			} else if (c == '"') {
				StringBuilder quoted = new StringBuilder("\"");
				n++;
				while (n < text.length() && text.charAt(n) != '"') {
					if (text.charAt(n) == '\\' && n + 1 < text.length())
						n++;
					quoted.append(text.charAt(n++));
				}
				if (n >= text.length())
					return null;
				tokens.add(quoted.toString());
				n++;
			} else {
				int start = n;
				boolean op = "=!<>".indexOf(c) >= 0;
				while (n < text.length() && !Character.isWhitespace(text.charAt(n))
						&& "()\"".indexOf(text.charAt(n)) < 0 && ("=!<>".indexOf(text.charAt(n)) >= 0) == op)
					n++;
				tokens.add(text.substring(start, n));
			}
		}
		return tokens;
	}
}
